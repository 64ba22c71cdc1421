package com.dalrera.android.tv.v2.provider.content;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.content.Content;

import java.util.List;

/**
 * clearReminders and clearAllReminders are separate methods with near-identical comments; the
 * interface alone does not say how they differ.
 */
public interface ReminderProvider
{
    void disconnect();

    void onSessionChanged();

    void onConnectivityChanged(boolean connected);

    /**
     * Removes all reminders
     */
    void clearReminders();

    /**
     * Clear all reminders
     */
    void clearAllReminders();

    /**
     * Returns upcoming reminders
     * @return a LiveData with a list of Content
     */
    LiveData<List<Content>> getUpcoming();

    /**
     * Refresh upcoming list
     */
    void refreshUpcoming();

    /**
     * Returns past reminders
     * @return a LiveData with a list of Content
     */
    LiveData<List<Content>> getPast();

    /**
     * Returns all reminders
     * @return a LiveData with a list of Content
     */
    LiveData<List<Content>> getAll();

    /**
     * Returns live reminders
     * @return a LiveData with a list of Content
     */
    LiveData<List<Content>> getLive();

    /**
     * Returns watched reminders
     * @return a LiveData with a list of Content
     */
    LiveData<List<Content>> getWatched();
}
