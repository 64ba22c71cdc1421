/*
 * Receives the one-time read of magic-numbers/<code> after sign-in and decides whether the
 * generated code is free. A taken code is reported through onAlreadyExists and ends the sign-in
 * session. A free code is handed to MagicNumberManager.storeMagicNumber. All state comes from the
 * SignInCompleteListener it was built with.
 */
package com.dalrera.android.services.account.ui.androidtv.utils;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class MagicNumberExistenceListener implements ValueEventListener {

    final SignInCompleteListener signInCompleteListener;

    MagicNumberExistenceListener(SignInCompleteListener signInCompleteListener) {
        this.signInCompleteListener = signInCompleteListener;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {

            if (signInCompleteListener.listener != null) {
                signInCompleteListener.listener.onAlreadyExists("Magic number " + signInCompleteListener.magicNumber + " already exist in DB");
            }

            signInCompleteListener.auth.signOut();
        } else {
            MagicNumberManager.storeMagicNumber(signInCompleteListener.magicNumber, signInCompleteListener.listener);
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        if (signInCompleteListener.listener != null) {
            signInCompleteListener.listener.onError();
        }
        signInCompleteListener.auth.signOut();
    }
}
