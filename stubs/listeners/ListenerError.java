// Stand-in for Firebase Realtime Database's DatabaseError (listeners.ListenerError, also named l2.a_2).
package listeners;

public class ListenerError {
    private final String message;

    public ListenerError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
