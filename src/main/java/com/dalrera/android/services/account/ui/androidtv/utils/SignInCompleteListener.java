/*
 * Continues createMagicNumber once the Firebase sign-in finishes. Its fields carry the auth
 * instance, the magic-numbers/<code> reference, the optional listener and the code into
 * MagicNumberExistenceListener, which reads them directly.
 */
package com.dalrera.android.services.account.ui.androidtv.utils;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

final class SignInCompleteListener implements OnCompleteListener<AuthResult> {

    final FirebaseAuth auth;
    final DatabaseReference reference;
    final MagicNumberManager.MagicNumberListener listener;
    final String magicNumber;

    SignInCompleteListener(FirebaseAuth auth, DatabaseReference reference, MagicNumberManager.MagicNumberListener listener, String magicNumber) {
        this.auth = auth;
        this.reference = reference;
        this.listener = listener;
        this.magicNumber = magicNumber;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            auth.getCurrentUser();

            // Check whether the generated magic number already exists in DB
            // before storing it
            reference.addListenerForSingleValueEvent(new MagicNumberExistenceListener(this));
        } else {
            // A failed sign-in reports onError only, and no database read is made.
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
