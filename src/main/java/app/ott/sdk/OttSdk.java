/*
 * Keeps one process-wide SDK instance that carries the cache configuration, URL configuration,
 * HTTP client and mode, and builds the remote service from them. Callers go through builder(),
 * must set a CacheConfig, then call build(). build() fills any missing URL config or client from
 * HttpClientFactory and replaces the static instance, and getInstance() throws until that has
 * happened. getService() creates an OttRemoteRepository lazily with its boolean argument false,
 * while setOffline() rebuilds the URL config and replaces the service with one created with true.
 */
package app.ott.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import app.cache.CacheConfig;
import app.ott.data.remote.OttRemoteRepository;
import app.net.tls.HttpClientFactory;
import app.net.tls.UrlConfig;
import app.ott.ws.api.OttService;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OttSdk {

  private static final Logger logger = LoggerFactory.getLogger(OttSdk.class);

  @Retention(RetentionPolicy.SOURCE)
  public @interface Option {
    int MODE_DEFAULT = 0;
    int MODE_ALTERNATE = 1;
  }

  /**
   * Null until the first build(); each later build() replaces it, and an instance fetched earlier
   * keeps its own service.
   */
  private static OttSdk instance;

  private final CacheConfig config;
  private UrlConfig network;
  private OkHttpClient client;
  /**
   * Left null by the constructor; filled by getService() or replaced by setOffline().
   */
  private OttService service;

  private int mode = 0;

  private OttSdk(@NonNull CacheConfig config, UrlConfig network, OkHttpClient client, int mode) {
    this.config = config;
    this.network = network;
    this.client = client;
    this.mode = mode;
  }

  public static class Builder {

    private CacheConfig config;
    private UrlConfig network;
    private OkHttpClient client;
    /**
     * Read only when no UrlConfig was given, as the argument to HttpClientFactory.createUrlConfig.
     */
    private boolean online = false;
    private int mode = Option.MODE_DEFAULT;

    private Builder() {
    }

    public Builder setConfig(@NonNull CacheConfig config) {
      this.config = config;
      return this;
    }

    public Builder setNetwork(@NonNull UrlConfig network) {
      this.network = network;
      return this;
    }

    public Builder setClient(@NonNull OkHttpClient client) {
      this.client = client;
      return this;
    }

    public Builder setOnline(boolean online) {
      this.online = online;
      return this;
    }

    public Builder setMode(int mode) {
      this.mode = mode;
      return this;
    }

    public void build() {
      // The config is the only setting without a default; the other fields fall back to factory
      // values below.
      if(config == null) {
        throw new IllegalStateException("DalreraApplicationSettings should be set");
      }
      if(network == null) {
        network = HttpClientFactory.createUrlConfig(online);
      }
      if(client == null) {
        client = HttpClientFactory.createHttpClient();
      }
      OttSdk.init(this);
    }
  }

  private static void init(@NonNull Builder builder) {
    instance = new OttSdk(builder.config, builder.network, builder.client, builder.mode);
  }

  @NonNull
  public static OttSdk getInstance() throws IllegalStateException {
    if(instance == null) {
      throw new IllegalStateException("SelfcareOTT not initialized");
    }
    return instance;
  }

  @NonNull
  @UiThread
  public static Builder builder() {
    return new Builder();
  }

  @NonNull
  public CacheConfig getConfig() {
    return config;
  }

  /**
   * The flag is inverted because createUrlConfig takes an online flag, so setOffline(true)
   * requests createUrlConfig(false). The existing client and mode are reused, and any earlier
   * service is discarded.
   */
  public void setOffline(boolean offline) {
    network = HttpClientFactory.createUrlConfig(!offline);
    service = new OttRemoteRepository(network, client, config, true, mode);
  }

  @NonNull
  public OttService getService() {
    // Created once with the flag false; after setOffline() the service built there is returned
    // instead.
    if(service == null) {
      service = new OttRemoteRepository(network, client, config, false, mode);
    }
    return service;
  }
}
