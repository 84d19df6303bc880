// Stand-in for androidx.core.app.ShareCompat: its IntentBuilder builds a share intent.
package androidx.core.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public final class ShareCompat {
    private ShareCompat() {
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private final ArrayList<Uri> streams = new ArrayList<>();

        private IntentBuilder(Activity activity) {
            // Puts only the calling package. The library's builder also adds the calling
            // activity's component and the older support-library forms of both extras.
            intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        public static IntentBuilder from(Activity activity) {
            return new IntentBuilder(activity);
        }

        public IntentBuilder setType(String type) {
            intent.setType(type);
            return this;
        }

        public IntentBuilder setEmailTo(String[] addresses) {
            intent.putExtra(Intent.EXTRA_EMAIL, addresses);
            return this;
        }

        public IntentBuilder setSubject(String subject) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        public IntentBuilder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        /** Replaces every stream with this one. */
        public IntentBuilder setStream(Uri uri) {
            streams.clear();
            if (uri != null) {
                streams.add(uri);
            }
            return this;
        }

        public IntentBuilder addStream(Uri uri) {
            streams.add(uri);
            return this;
        }

        /** ACTION_SEND with one stream at most, ACTION_SEND_MULTIPLE with several. */
        public Intent getIntent() {
            if (streams.size() > 1) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(streams));
            } else {
                intent.setAction(Intent.ACTION_SEND);
                if (streams.isEmpty()) {
                    intent.removeExtra(Intent.EXTRA_STREAM);
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
                }
            }
            if (!streams.isEmpty()) {
                // The receiving app may read the streams for as long as it handles the intent.
                ClipData clip = new ClipData(null, new String[]{intent.getType()}, new ClipData.Item(streams.get(0)));
                for (int n = 1; n < streams.size(); n++) {
                    clip.addItem(new ClipData.Item(streams.get(n)));
                }
                intent.setClipData(clip);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return intent;
        }
    }
}
