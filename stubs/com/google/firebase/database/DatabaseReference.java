// Stand-in for the Firebase Realtime Database SDK (in-memory, for running and testing the app without the service).
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** A location in the tree; writes take effect at once. */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new SecureRandom();
    private static long lastPushTime;

    DatabaseReference(List<String> path) {
        super(path);
    }

    /** path may hold several keys, as in "a/b". */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(FirebaseDatabase.split(path));
        return new DatabaseReference(childPath);
    }

    /** A child under a new unique key; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(pushKey());
    }

    /**
     * Stores value: a String, Boolean, number, enum (by name), Map, List or object (its fields as
     * children). null removes the node.
     */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, FirebaseDatabase.toNode(FirebaseDatabase.GSON.toJsonTree(value)));
    }

    public void removeValue() {
        setValue(null);
    }

    /** 8 characters of milliseconds, kept strictly increasing, then 12 random ones. */
    private static synchronized String pushKey() {
        long time = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        lastPushTime = time;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 8; i < 20; i++) {
            key[i] = PUSH_CHARS.charAt(random.nextInt(64));
        }
        return new String(key);
    }
}
