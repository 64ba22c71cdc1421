package app.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import app.cache.executor.ExecutorProvider;

/**
 * The configuration of cache
 */
public class CacheConfig {

    /**
     * The Default cache size used by cache
     */
    public static final int DEFAULT_CACHE_SIZE = 2000;

    /**
     * Never null after build(), which refuses to construct without executors.
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final ExecutorProvider executors;

    /**
     * Not validated here, so zero or a negative value passes through as given.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final int cacheSize;

    /**
     * Base of the alert service's job id (AlertService adds 2), apart from the event jobs' ids,
     * which cacheSize gives.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final int jobId = 0;

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final String name;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final boolean persistent;

    /**
     * Holds whatever setContext stored, which is the application context, so a config does not
     * keep an Activity alive.
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final Context context;

    private CacheConfig(@NonNull Context context, @NonNull ExecutorProvider executors, int cacheSize, @NonNull String name, boolean persistent) {
        this.context = context;
        this.executors = executors;
        this.cacheSize = cacheSize;
        this.name = name;
        this.persistent = persistent;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every setter returns the same builder, so calls can be chained and the builder reused.
     */
    public static class Builder {

        /**
         * Kept equal to the outer DEFAULT_CACHE_SIZE; changing one without the other makes the
         * builder default differ from the documented one.
         */
        private static final int DEFAULT_CACHE_SIZE = 2000;

        private ExecutorProvider executors;
        private int cacheSize = DEFAULT_CACHE_SIZE;
        /**
         * An empty name is the default when setName is never called.
         */
        private String name = "";
        private boolean persistent = false;
        private Context context;

        private Builder() {
        }

        /**
         * Set the application Context
         * @return builder
         */
        public Builder setContext(@NonNull Context context) {
            // Stores the application context rather than the one passed, so the config can outlive
            // the caller.
            this.context = context.getApplicationContext();
            return this;
        }

        /**
         * Set the Executors to be used by cache
         * @return builder
         */
        public Builder setExecutors(@NonNull ExecutorProvider executors) {
            this.executors = executors;
            return this;
        }

        /**
         * Set the cache size
         * @return builder
         */
        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        /**
         * Set the name / instance used by cache
         * @return builder
         */
        public Builder setName(@NonNull String name) {
            this.name = name;
            return this;
        }

        /**
         * Set if cache is persistent or not
         * @return builder
         */
        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        /**
         * Context and executors are required; every other field falls back to its builder default.
         */
        public CacheConfig build() {
            Context context = this.context;
            if (context == null) {
                throw new IllegalStateException("Context should be set");
            }
            ExecutorProvider executors = this.executors;
            if (executors == null) {
                throw new IllegalStateException("AppExecutors should be set");
            }
            return new CacheConfig(context, executors, this.cacheSize, this.name, this.persistent);
        }
    }
}
