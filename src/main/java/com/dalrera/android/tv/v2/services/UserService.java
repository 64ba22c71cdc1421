/*
 * Gives the profile type directly and the user record as LiveData; UserInfo is a mutable record
 * with public fields.
 */
package com.dalrera.android.tv.v2.services;

import android.arch.lifecycle.LiveData;

/**
 * The signed-in user and its profile.
 */
public interface UserService {

    class UserInfo {
        public String login;
        public String profileType;
    }

    /** "adult" or a kids profile type. */
    String getProfileType();

    LiveData<UserInfo> getUserInfo();
}
