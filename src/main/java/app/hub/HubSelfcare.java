/*
 * Process-wide holder of the cache settings, HTTP client and user-profile source. It must be set
 * up through builder() then build(), and getInstance throws IllegalStateException until that has
 * run. The profile source is created lazily, on the first getHub call, from the stored client and
 * settings.
 */
package app.hub;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import okhttp3.OkHttpClient;

import app.cache.CacheConfig;
import c.e.a.b.b.model.UserProfileSource;
import c.e.a.b.b.repository.UserProfileRepositoryImpl;

public class HubSelfcare {

    /**
     * Application settings
     */
    private final CacheConfig settings;

    private UserProfileSource hub;
    private OkHttpClient client;

    private static HubSelfcare instance;

    private HubSelfcare(@NonNull CacheConfig settings, UserProfileSource hub, OkHttpClient client){
        this.settings = settings;
        this.hub = hub;
        this.client = client;
    }

    /**
     * Each build call replaces the single instance, so code holding the earlier instance keeps its
     * old settings and client.
     */
    private static void init(@NonNull Builder builder){
        instance = new HubSelfcare(builder.settings, builder.hub, builder.client);
    }

    @NonNull
    public static HubSelfcare getInstance() throws IllegalStateException {

        if( instance==null ){
            throw new IllegalStateException("HubSelfcare not initialized");
        }
        return instance;
    }

    @NonNull
    @UiThread
    public static Builder builder(){
        return new Builder();
    }

    @NonNull
    public CacheConfig getSettings() {
        return settings;
    }

    /**
     * The source is created on the first call and reused after that. The builder has no setter for
     * hub, so it starts null.
     */
    @NonNull
    public UserProfileSource getHub(){
    	if (hub == null) {
    		hub = new UserProfileRepositoryImpl(this.client, this.settings);
    	}
		return hub;
    }

    public static class Builder{

        private OkHttpClient client;

        private UserProfileSource hub;

        private CacheConfig settings;

        private Builder(){

        }

        public Builder settings(@NonNull CacheConfig settings){
            this.settings = settings;
            return this;
        }

        public Builder client(@NonNull OkHttpClient client) {
            this.client = client;
            return this;
        }

        /**
         * Only settings is required. The client may stay null and is then handed to the profile
         * source as it is.
         */
        public void build(){
            if( settings==null ){
                throw new IllegalStateException("DalreraApplicationSettings should be set");
            }
            HubSelfcare.init(this);
        }
    }

}
