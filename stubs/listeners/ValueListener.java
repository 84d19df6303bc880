// Stand-in for Firebase Realtime Database's ValueEventListener (listeners.ValueListener, also named l2.g_2).
package listeners;

import com.google.firebase.database.DataSnapshot;

public interface ValueListener {
    void onData(DataSnapshot snapshot);

    void onError(ListenerError error);
}
