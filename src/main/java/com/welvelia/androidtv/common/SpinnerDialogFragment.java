/*
 * Full-screen, transparent, lightly dimmed dialog fragment that shows a spinner layout as a
 * loading indicator. Cancelling the dialog goes to the registered CancelCallback. When none is
 * set, the host activity's back handling runs instead.
 */
package com.welvelia.androidtv.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SpinnerDialogFragment
    extends
    DialogFragment {

  private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(SpinnerDialogFragment.class);

  private CancelCallback cancelCallback;

  public void setCancelCallback(final CancelCallback cancelCallback) {
    this.cancelCallback = cancelCallback;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    super.onCancel(dialog);
    // A registered callback takes precedence over the default. Without one, the cancel is
    // forwarded as a back press, which needs the fragment to still be attached to its activity.
    if (cancelCallback != null) {
      cancelCallback.onCancelled();
    }
    else {
      getActivity().onBackPressed();
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // The style is set before super.onCreate so the dialog built later has no title and uses the
    // SpinnerDialog theme.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SpinnerDialog);
    super.onCreate(savedInstanceState);

  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    // A transparent window background leaves only the spinner layout visible over the content.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    // The content behind the dialog is dimmed to 30 percent.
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
     * Called from onCancel in place of the default back-press forwarding.
     */
    void onCancelled();
  }
}
