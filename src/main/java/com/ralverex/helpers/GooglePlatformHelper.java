/*
 * Rating prompt support on top of RatePromptHelper. ShowRateDialog, the public entry point,
 * forwards to ShowRateDialogVorlonsoft. ShowRateDialogCustom builds its own three-button dialog in
 * code. Both private helpers return first when isRateAllowed() is false. The custom dialog keeps
 * one preference flag, dontshowagain, in the apprater preferences file. Rating or declining sets
 * that flag and stops later dialogs, while postponing leaves it unset so the prompt can appear
 * again.
 */
package com.ralverex.helpers;

import logging.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.ralverex.FriendsApplication;
import com.ralverex.RatePromptHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public class GooglePlatformHelper extends RatePromptHelper {
  private static final Logger _log = Logger.getLogger("GooglePlatformHelper");

  private static void OnRateTriggeredPlayCore() {
    if (!isRateAllowed()) {
      return;
    }
  }

  private void ShowRateDialogCustom() {
    if (!isRateAllowed()) {
      return;
    }

    // The package name becomes the id in the store link that the rate button opens.
    final String appName = FriendsApplication.getContext().getPackageName();
    final Activity activity = Cocos2dxActivity.getInstance();

    // Mode 0 is Context.MODE_PRIVATE. The button listeners capture this same prefs object, so
    // their writes land in the file read on the next line.
    final SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
    if (prefs.getBoolean("dontshowagain", false)) {
      return;
    }

    final Dialog dialog = new Dialog(activity);
    dialog.setTitle("Rate Blind Desire");

    LinearLayout ll = new LinearLayout(activity);
    ll.setOrientation(LinearLayout.VERTICAL);

    TextView tv = new TextView(activity);
    tv.setText(
        "If you enjoy using Blind Desire, please take a moment to rate it. Thanks for your support!");
    tv.setWidth(480);
    tv.setPadding(4, 0, 4, 10);
    ll.addView(tv);

    Button rateButton = new Button(activity);
    rateButton.setText("Rate Blind Desire");
    rateButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            // The flag is set before the store page opens, so the dialog stays away even if the
            // user never finishes rating; commit writes synchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("dontshowagain", true);
            editor.commit();
            // The market scheme opens the app's store listing; startActivity throws
            // ActivityNotFoundException when no installed app handles it.
            activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
            dialog.dismiss();
          }
        });
    ll.addView(rateButton);

    Button laterButton = new Button(activity);
    laterButton.setText("Remind me later");
    laterButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            // This dismisses without touching the flag, so the next call shows the dialog again.
            dialog.dismiss();
          }
        });
    ll.addView(laterButton);

    Button noThanksButton = new Button(activity);
    noThanksButton.setText("No, thanks");
    noThanksButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("dontshowagain", true);
            editor.commit();
            dialog.dismiss();
          }
        });
    ll.addView(noThanksButton);

    dialog.setContentView(ll);
    dialog.show();
  }

  @Override
  public void ShowRateDialog() {
    // This delegates entirely; ShowRateDialogCustom is not called on this path.
    ShowRateDialogVorlonsoft();
  }
}
