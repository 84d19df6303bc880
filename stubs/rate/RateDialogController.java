// Stand-in for a rate-prompt library (AppRate-style): a rate dialog whose positive button opens the store.
package rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Every store type other than the Amazon and Samsung numbers opens Google Play links here, whereas
 * the library gives its other store types their own links.
 */
public class RateDialogController {
    /** Store types as the library numbers them. */
    private static final int STORE_AMAZON = 0;
    private static final int STORE_GOOGLE_PLAY = 5;
    private static final int STORE_SAMSUNG = 7;

    public interface OnClickButtonListener {
        void onClickButton(byte which);
    }

    private static final Map<Context, RateDialogController> controllers = new WeakHashMap<>();

    private int storeType = STORE_GOOGLE_PLAY;
    private String[] storeUrls;
    private OnClickButtonListener listener;
    private AlertDialog dialog;

    private RateDialogController() {
    }

    public static synchronized RateDialogController with(Context context) {
        RateDialogController controller = controllers.get(context);
        if (controller == null) {
            controller = new RateDialogController();
            controllers.put(context, controller);
        }
        return controller;
    }

    public RateDialogController setStoreType(int storeType) {
        this.storeType = storeType;
        this.storeUrls = null;
        return this;
    }

    /** Store "other": the given Uris are opened instead of a known store. */
    public RateDialogController setStoreUrls(String... urls) {
        this.storeUrls = urls;
        return this;
    }

    public RateDialogController setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public void showRateDialog(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        dismissRateDialog();
        DialogInterface.OnClickListener onClick = (d, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                openStore(activity);
            }
            if (listener != null) {
                listener.onClickButton((byte) which);
            }
        };
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy playing, would you mind taking a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate it now", onClick)
                .setNeutralButton("Remind me later", onClick)
                .setNegativeButton("No, thanks", onClick)
                .create();
        dialog.show();
    }

    public void dismissRateDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        if (storeUrls != null) {
            for (String url : storeUrls) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return;
        }
        switch (storeType) {
            case STORE_AMAZON:
                view(activity, "amzn://apps/android?p=" + packageName, "https://www.amazon.com/gp/mas/dl/android?p=" + packageName);
                break;
            case STORE_SAMSUNG:
                view(activity, "samsungapps://ProductDetail/" + packageName, "https://galaxystore.samsung.com/detail/" + packageName);
                break;
            default:
                view(activity, "market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
                break;
        }
    }

    /** Opens the store app, or the store's web page when no app takes the store link. */
    private static void view(Activity activity, String appUrl, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
