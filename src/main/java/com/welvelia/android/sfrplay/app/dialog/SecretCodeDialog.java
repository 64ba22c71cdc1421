/*
 * Dialog holding one numeric password field capped at four digits. Any editor action submits. If
 * an expected code was set and the entry differs, the field is cleared and the error shown;
 * otherwise the entry is stored in code and the dialog closes. Callers read getCode or isConfirmed
 * after it is dismissed.
 */
package com.welvelia.android.sfrplay.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/**
 * Dialog asking for the 4-digit kids mode code.
 */
public class SecretCodeDialog extends Dialog {

    public enum Mode {
        ENTER_NEW_CODE, CONFIRM_CODE, ENTER_CURRENT_CODE
    }

    private final Mode mode;
    private final EditText codeView;
    private String expectedCode;
    private String errorMessage;
    /**
     * Starts empty so that getCode and isConfirmed work after a cancel without a null check.
     */
    private String code = "";

    public SecretCodeDialog(Context context, Mode mode) {
        super(context);
        this.mode = mode;
        codeView = new EditText(context);
        codeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter stops typing at four characters but does not require four, so shorter entries
        // reach submit.
        codeView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        codeView.setOnEditorActionListener((v, actionId, event) -> {
            // Every editor action submits, not only Done, and returning true marks the action as
            // handled.
            submit();
            return true;
        });
        setContentView(codeView);
    }

    public Mode getMode() {
        return mode;
    }

    public void setExpectedCode(String expectedCode) {
        this.expectedCode = expectedCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** The code entered when the dialog was closed; empty if it was cancelled. */
    public String getCode() {
        return code;
    }

    /** True when an expected code was set and the entered code equals it. */
    public boolean isConfirmed() {
        // False whenever no expected code was set, even if a code was entered.
        return expectedCode != null && expectedCode.equals(code);
    }

    private void submit() {
        String entered = codeView.getText().toString();
        // With no expected code, any entry is accepted, an empty one included.
        if (expectedCode != null && !expectedCode.equals(entered)) {
            codeView.setError(errorMessage);
            // Clearing lets the user type again. The dialog stays open and code keeps its previous
            // value.
            codeView.setText("");
            return;
        }
        code = entered;
        dismiss();
    }
}
