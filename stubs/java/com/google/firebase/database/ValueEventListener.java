/*
 * Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database): the
 * service is not served here; only the members the program calls.
 */
package com.google.firebase.database;

import android.support.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
