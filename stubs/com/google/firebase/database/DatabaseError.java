// Stand-in for the Firebase Realtime Database SDK (in-memory, for running and testing the app without the service).
package com.google.firebase.database;

/** The in-memory tree never cancels a read, so nothing here creates one; it exists for the listeners' signature. */
public class DatabaseError {
}
