/*
 * Builds a buttonless dialog holding a four-digit numeric password field; the keyboard's editor
 * action triggers onPinEntered, which saves a new PIN or checks an entered one through the
 * subclass's abstract storage methods. A wrong PIN locks further checks for getRetryDelay
 * milliseconds, and a success is reported to the hosting activity before the dialog dismisses
 * itself.
 */
package com.welvelia.androidtv.sfrplay.app.settings.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvelia.android.sfrplay.R;

/**
 * Dialog asking for a PIN: type {@link #PIN_DIALOG_TYPE_ENTER_PIN} checks it against the stored
 * one, type {@link #PIN_DIALOG_TYPE_NEW_PIN} (or no PIN stored yet) saves the entered one. Where
 * and how the PIN is kept is up to the subclass.
 */
public abstract class PinDialogFragment extends DismissDeferringDialogFragment {

    public static final int PIN_DIALOG_TYPE_ENTER_PIN = 0;
    public static final int PIN_DIALOG_TYPE_NEW_PIN = 1;

    private static final int PIN_LENGTH = 4;

    /**
     * Told of the outcome by the hosting activity, when it implements it.
     */
    public interface OnPinCheckedListener {
        void onPinChecked(boolean checked, int type);
    }

    private int type;
    /**
     * Elapsed-realtime moment before which checks are refused; 0 until a first wrong entry, so the
     * first check is never delayed.
     */
    private long retryAllowedAt;

    public abstract void savePin(String pin);

    public abstract boolean hasPin();

    public abstract boolean checkPin(String pin);

    public abstract void setRetryDelay(long delay);

    public abstract long getRetryDelay();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments or a missing "type" entry mean enter-PIN; with no stored PIN the type
        // becomes new-PIN whatever was asked.
        type = getArguments() != null ? getArguments().getInt("type", PIN_DIALOG_TYPE_ENTER_PIN) : PIN_DIALOG_TYPE_ENTER_PIN;
        if (!hasPin()) {
            type = PIN_DIALOG_TYPE_NEW_PIN;
        }
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                onPinEntered(input);
                // Any editor action, not only done, submits the text; returning true consumes it.
                return true;
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(type == PIN_DIALOG_TYPE_NEW_PIN ? R.string.pin_dialog_new_pin_title : R.string.pin_dialog_enter_pin_title)
                .setView(input)
                .create();
    }

    private void onPinEntered(EditText input) {
        final String pin = input.getText().toString();
        // Fewer than four digits are ignored without any message; the length filter keeps more
        // out.
        if (pin.length() != PIN_LENGTH) {
            return;
        }
        if (type == PIN_DIALOG_TYPE_NEW_PIN) {
            savePin(pin);
            done(true);
        } else if (SystemClock.elapsedRealtime() < retryAllowedAt) {
            input.setError(getString(R.string.pin_dialog_retry_later));
        } else if (checkPin(pin)) {
            done(true);
        } else {
            // The field is cleared so the next attempt starts from an empty entry.
            retryAllowedAt = SystemClock.elapsedRealtime() + getRetryDelay();
            input.setText("");
            input.setError(getString(R.string.pin_dialog_wrong_pin));
        }
    }

    private void done(boolean checked) {
        final Activity activity = getActivity();
        // The reported type is the effective one, so a forced new-PIN dialog reports
        // PIN_DIALOG_TYPE_NEW_PIN; an activity without the listener is told nothing.
        if (activity instanceof OnPinCheckedListener) {
            ((OnPinCheckedListener) activity).onPinChecked(checked, type);
        }
        dismiss();
    }
}
