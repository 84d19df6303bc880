// Stand-in for the Facebook SDK (CallbackManager): routes activity results to Facebook callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** @return whether the result belonged to a Facebook request */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        /** No Facebook activity is ever started, so no result is ever a Facebook one. */
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
