/*
 * Contract for a TV session that connects, disconnects and may reconnect automatically, and that
 * returns typed managers and services by class, throwing when a requested one is missing.
 */
package app.tv.connection;

import com.dalrera.android.tv.v2.provider.MissingClassException;
import com.dalrera.android.tv.v2.provider.Provider;
import com.dalrera.android.tv.v2.provider.MissingServiceException;
import com.dalrera.android.tv.v2.provider.ServiceConfig;

public interface TvSession {

  void connect();

  void disconnect();

  void setAutoReconnect(boolean autoReconnect);

  <T extends ServiceConfig> T getManager(Class<T> service) throws MissingClassException;

  <T extends Provider> T getService(Class<T> service) throws MissingServiceException;

}
