/*
 * Runs a pairing-code flow over Firebase Realtime Database under the magic-numbers node.
 * createMagicNumber draws a random code and signs in to Firebase Auth with the AccountConfig
 * values. SignInCompleteListener and MagicNumberExistenceListener then check that the code is
 * unused before storeMagicNumber writes it and waits for credentials. Another client calls
 * validateMagicNumber with the same code to write login, password and type into that entry, which
 * wakes the waiting listener and fires onValidated. Sign-out follows validation, errors and a
 * taken code.
 */
package com.dalrera.android.services.account.ui.androidtv.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Random;

public class MagicNumberManager {

    /**
     * 33 characters, so a 4-character code has 33^4 = 1,185,921 possible values.
     */
    private static final String alphabet = "ABCDEFGHIJKLMNPQRSTUVWXYZ12345689";
    private static final int codeLength = 4;

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(MagicNumberManager.class);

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

    public static DatabaseReference getDatabaseReference(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * Returns at once, and every outcome arrives later through the listener, which may be null. A
     * clash is reported through onAlreadyExists and is not retried here.
     */
    public static void createMagicNumber(@Nullable final MagicNumberListener listener) {

        final String magicNumber = generateCode();

        final DatabaseReference reference = getDatabaseReference("magic-numbers/" + magicNumber);

        final FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithEmailAndPassword(AccountConfig.getKey(AccountConfig.primaryVariant), AccountConfig.getKey(AccountConfig.secondaryVariant))
                .addOnCompleteListener(new SignInCompleteListener(auth, reference, listener, magicNumber));
    }

    /**
     * onCreated fires before the write is sent, so the code can be shown while the entry is still
     * being stored.
     */
    static void storeMagicNumber(final String magicNumber, @Nullable final MagicNumberListener listener) {

        if (listener != null) {
            listener.onCreated(magicNumber);
        }

        final DatabaseReference reference = getDatabaseReference("magic-numbers").child(magicNumber);

        HashMap<String, Object> fields = new HashMap<>();
        // The timestamp is stored as a string of epoch milliseconds, the same form
        // validateMagicNumber writes.
        fields.put("ts", String.valueOf(System.currentTimeMillis()));
        fields.put("src", "acme-atv");

        reference.setValue(fields);

        // A lasting listener. It first sees the entry just written, which has no login, and
        // ignores it; it fires onValidated only once a login appears. A removed entry reads as
        // null, not a HashMap, and is ignored too.
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                if (value instanceof HashMap) {
                    String login = (String) ((HashMap) value).get("login");
                    String password = (String) ((HashMap) value).get("password");
                    String type = (String) ((HashMap) value).get("type");

                    if (!TextUtils.isEmpty(login)) {
                        if (listener != null) {
                            // The login value goes into the parameter the interface names code.
                            listener.onValidated(magicNumber, type, login, password);
                        }
                        FirebaseAuth.getInstance().signOut();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (listener != null) {
                    listener.onError();
                }
                FirebaseAuth.getInstance().signOut();
            }
        });
    }

    public static void validateMagicNumber(final String magicNumber, final String type, final String login, final String password, final MagicNumberValidationListener listener) {

        // Reads the whole magic-numbers node once to test for the child; an unknown code gives
        // onNotFound and writes nothing.
        final DatabaseReference reference = getDatabaseReference("magic-numbers");

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(magicNumber)) {

                    final DatabaseReference entry = reference.child(magicNumber);

                    HashMap<String, Object> fields = new HashMap<>();
                    fields.put("login", login);
                    fields.put("password", password);
                    fields.put("type", type);
                    fields.put("ts", String.valueOf(System.currentTimeMillis()));

                    // setValue replaces the entry, so the src field written by storeMagicNumber is
                    // dropped and ts is refreshed. onSuccess is called right after the write is
                    // issued, not after the server confirms it.
                    entry.setValue(fields);

                    listener.onSuccess();
                } else {
                    listener.onNotFound();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                listener.onError();
            }
        });

    }

    public static void deleteMagicNumber(String magicNumber) {
        getDatabaseReference("magic-numbers").child(magicNumber).removeValue();
    }

    /**
     * Each of the codeLength characters is drawn independently from the alphabet with
     * SecureRandom, so repeats such as "AAB2" are possible.
     */
    private static String generateCode() {
        Random r = new SecureRandom();
        StringBuilder code = new StringBuilder();

        for (int i = 0; i < codeLength; i++) {
            code.append(alphabet.charAt(r.nextInt(alphabet.length())));
        }

        return code.toString();
    }

}
