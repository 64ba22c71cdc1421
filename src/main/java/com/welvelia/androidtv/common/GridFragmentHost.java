/*
 * Contract for the object hosting the grid fragments: a TV session that can also supply an
 * optional executor provider, react to settings changes, and look up providers and configuration
 * objects by class.
 */
package com.welvelia.androidtv.common;

import android.support.annotation.Nullable;
import app.cache.executor.ExecutorProvider;
import app.tv.connection.TvSession;
import com.dalrera.android.tv.v2.provider.MissingClassException;
import com.dalrera.android.tv.v2.provider.MissingServiceException;
import com.dalrera.android.tv.v2.provider.Provider;
import com.dalrera.android.tv.v2.provider.ProviderTag;

public interface GridFragmentHost extends TvSession {

  /**
   * May be null, so callers must handle its absence.
   */
  @Nullable
  ExecutorProvider getPresenterSelector();

  void onSettingsChanged(boolean selectedItem);

  <T extends Provider> T getProvider(Class<T> typeClass) throws MissingServiceException;

  <T extends ProviderTag> T getConfiguration(Class<T> typeClass) throws MissingClassException;
}
