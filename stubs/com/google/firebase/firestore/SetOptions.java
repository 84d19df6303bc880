// Stand-in for Cloud Firestore (com.google.firebase.firestore.SetOptions): how a set treats the fields it does not name.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {}

    /** Keep the stored fields the written data does not name. */
    public static SetOptions merge() {
        return MERGE;
    }
}
