// Stand-in for the Firebase Realtime Database SDK (in-memory, for running and testing the app without the service).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A read of the node at path, its children in key order or sorted by a child's value, optionally filtered. */
public class Query {
    final List<String> path;
    private final String orderByChild; // null: children in key order
    private final String equalTo; // null: no filter

    Query(List<String> path, String orderByChild, String equalTo) {
        this.path = path;
        this.orderByChild = orderByChild;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(this.path, path, equalTo);
    }

    public Query orderByKey() {
        return new Query(path, null, equalTo);
    }

    /** Keeps the children whose key (orderByKey) or child value (orderByChild) equals value. */
    public Query equalTo(String value) {
        return new Query(path, orderByChild, value);
    }

    /** Takes the data as it is now and hands it to the listener later, on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot();
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object node = FirebaseDatabase.read(path);
        if ((orderByChild != null || equalTo != null) && node instanceof Map) {
            List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
            if (equalTo != null) children.removeIf(child -> !equalTo.equals(orderValue(child)));
            // The sort is stable, so children with equal values stay in key order.
            if (orderByChild != null) children.sort((a, b) -> compareValues(orderValue(a), orderValue(b)));
            Map<String, Object> ordered = new LinkedHashMap<>();
            for (Map.Entry<String, Object> child : children) ordered.put(child.getKey(), child.getValue());
            node = ordered.isEmpty() ? null : ordered;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), node);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderByChild == null) return child.getKey();
        return new DataSnapshot(child.getKey(), child.getValue()).child(orderByChild).node;
    }

    /** Missing values first, then booleans (false first), numbers, strings and objects. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
