// Stand-in for the Cocos2d-x engine's long-operation overlay: a progress spinner over the game view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class Cocos2dxLongOperationUI {
    private FrameLayout overlay;

    /** Shows the overlay on the container; with receiveTouches it takes the touches meant for the game. */
    public void show(Activity activity, View container, boolean receiveTouches) {
        if (overlay == null) {
            overlay = new FrameLayout(activity);
            ProgressBar spinner = new ProgressBar(activity);
            overlay.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) container).addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.setClickable(receiveTouches);
        overlay.setVisibility(View.VISIBLE);
    }

    /** Hides the overlay. */
    public void hide(boolean receiveTouches) {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    public boolean isShown() {
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    /** Redraws after a locale change; the spinner has no text, so only its layout is redone. */
    public void refresh() {
        if (overlay != null) {
            overlay.requestLayout();
        }
    }
}
