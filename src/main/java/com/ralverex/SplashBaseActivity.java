/*
 * Splash activity that sets up crash reporting and then hands off to the app's main activity.
 * onCreate runs only for the task-root splash: it stores itself in the static current and
 * initialises SDKs. When a launch is requested, setupCrashManager creates or reuses the crash
 * manager, records the installer package, registers the manager as a lifecycle listener and calls
 * its onCreate. Once the manager reports ready, the main activity starts at once if crash
 * reporting is enabled, otherwise after one second. showErrorDialog marks the current splash so
 * startMainDelayed refuses to launch, and its OK button ends the process.
 */
package com.ralverex;

import app.feedback.SdkInitializer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.crashmanager.CrashManagerBase;
import com.ralverex.crashmanager.CrashManagerFacade;

import utils.InstallerUtils;

import logging.Logger;

import activity.BaseActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class SplashBaseActivity extends BaseActivity {

    private final Logger log = Logger.getLogger("SplashActivity");
    /**
     * The task-root splash. It is set in onCreate and cleared by startMainDelayed; while it is
     * null, showErrorDialog does nothing.
     */
    private static SplashBaseActivity current;

    /**
     * Set by showErrorDialog; while current is non-null it makes startMainDelayed return without
     * launching.
     */
    private boolean dialogShown = false;

    /**
     * Bound to the Looper of the thread that constructs the activity, and used only to post the
     * delayed launch.
     */
    private final Handler handler = new Handler();

    private void setupCrashManager() {
        // If an instance already exists, getOrCreate returns it and this ready callback is not
        // passed on.
        final CrashManagerBase manager = CrashManagerFacade.getOrCreate(SplashBaseActivity.this, true, this::onCrashManagerReady);

        reportInstallerPackage();
        Cocos2dxActivity.initEarly(this);

        lifecycleListeners.add(manager);
        // Called by hand with null because the activity's own onCreate has already run before the
        // manager is registered.
        manager.onCreate(null);
    }

    private void onCrashManagerReady() {
        showMainAfterDelay();
    }

    private void showMainAfterDelay() {
        // Looks up the manager registered in setupCrashManager. Enabled reporting gives a delay of
        // 0, so the launch runs at once; otherwise it is posted 1000 ms later.
        CrashManagerBase crashManager = (CrashManagerBase) lifecycleListeners.findByType(CrashManagerBase.class);
        startMainDelayed(SplashBaseActivity.this, handler, crashManager.isCrashReportingEnabled() ? 0 : 1000);
    }

    private void reportInstallerPackage() {
        try {
            String installerPackageName = InstallerUtils.getInstallerPackageName(SplashBaseActivity.this);
            final String INSTALLER_UNKNOWN = "EMPTY";
            // A null installer name is recorded as EMPTY; any failure is only logged so that setup
            // continues.
            CrashManagerFacade.setUserData("InstallerPackageName", installerPackageName == null ? INSTALLER_UNKNOWN : installerPackageName);
        } catch (Exception e) {
            log.error("SetUsefulInformationForCrashlytics", e);
        }
    }

    /**
     * For a splash, clearing current makes later showErrorDialog calls no-ops. A non-splash
     * activity skips these checks. A delay of 0 or less, or a null handler, launches synchronously
     * on the calling thread.
     */
    public static void startMainDelayed(Activity activity, Handler handler, long delayTime) {
        if (activity instanceof SplashBaseActivity) {
            SplashBaseActivity splashBaseActivity = (SplashBaseActivity) activity;
            // An error dialog is on screen, so the main activity must not be started
            if (SplashBaseActivity.current != null && splashBaseActivity.dialogShown) {
                return;
            }

            SplashBaseActivity.current = null;
        }
        Runnable launchActivityAction = () -> launchMainActivity(activity);

        if (delayTime > 0 && handler != null) {
            handler.postDelayed(launchActivityAction, delayTime);
        } else {
            launchActivityAction.run();
        }
    }

    public static void showErrorDialog(String message) {
        if (SplashBaseActivity.current == null) {
            return;
        }
        // The flag is set before the dialog appears; startMainDelayed checks it before posting, so
        // only launch attempts made after this point are blocked.
        SplashBaseActivity.current.dialogShown = true;
        new AlertDialog.Builder(SplashBaseActivity.current)
                .setMessage(message)
                .setPositiveButton("OK", SplashBaseActivity::exitApp)
                .create()
                .show();
    }

    @Override
    protected void applyConfig(SplashConfig config) {}

    @Override
    protected void onLaunchRequested() {
        setupCrashManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A splash that is not the task root finishes without setup, and current stays on the
        // running splash.
        if (!isTaskRoot()) {
            finish();
            log.warn("[Workaround] Ignore the activity started from icon!");
            return;
        }
        SplashBaseActivity.current = this;

        // The banner is always logged in non-debug builds, and in debug builds only when logging
        // is enabled.
        if (!FriendsApplication.isDebugBuild() || isLoggingEnabled()) {
            log.info("------------------------------------------------");
            log.info("------------------------------------------------");
            log.info("------------------------------------------------");
            log.info("onCreate");
        }

        SdkInitializer.initialize(this);
    }

    private static void launchMainActivity(Activity activity) {
        Intent intent = new Intent(activity, FriendsApplication.getInstance().getMainActivityClass());
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing the splash keeps it out of the back stack, so Back from the main activity does
        // not return here.
        activity.finish();

        final String className = "SplashActivity";
        Logger.log(className, "ShowMainActivity runActivity end");
    }

    /**
     * Matches the DialogInterface.OnClickListener signature and ends the whole process with status
     * 0.
     */
    private static void exitApp(DialogInterface dialogInterface, int which) {
        System.exit(0);
    }

}
