/*
 * Full-screen dialog fragment that shows a spinner layout over a transparent, lightly dimmed
 * window with no title. Cancelling it, for instance with the back key, calls the registered
 * CancelListener if one is set. Otherwise the back press is passed on to the hosting activity.
 */
package app.ui.spinner;

import com.welvelia.android.sfrplay.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This fragment display a spinner during a task.
 * It intercept all user event.
 */
public class SpinnerDialogFragment extends DialogFragment {


  private static final Logger LOGGER = LoggerFactory.getLogger(SpinnerDialogFragment.class);
  private CancelListener cancelListener;

  public void setCancelListener(CancelListener cancelListener) {
    this.cancelListener = cancelListener;
  }


  /**
   * With no listener, the activity's own back handling runs, so cancelling the spinner also acts
   * as a back press on the screen below it.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    if (cancelListener != null) {
      cancelListener.onCancel();
    } else {
      getActivity().onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The style must be set before super.onCreate so that it applies to the dialog created
    // afterwards.
    setStyle(STYLE_NO_TITLE, R.style.Widget_SFR_ProgressBar_Large);
    super.onCreate(savedInstanceState);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Matching the parent in both directions makes the window cover the whole screen. The dim
    // amount is on a 0 to 1 scale, so 0.3 darkens what lies behind only slightly.
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    dialog.getWindow().setDimAmount(0.3f);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.androidtv_spinner_fragment, container, false);
  }

  public interface CancelListener {
    void onCancel();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }
}
