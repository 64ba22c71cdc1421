/*
 * A single call with no result that drops the held session.
 */
package com.dalrera.android.tv.v2.services;

/**
 * Holds the user session of the application.
 */
public interface SessionRepository {

    void clearSession();
}
