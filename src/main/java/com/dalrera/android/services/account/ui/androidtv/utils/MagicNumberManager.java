package com.dalrera.android.services.account.ui.androidtv.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.n.c_2;
import com.google.firebase.n.d_2;
import com.google.firebase.n.f_2;
import com.google.firebase.n.i_2;
import com.google.firebase.n.v;

import java.security.SecureRandom;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Random;

public class MagicNumberManager {

    private static final String alphabet = "ABCDEFGHIJKLMNPQRSTUVWXYZ12345689";
    private static final int codeLength = 4;

    private static final h.b.c_2 logger = h.b.d_2.a(MagicNumberManager.class);

    public interface MagicNumberListener extends EventListener {
        void onValidated(String magicNumber, String type, String code, String password);
        void onCreated(String magicNumber);
        void onError();
        void onCancelled();
        void onAlreadyExists(String message);
    }

    public interface MagicNumberValidationListener extends EventListener {
        void onSuccess();
        void onNotFound();
        void onError();
    }

    public static f_2 getDatabaseReference(String path) {
        return i_2.h().c().e(path);
    }

    public static void createMagicNumber(@Nullable final MagicNumberListener listener) {

        final String magicNumber = generateCode();

        final f_2 reference = getDatabaseReference("magic-numbers/" + magicNumber);

        final FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.c(AccountConfig.getKey(AccountConfig.primaryVariant), AccountConfig.getKey(AccountConfig.secondaryVariant))
                .addOnCompleteListener(new SignInCompleteListener(auth, reference, listener, magicNumber));
    }

    static void storeMagicNumber(final String magicNumber, @Nullable final MagicNumberListener listener) {

        if (listener != null) {
            listener.onCreated(magicNumber);
        }

        final f_2 reference = getDatabaseReference("magic-numbers").e(magicNumber);

        HashMap<String, Object> fields = new HashMap<>();
        fields.put("ts", String.valueOf(System.currentTimeMillis()));
        fields.put("src", "acme-atv");

        reference.b(fields);

        reference.b(new v() {
            @Override
            public void a(@NonNull c_2 dataSnapshot) {
                Object value = dataSnapshot.g();
                if (value instanceof HashMap) {
                    String login = (String) ((HashMap) value).get("login");
                    String password = (String) ((HashMap) value).get("password");
                    String type = (String) ((HashMap) value).get("type");

                    if (listener != null && !TextUtils.isEmpty(login)) {
                        listener.onValidated(magicNumber, type, login, password);
                    }
                }
                FirebaseAuth.getInstance().g();
            }

            @Override
            public void a(@NonNull d_2 databaseError) {
                if (listener != null) {
                    listener.onError();
                }
                FirebaseAuth.getInstance().g();
            }
        });
    }

    public static void validateMagicNumber(final String magicNumber, final String type, final String login, final String password, final MagicNumberValidationListener listener) {

        final f_2 reference = getDatabaseReference("magic-numbers");

        reference.a(new v() {
            @Override
            public void a(@NonNull c_2 dataSnapshot) {
                if (dataSnapshot.b(magicNumber)) {

                    final f_2 entry = reference.e(magicNumber);

                    HashMap<String, Object> fields = new HashMap<>();
                    fields.put("login", login);
                    fields.put("password", password);
                    fields.put("type", type);
                    fields.put("ts", String.valueOf(System.currentTimeMillis()));

                    entry.b(fields);

                    listener.onSuccess();
                } else {
                    listener.onNotFound();
                }
            }

            @Override
            public void a(@NonNull d_2 databaseError) {
                listener.onError();
            }
        });

    }

    public static void deleteMagicNumber(String magicNumber) {
        getDatabaseReference("magic-numbers").e(magicNumber).n();
    }

    private static String generateCode() {
        Random r = new SecureRandom();
        StringBuilder code = new StringBuilder();

        for (int i = 0; i < codeLength; i++) {
            code.append(alphabet.charAt(r.nextInt(alphabet.length())));
        }

        return code.toString();
    }

}
