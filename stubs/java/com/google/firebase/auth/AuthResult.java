/*
 * Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication): the service is not
 * served here; only the members the program calls.
 */
package com.google.firebase.auth;

import android.support.annotation.Nullable;

/**
 * Result of a successful sign-in.
 */
public interface AuthResult {

    @Nullable
    FirebaseUser getUser();
}
