package com.dalrera.android.services.account.ui.androidtv.utils;

import android.support.annotation.NonNull;

import com.google.firebase.n.c_2;
import com.google.firebase.n.d_2;
import com.google.firebase.n.v;

class MagicNumberExistenceListener implements v {

    final SignInCompleteListener signInCompleteListener;

    MagicNumberExistenceListener(SignInCompleteListener signInCompleteListener) {
        this.signInCompleteListener = signInCompleteListener;
    }

    @Override
    public void a(@NonNull c_2 dataSnapshot) {
        if (dataSnapshot.a()) {

            if (signInCompleteListener.listener != null) {
                signInCompleteListener.listener.onAlreadyExists("Magic number " + signInCompleteListener.magicNumber + " already exist in DB");
            }

            signInCompleteListener.auth.g();
        } else {
            MagicNumberManager.storeMagicNumber(signInCompleteListener.magicNumber, signInCompleteListener.listener);
        }
    }

    @Override
    public void a(@NonNull d_2 databaseError) {
        if (signInCompleteListener.listener != null) {
            signInCompleteListener.listener.onError();
        }
        signInCompleteListener.auth.g();
    }
}
