/*
 * Callback interface that receives the catalogue entry point the user selected.
 */
package com.welvelia.android.sfrplay.app.tv.replay.listener;

import com.dalrera.android.tv.v2.model.EntryPoint;

/**
 * Selection of a catalogue entry point.
 */
public interface EntryPointCallback {

    void onEntryPointSelected(EntryPoint entryPoint);
}
