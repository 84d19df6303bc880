/*
 * Decides whether to show the store rating dialog and shows it. ShowRateDialogVorlonsoft first
 * reads a one-shot debug flag from the native runtime map. It then skips the prompt when the user
 * has already answered, unless the flag forced it. Next it points the dialog controller at a store
 * chosen by build flavor and wires the button callback. Positive and negative answers store the
 * dont-show-again preference, except on a debug-forced prompt, while neutral only dismisses.
 * Subclasses supply ShowRateDialog.
 */
package com.ralverex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.feedback.AppInfoProvider;

import rate.RateDialogController;

import utils.StringUtils;

import logging.Logger;

import com.ralverex.bridge.NativeBridge;

import org.cocos2dx.lib.Cocos2dxActivity;

abstract public class RatePromptHelper{
    private final Logger log;

    public RatePromptHelper() { log = Logger.getLogger("IPlatformHelper"); }

    abstract public void ShowRateDialog();

    /**
     * Rating takes the user to the store, so a prompt is allowed only with an internet connection.
     */
    protected static boolean isRateAllowed()
    {
        return NativeBridge.IsInternetConnectionPresent();
    }

    /**
     * Returns true only when the runtime map holds exactly "1". It then writes null back, so a
     * second call returns false until the flag is set again.
     */
    private boolean isRateDebugTriggered()
    {
        final String DEBUG_RATE_TRIGGER_FLAG = "ON_RATE_TRIGGERED_DEBUG";

        boolean isDebugTriggered;
        final String rateForShow = NativeBridge.RuntimePlatformMap_Get(DEBUG_RATE_TRIGGER_FLAG);
        if (StringUtils.isNullOrEmpty(rateForShow))
            isDebugTriggered = false;
        else isDebugTriggered = rateForShow.equals("1");

        if (isDebugTriggered)
            NativeBridge.RuntimePlatformMap_Put(DEBUG_RATE_TRIGGER_FLAG, null);

        return isDebugTriggered;
    }

    protected void ShowRateDialogVorlonsoft() {
        final boolean isRateTriggered = isRateDebugTriggered();

        final String packageName = FriendsApplication.getContext().getPackageName();
        final Activity activity = Cocos2dxActivity.getInstance();

        final String keyNotShowAgain = "dontshowagain";
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        // A debug-forced prompt ignores the stored preference, so it can be shown repeatedly
        // during testing.
        if(!isRateTriggered && prefs.getBoolean(keyNotShowAgain, false))
        {
            log.log(true, "keyNotShowAgain is true, so don't show Rate Dialog");
            return;
        }

        final boolean isFirst = FriendsApplication.isFirstFlavor();
        final boolean isSecond = FriendsApplication.isSecondFlavor();
        final boolean isHuawei = FriendsApplication.isHuaweiFlavor();

        // Store type by flavor: the first flavor gives 0, the second gives 7, and any other gives
        // 5. For example, a build that is neither first nor second gets 5.
        final int packCount = isFirst ? 0 : (isSecond ? 7 : 5);
        // The Huawei flavor sets an explicit AppGallery URL built from the store app id instead of
        // a store type, so packCount is unused in that case.
        if (isHuawei)
        {
            final String[] huaweiMarketUrls = { String.format("https://appgallery.huawei.com/app/C%s", AppInfoProvider.getInstance().getStoreInfo().GetStoreAppId()) };
            RateDialogController.with(activity).setStoreUrls(huaweiMarketUrls);
        } else
            RateDialogController.with(activity).setStoreType(packCount);

        // The lambda captures isRateTriggered and prefs, so the choice handler knows whether the
        // answer should be persisted.
        RateDialogController.with(activity).setOnClickButtonListener(callbackFlag -> handleRateDialogChoice(isRateTriggered, prefs, activity, callbackFlag));
        RateDialogController.with(activity).showRateDialog(activity);
    }

    /**
     * Positive and negative both persist dontshowagain with a synchronous commit and then dismiss.
     * Neutral only dismisses, so the prompt stays eligible next time. Any other flag value does
     * nothing.
     */
    private static void handleRateDialogChoice(boolean isRateTriggered, SharedPreferences prefs, Activity activity, byte callbackFlag) {
        if (callbackFlag == DialogInterface.BUTTON_POSITIVE) {
            if (!isRateTriggered)
                prefs.edit().putBoolean("dontshowagain", true).commit();
            RateDialogController.with(activity).dismissRateDialog();
        }
        else if (callbackFlag == DialogInterface.BUTTON_NEUTRAL) {
            RateDialogController.with(activity).dismissRateDialog();
        }
        else
            if (callbackFlag == DialogInterface.BUTTON_NEGATIVE) {
                if (!isRateTriggered)
                    prefs.edit().putBoolean("dontshowagain", true).commit();
                RateDialogController.with(activity).dismissRateDialog();
            }
    }
}
