// Stand-in for Firebase Realtime Database (com.google.firebase.database.DataSnapshot): a key and the
// value under it (maps, lists, Long, Double, Boolean, String; null when absent).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /** Null when the value is absent or not of that type (numbers convert to Long/Double). */
    public <T> T getValue(Class<T> valueType) {
        Object converted = value;
        if (value instanceof Number && valueType == Long.class) {
            converted = ((Number) value).longValue();
        } else if (value instanceof Number && valueType == Double.class) {
            converted = ((Number) value).doubleValue();
        }
        return valueType.isInstance(converted) ? valueType.cast(converted) : null;
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String childKey : path.split("/")) {
            if (!childKey.isEmpty()) {
                Object childValue = snapshot.value instanceof Map ? ((Map<?, ?>) snapshot.value).get(childKey) : null;
                snapshot = new DataSnapshot(childKey, childValue);
            }
        }
        return snapshot;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public boolean exists() {
        return value != null;
    }
}
