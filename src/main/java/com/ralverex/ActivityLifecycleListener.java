/*
 * Declares the Android activity lifecycle callbacks, plus activity results, that helper objects
 * implement so an activity can forward these events to them.
 */
package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityLifecycleListener {
    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onDestroy();
    void onPause();
    void onResume();
    void onStop();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
