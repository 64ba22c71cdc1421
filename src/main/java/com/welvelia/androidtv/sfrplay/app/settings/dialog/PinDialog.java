/*
 * Dialog fragment that keeps its PIN in the app's PlayPreferences service, stored and read through
 * that service's profile id accessors. A PIN counts as present when that value is non-empty, and
 * no retry delay is kept.
 */
package com.welvelia.androidtv.sfrplay.app.settings.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import com.welvelia.androidtv.sfrplay.settings.BaseApplication;
import com.welvelia.androidtv.sfrplay.settings.PlayPreferences;

/**
 * Specific {@link PinDialogFragment} that manages a locally stored PIN.
 */
public class PinDialog extends PinDialogFragment {

    /**
     * Puts the dialog type into the arguments under the key "type", so the framework can restore
     * it when it re-creates the fragment through the empty public constructor.
     */
    public static PinDialog newInstance(int dialogType) {
        PinDialog fragment = new PinDialog();
        Bundle args = new Bundle(1);
        args.putInt("type", dialogType);
        fragment.setArguments(args);
        return fragment;
    }

    public PinDialog() {}

    @Override
    public void savePin(String pin) {
        PlayPreferences preferences = ((BaseApplication) getActivity().getApplication()).getService(PlayPreferences.class);
        preferences.setProfileId(pin);
    }

    @Override
    public boolean hasPin() {
        PlayPreferences preferences = ((BaseApplication) getActivity().getApplication()).getService(PlayPreferences.class);
        return !TextUtils.isEmpty(preferences.getProfileId());
    }

    @Override
    public boolean checkPin(String pin) {
        PlayPreferences preferences = ((BaseApplication) getActivity().getApplication()).getService(PlayPreferences.class);
        // With no stored PIN this is false whatever is entered. When a PIN is stored, pin must be
        // non-null because equals is called on it.
        return hasPin() && pin.equals(preferences.getProfileId());
    }

    @Override
    public void setRetryDelay(long delay) {
        // no action
    }

    @Override
    public long getRetryDelay() {
        return 0L;
    }
}
