package app.ott.sdk;

import android.support.annotation.f0;
import android.support.annotation.u0;

import app.cache.CacheConfig;
import app.ott.data.remote.OttRemoteRepository;
import app.net.tls.HttpClientFactory;
import app.net.tls.UrlConfig;
import app.ott.ws.api.OttService;

import f.b0;

import h.b.c_2;
import h.b.d_2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OttSdk {

  private static final c_2 logger = d_2.a(OttSdk.class);

  @Retention(RetentionPolicy.SOURCE)
  public @interface Option {
    int MODE_DEFAULT = 0;
    int MODE_ALTERNATE = 1;
  }

  private static OttSdk instance;

  private final CacheConfig config;
  private UrlConfig network;
  private b0 client;
  private OttService service;

  private int mode = 0;

  private OttSdk(@f0 CacheConfig config, UrlConfig network, b0 client, int mode) {
    this.config = config;
    this.network = network;
    this.client = client;
    this.mode = mode;
  }

  public static class Builder {

    private CacheConfig config;
    private UrlConfig network;
    private b0 client;
    private boolean online = false;
    private int mode = Option.MODE_DEFAULT;

    private Builder() {
    }

    public Builder setConfig(@f0 CacheConfig config) {
      this.config = config;
      return this;
    }

    public Builder setNetwork(@f0 UrlConfig network) {
      this.network = network;
      return this;
    }

    public Builder setClient(@f0 b0 client) {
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

  private static void init(@f0 Builder builder) {
    instance = new OttSdk(builder.config, builder.network, builder.client, builder.mode);
  }

  @f0
  public static OttSdk getInstance() throws IllegalStateException {
    if(instance == null) {
      throw new IllegalStateException("SelfcareOTT not initialized");
    }
    return instance;
  }

  @f0
  @u0
  public static Builder builder() {
    return new Builder();
  }

  @f0
  public CacheConfig getConfig() {
    return config;
  }

  public void setOffline(boolean offline) {
    network = HttpClientFactory.createUrlConfig(!offline);
    service = new OttRemoteRepository(network, client, config, true, mode);
  }

  @f0
  public OttService getService() {
    if(service == null) {
      service = new OttRemoteRepository(network, client, config, false, mode);
    }
    return service;
  }
}
