/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication): the service is not
 * served here; only the members the program calls.
 */
package com.google.firebase.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The signed-in user of the stand-in: its id and the email it signed in with.
 */
public class FirebaseUser {

    @NonNull
    private final String uid;
    @Nullable
    private final String email;

    FirebaseUser(@NonNull String uid, @Nullable String email) {
        this.uid = uid;
        this.email = email;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }
}
