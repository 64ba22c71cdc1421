package app.ui.spinner;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an helper class to easily display refreshing spinner when doing asynchronous tasks.
 * When doing an UI task, call SpinnerHelper.show(this) to display a spinner that will block the UI.
 * After completing the task, call SpinnerHelper.hide(this) to hide it.
 */
public class SpinnerHelper {


  private static final Logger LOGGER = LoggerFactory.getLogger(SpinnerHelper.class);
  /**
   * Single tag shared by every show and hide, so one manager holds at most one spinner through
   * this class.
   */
  private static final String TAG = "spinner";

  /** The spinner last shown, found through here while its add is pending. */
  private static SpinnerDialogFragment lastShown;

  /**
   * Show this spinner in the center of the screen
   */
  public static void show(Fragment context, SpinnerDialogFragment.CancelListener cancelListener) {
    showOrHide(context.getFragmentManager(), true, cancelListener);
  }

  /**
   * Show this spinner in the center of the screen
   */
  public static void show(Fragment context) {
    show(context, null);
  }

  /**
   * Hide this spinner
   */
  public static void hide(Fragment context) {
    showOrHide(context.getFragmentManager(), false, null);
  }

  /**
   * Show this spinner in the center of the screen
   */
  public static void show(FragmentActivity context) {
    show(context, null);
  }

  /**
   * Show this spinner in the center of the screen
   */
  public static void show(FragmentActivity context, SpinnerDialogFragment.CancelListener cancelListener) {
    showOrHide(context.getSupportFragmentManager(), true, cancelListener);
  }

  /**
   * Check if a spinner is showing.
   *
   * @param fm the fragment manager to look in
   * @return true if the spinner is showing, false otherwise
   */
  public static boolean isShowing(FragmentManager fm) {
    final SpinnerDialogFragment f = findSpinner(fm);
    // A fragment not yet added counts as shown; an added one without a dialog counts as hidden.
    return f != null && (!f.isAdded() || f.getDialog() != null);
  }

  /**
   * Hide this spinner
   */
  public static void hide(FragmentActivity context) {
    showOrHide(context.getSupportFragmentManager(), false, null);
  }

  /**
   * isDestroyed on the manager is checked before any transaction, as committing on a destroyed
   * manager fails.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private static void showOrHide(FragmentManager fm, boolean show,
                                 SpinnerDialogFragment.CancelListener cancelListener) {
    // Nothing to do without a live manager or when the spinner is already in the wanted state
    if (fm == null || fm.isDestroyed()) {
      return;
    }
    // Showing twice or hiding an absent spinner is a no-op, so calls need not be balanced.
    if (show == isShowing(fm)) {
      return;
    }
    if (show) {
      // A new fragment per show, found again later only by its tag.
      final SpinnerDialogFragment f = new SpinnerDialogFragment();
      f.setCancelListener(cancelListener);
      f.show(fm, TAG);
      lastShown = f;
    } else {
      final SpinnerDialogFragment f = findSpinner(fm);
      // The listener is cleared first so a dismiss here never reaches the caller as a user cancel.
      f.setCancelListener(null);
      // Allows hiding after the activity has saved its state, where a plain dismiss would throw.
      f.dismissAllowingStateLoss();
      lastShown = null;
    }
  }

  /**
   * Find the fragment used by this helper.
   *
   * @param fm the fragment manager to look in
   * @return the fragment used by this helper
   */
  private static SpinnerDialogFragment findSpinner(FragmentManager fm) {
    final SpinnerDialogFragment f = (SpinnerDialogFragment) fm.findFragmentByTag(TAG);
    // Until its add has run, the spinner last shown is not found by its tag.
    return f != null || lastShown == null || lastShown.getFragmentManager() != fm ? f : lastShown;
  }


}
