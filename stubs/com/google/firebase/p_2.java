// Stand-in for Firebase core (com.google.firebase.Timestamp, obfuscated p_2): a point in time kept in Firestore fields.
package com.google.firebase;

public final class p_2 {
    private final long seconds;
    private final int nanoseconds;

    private p_2(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    /** Timestamp.now() */
    public static p_2 j() {
        long millis = System.currentTimeMillis();
        return new p_2(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1_000_000);
    }
}
