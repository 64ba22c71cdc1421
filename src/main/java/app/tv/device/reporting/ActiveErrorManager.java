/*
 * Keeps a list of non-fatal TV errors and publishes two LiveData values from it: the head of the
 * list as the current error, and the first retryable error. Each add, remove and clear ends in
 * refresh(), which picks the head, folds network failures into one NETWORK_ERROR entry, and
 * publishes only values that differ from those already held; reset instead publishes null
 * directly. Reading either LiveData first empties the list.
 */
package app.tv.device.reporting;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.provider.ErrorReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Management of current failures that could occur.
 * You can register on errors from the method {@link #getCurrentError()}
 * Please call the method {@link #removeResolved()} to remove the retryable errors from the list
 */
public class ActiveErrorManager implements ErrorReporter {

  public static final boolean ENABLED = true;
  private static final Logger log = LoggerFactory.getLogger(ActiveErrorManager.class);

  private static final long ERROR_TIMEOUT_MS = 20_000L;

  /**
   * Removes every listed error except tvError itself, compared by identity, that has the given
   * code or, when the code is NETWORK_ERROR, counts as a network error by code or cause; a null
   * tvError exempts nothing. Matches are collected first and removed afterwards.
   */
  private synchronized void removeOtherErrors(TvError.ErrorCode errorCode, @Nullable TvError tvError) {
    List<TvError> errorsToRemove = new ArrayList<TvError>();
    for (TvError error : errors) {
      if (tvError == null || error != tvError) {
        if (error.getErrorCode() == errorCode) {
          errorsToRemove.add(error);
        } else if (errorCode == TvError.ErrorCode.NETWORK_ERROR) {
          if (isNetworkError(error)) {
            errorsToRemove.add(error);
          }
        }
      }
    }
    for (TvError error : errorsToRemove) {
      errors.remove(error);
    }
  }

  private static boolean isNetworkError(@Nullable TvError tvError) {
    if (tvError == null) {
      return false;
    }

    // error has NETWORK ERROR code
    boolean isNetworkError = tvError.getErrorCode() == TvError.ErrorCode.NETWORK_ERROR;

    if (!isNetworkError) {
      // or if exception code was a network error
      if (tvError.getCause() != null) {
        isNetworkError = isNetworkException(tvError.getCause());
      }
    }

    return isNetworkError;
  }

  /**
   * Walks the cause chain, so a ConnectException wrapped in any number of other exceptions still
   * counts.
   */
  private static boolean isNetworkException(Throwable e) {
    // all these kind of exception are supposed be network issues
    return e instanceof UnknownHostException
            || e instanceof ConnectException
            || e instanceof SocketTimeoutException
            ||
            (e.getCause() != null && isNetworkException(e.getCause()));
  }

  private List<TvError> errors;
  private TvError currentError;
  private MutableLiveData<TvError> currentErrorData;
  private MutableLiveData<TvError> errorsData;

  public ActiveErrorManager() {
    this.errors = new CopyOnWriteArrayList<>();
    this.currentError = null;
    this.currentErrorData = new MutableLiveData<>();
    this.errorsData = new MutableLiveData<>();
  }

  @SuppressLint("WrongThread")
  @android.support.annotation.AnyThread
  private void postCurrentError(@Nullable TvError tvError) {
    TvError value = currentErrorData.getValue();
    // Publishes only on a real change: skipped when both values are null or the held value equals
    // the new one. setValue must run on the main thread; other threads use postValue, which
    // delivers later.
    if ((value != null || tvError != null) && (value == null || !value.equals(tvError))) {
      if (Looper.getMainLooper().equals(Looper.myLooper())) {
        currentErrorData.setValue(tvError);
      } else {
        currentErrorData.postValue(tvError);
      }
    }
  }

  @SuppressLint("WrongThread")
  @android.support.annotation.AnyThread
  private void postAllErrors(@Nullable TvError tvError) {
    TvError value = errorsData.getValue();
    if ((value != null || tvError != null) && (value == null || !value.equals(tvError))) {
      if (Looper.getMainLooper().equals(Looper.myLooper())) {
        errorsData.setValue(tvError);
      } else {
        errorsData.postValue(tvError);
      }
    }
  }

  @Override
  public LiveData<TvError> getCurrentError() {
    // Fetching the LiveData clears the whole list first, which publishes null to both values if
    // they held errors.
    clearAll();
    return currentErrorData;
  }

  @Override
  public LiveData<TvError> getAllErrors() {
    clearAll();
    return errorsData;
  }

  @Override
  public void removeResolved() {
    // Drops the errors whose isRetryable() is true and keeps the others.
    List<TvError> filteredErrors = new ArrayList<>();

    for (TvError error : errors) {
      if (error.isRetryable()) {
        filteredErrors.add(error);
      }
    }

    for (TvError error : filteredErrors) {
      errors.remove(error);
    }

    refresh();
  }

  @Override
  public void removeError(TvError tvError) {
    errors.remove(tvError);
    refresh();
  }

  @Override
  public void addError(TvError tvError) {
    // Fatal errors are never stored or published.
    if (!tvError.isFatal()) {
      errors.add(tvError);
      refresh();
    }
  }

  @Override
  public void clearAll() {
    long currentTime = System.currentTimeMillis();

    List<TvError> removedErrors = new ArrayList<>();
    for (TvError error : errors) {
      removedErrors.add(error);
    }

    for (TvError error : removedErrors) {
      errors.remove(error);
    }

    refresh();

  }

  @Override
  public void reset() {
    // Replaces the list with a fresh thread-safe one, and setValue here needs the main
    // thread.
    this.errors = new CopyOnWriteArrayList<>();
    this.currentError = null;
    // setValue notifies observers even if they already held null, unlike the change check in
    // postCurrentError.
    currentErrorData.setValue(currentError);
    errorsData.setValue(currentError);

  }

  /**
   * Returns the first non-null retryable error in list order, or null when there is none.
   */
  private TvError findActiveError() {
    TvError activeError = null;

    if (errors.size() > 0) {
      Iterator<TvError> iterator = errors.iterator();
      while (iterator.hasNext()) {
        TvError error = iterator.next();
        // first non-null retryable error
        if (error != null && error.isRetryable()) {
          activeError = error;
          break;
        }
      }
    }

    return activeError;
  }

  @android.support.annotation.AnyThread
  private synchronized void refresh() {
    if (errors.size() > 0) {
      // The oldest stored error is current, since addError appends.
      currentError = errors.get(0); // first
    } else {
      currentError = null;
    }

    // Example: with a list of A with a SocketTimeoutException cause, B with code NETWORK_ERROR and
    // C with another code and no network cause, A becomes current, B is removed and C stays; A is
    // published as a copy carrying NETWORK_ERROR, while the list keeps the original A.
    if (isNetworkError(currentError)) {
      // IF an error is a network error (check instance or original exception)
      // remove the other errors with NETWORK_ERROR code or a network cause
      removeOtherErrors(TvError.ErrorCode.NETWORK_ERROR, currentError);

      // use NETWORK_ERROR
      currentError = TvError.toBuilder(currentError)
              .withErrorCode(TvError.ErrorCode.NETWORK_ERROR)
              .build();
    }

    postCurrentError(currentError);
    // The second LiveData receives the first retryable error, which may differ from the current
    // error.
    postAllErrors(findActiveError());
  }
}
