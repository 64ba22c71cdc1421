/*
 * Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database): the
 * service is not served here; only the members the program calls.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
