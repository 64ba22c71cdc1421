/*
 * Support-library twin of the platform spinner dialog: a full-screen, transparent, lightly dimmed
 * loading indicator. Cancelling it calls the registered CancelCallback. If no callback is set, it
 * forwards a back press to the host activity.
 */
package com.welvelia.androidtv.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SpinnerDialogFragmentCompat
    extends
    DialogFragment {

  private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SpinnerDialogFragmentCompat.class);

  private CancelCallback cancelCallback;

  public void setCancelCallback(final CancelCallback cancelCallback) {
    this.cancelCallback = cancelCallback;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    super.onCancel(dialog);
    // A callback, if present, replaces the back-press forwarding. The forwarding path assumes the
    // fragment is still attached.
    if (cancelCallback != null) {
      cancelCallback.onCancelled();
    }
    else {
      getActivity().onBackPressed();
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // Applying the style before super.onCreate makes the dialog created later untitled and themed
    // with SpinnerDialog.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SpinnerDialog);
    super.onCreate(savedInstanceState);

  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The transparent background lets only the inflated spinner layout show.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    // Everything behind the dialog is dimmed to 30 percent.
    dialog.getWindow().setDimAmount(0.3f);
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container , @Nullable final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.androidtv_spinner_fragment, container, false);
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  /**
   * Back press handling callback.
   */
  public interface CancelCallback {

    /**
     * Called by onCancel instead of forwarding a back press to the activity.
     */
    void onCancelled();
  }
}
