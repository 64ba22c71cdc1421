package com.welvelia.androidtv.common;

import android.support.annotation.Nullable;
import app.cache.executor.ExecutorProvider;
import app.tv.connection.TvSession;

/**
 * Host for grid fragments; the presenter selector may be null.
 */
public interface GridFragmentHost extends TvSession {

  @Nullable
  ExecutorProvider getPresenterSelector();
}
