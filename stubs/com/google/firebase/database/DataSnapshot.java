// Stand-in for the Firebase Realtime Database SDK (in-memory, for running and testing the app without the service).
package com.google.firebase.database;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The data at one location at the moment it was read; later writes do not change it. */
public class DataSnapshot {
    private final String key;
    final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    /** path may hold several keys, as in "a/b"; a missing location gives a snapshot that does not exist. */
    public DataSnapshot child(String path) {
        String childKey = key;
        Object child = node;
        for (String k : FirebaseDatabase.split(path)) {
            childKey = k;
            child = child instanceof Map ? ((Map<?, ?>) child).get(k) : null;
        }
        return new DataSnapshot(childKey, child);
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return key;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** String, Boolean, Long, Double, List (children "0".."n-1") or Map; null when absent. */
    @Nullable
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    /** The data mapped to valueType: a plain type, or a class with fields named as the children. */
    @Nullable
    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        if (value == null) return null;
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), valueType);
    }
}
