/*
 * Connection lifecycle contract: connect, optionally with a retry flag, then disconnect.
 */
package com.dalrera.android.tv.v2.provider;

public interface Connectable {


    void connect();

    void connect(boolean retry);

    void disconnect();
}
