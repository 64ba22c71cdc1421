/*
 * Declares a key handler whose result tells the caller whether a key was consumed.
 */
package com.welvelia.androidtv.exoplayer.ui;

import android.view.KeyEvent;

public interface KeyHandler {

    enum KeyResult {
        CONSUMMED,
        NOT_CONSUMMED_FORCE_DEFAULT_BEHAVIOUR,
        NOT_CONSUMMED,

    }

    KeyResult handleKey(int code, KeyEvent ev);

}
