/*
 * Returns the signed-in account synchronously; UserAccount carries only the login, and the shown
 * code sets it once in the constructor.
 */
package com.dalrera.android.tv.v2.services;

/**
 * The account signed in on the phone version.
 */
public interface AccountService {

    class UserAccount {
        private String login;

        public UserAccount(String login) {
            this.login = login;
        }

        public String getLogin() {
            return login;
        }
    }

    UserAccount getUserAccount();
}
