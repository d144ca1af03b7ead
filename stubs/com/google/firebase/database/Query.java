// Stand-in for the Firebase Realtime Database SDK (in-memory, for running and testing the app without the service).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** A read of the node at path, its children in key order. */
public class Query {
    final List<String> path;

    Query(List<String> path) {
        this.path = path;
    }

    /** Takes the data as it is now and hands it to the listener later, on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot();
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    DataSnapshot snapshot() {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), FirebaseDatabase.read(path));
    }
}
