/*
 * Routes every error through one path. handleError first notifies the listener, then builds a
 * dialog through showGenericError (which subclasses may override), and every dialog ends in
 * showDialog. showDialog drops the dialog when the handler is disabled or the activity is
 * finishing, keeps only the latest one while paused, and skips it when a dialog with the same
 * message is already showing. The owning screen must call pause and resume from its own lifecycle
 * so that a dialog raised in between is held and then shown.
 */
package com.welvelia.androidtv.common.error;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.TvError;
import com.welvelia.androidtv.common.R;

/**
 * Shows the errors of a screen to the user, one dialog at a time. Subclasses customise the
 * handling of some error codes and fall back on {@link #showGenericError(TvError)}.
 */
public class ErrorHandler {

    /**
     * Told of every error handed to {@link #handleError(TvError)}.
     */
    public interface ErrorListener {
        void onError(@NonNull TvError error);
    }

    private final FragmentActivity activity;

    protected final Application application;

    @NonNull
    protected ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onError(@NonNull TvError error) {
        }
    };

    @Nullable
    private AlertDialog dialog;

    @Nullable
    private String dialogMessage;

    /**
     * When false, no dialog is shown.
     */
    private boolean enabled = true;

    /**
     * While the screen is paused, the last dialog is kept and shown on resume.
     */
    private boolean paused;

    @Nullable
    private AlertDialog.Builder pendingBuilder;

    @Nullable
    private String pendingMessage;

    public ErrorHandler(FragmentActivity activity, Application application) {
        this.activity = activity;
        this.application = application;
    }

    public void setErrorListener(@Nullable ErrorListener listener) {
        if (listener != null) {
            this.errorListener = listener;
        }
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void pause() {
        paused = true;
    }

    /**
     * Only the last dialog requested during the pause is shown, because showDialog overwrites the
     * pending builder each time. paused is cleared first, so this showDialog call displays the
     * dialog instead of storing it again.
     */
    public void resume() {
        paused = false;
        if (pendingBuilder != null) {
            AlertDialog.Builder builder = pendingBuilder;
            pendingBuilder = null;
            showDialog(pendingMessage, builder);
            pendingMessage = null;
        }
    }

    /**
     * Handle an error; a null error is ignored.
     */
    public void handleError(@Nullable TvError error) {
        if (error != null) {
            // The listener is told even about silent errors and while the handler is disabled,
            // because those checks happen later, in showGenericError and showDialog.
            errorListener.onError(error);
            showGenericError(error);
        }
    }

    @NonNull
    protected AlertDialog.Builder createDialogBuilder() {
        return new AlertDialog.Builder(activity);
    }

    /**
     * Error dialog with the code of the error as title and its message, closed by OK.
     * Silent errors are not shown.
     */
    protected void showGenericError(@NonNull TvError error) {
        if (error.isSilent()) {
            return;
        }
        String title = error.getCode();
        // A missing code falls back to a default title, and a missing message falls back to a
        // generic text, so the dialog always has both.
        if (TextUtils.isEmpty(title)) {
            title = activity.getString(R.string.androidtv_error_default_title);
        }
        String message = error.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.androidtv_error_generic_message);
        }
        final AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.androidtv_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // OK goes through dismissDialog so that dialogMessage is also cleared and the same
                // error can be shown again later.
                dismissDialog();
            }
        });
        showDialog(message, builder);
    }

    /**
     * Shows the dialog of the builder, unless a dialog with the same message is already showing.
     */
    protected void showDialog(@Nullable String message, @NonNull AlertDialog.Builder builder) {
        // A disabled handler or a finishing activity drops the dialog outright; it is not kept for
        // resume.
        if (!enabled || activity.isFinishing()) {
            return;
        }
        // While paused, a new request replaces any earlier pending dialog without showing it.
        if (paused) {
            pendingMessage = message;
            pendingBuilder = builder;
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            // If "Timeout" is showing and "Timeout" comes again, the new builder is dropped. If
            // "No network" comes instead, the old dialog is dismissed and the new one shown.
            // TextUtils.equals treats two null messages as equal.
            if (TextUtils.equals(message, dialogMessage)) {
                return;
            }
            dialog.dismiss();
        }
        dialogMessage = message;
        dialog = builder.create();
        dialog.show();
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Cleared even when no dialog exists, so the next dialog with this message is never taken
        // for a duplicate.
        dialogMessage = null;
    }
}
