/*
 * Holds a single token string that callers read and replace.
 */
package com.dalrera.android.tv.v2.provider;

public interface TokenProvider extends Provider {

    String getToken();

    void setToken(String newToken);

}
