package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

import com.ralverex.bridge.NativeBridge;
import com.ralverex.firebase.AuthProvider;
import com.ralverex.purchase.StorePurchaseHandler;

import app.feedback.AppInfoProvider;

import notifications.AppForegroundHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity: hands its lifecycle to the store's purchase handler, activity results to the
 * sign-in controller, and keeps the platform and the notification foreground flag informed.
 */
public class GameActivity extends Cocos2dxActivity {
    private StorePurchaseHandler purchaseHandler() {
        return AppInfoProvider.getInstance().getPurchaseController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is up now: the console lines the game logged before it go out.
        NativeBridge.flushPendingLogs();
        purchaseHandler().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        purchaseHandler().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppForegroundHelper.setAppInForeground(this, true);
        NativeBridge.getPlatform().onResume();
        purchaseHandler().onResume();
    }

    @Override
    protected void onPause() {
        purchaseHandler().onPause();
        NativeBridge.getPlatform().onPause();
        AppForegroundHelper.setAppInForeground(this, false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        purchaseHandler().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        purchaseHandler().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AuthProvider.getInstance().onActivityResult(requestCode, resultCode, data);
        purchaseHandler().onActivityResult(requestCode, resultCode, data);
    }
}
