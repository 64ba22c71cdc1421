/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): the
 * service is not served here. This one keeps its tree in memory, in this process only.
 */
package com.google.firebase.database;

import android.support.annotation.NonNull;

import java.util.HashMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final HashMap<String, Object> root = new HashMap<>();

    private FirebaseDatabase() {
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
