// Stand-in for Cloud Firestore (com.google.firebase.firestore.FieldValue): a write that adds to the stored number.
package com.google.firebase.firestore;

public final class FieldValue {
    private final long delta;

    private FieldValue(long delta) {
        this.delta = delta;
    }

    public static FieldValue increment(long delta) {
        return new FieldValue(delta);
    }

    /** The stored value after the increment; a missing or non-numeric value counts as 0. */
    Object applyTo(Object stored) {
        if (stored instanceof Double || stored instanceof Float) {
            return ((Number) stored).doubleValue() + delta;
        }
        if (stored instanceof Number) {
            return ((Number) stored).longValue() + delta;
        }
        return delta;
    }
}
