/*
 * Pairs a loading status with the data and error that go with it, built through the static
 * factories. empty and loading carry no data, refreshing and fromCache carry data already held,
 * success carries fresh data, and error keeps any cached data next to the throwable.
 */
package data.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A generic class holding a value with its loading status.
 *
 * @param <T> the type of the held value
 */
public class Resource<T> {
    @NonNull
    public final ResourceStatus status;
    @Nullable
    public final T data;
    @Nullable
    public final Throwable exception;

    public Resource(@NonNull ResourceStatus status, @Nullable T data, @Nullable Throwable exception) {
        this.status = status;
        this.data = data;
        this.exception = exception;
    }


    public static <T> Resource<T> empty() {
        return new Resource<T>(ResourceStatus.unset, /* data*/null, /* throwable */null);
    }

    public static <T> Resource<T> loading() { // first loading when nothing is cached
        return new Resource<T>(ResourceStatus.fetching, /* data*/null, /* throwable */null);
    }

    /**
     * Unlike loading, which has no data, this keeps the cached value available while the update
     * runs.
     */
    public static <T> Resource<T> refreshing(@Nullable T data) { // when fetching a new update (cached data is initially provided)
        return new Resource<T>(ResourceStatus.updating, data, /* throwable */null);
    }

    public static <T> Resource<T> success(@Nullable T remoteData) {
        return new Resource<T>(ResourceStatus.up_to_date, remoteData, /* throwable */null);
    }

    public static <T> Resource<T> fromCache(@Nullable T cachedData) {
        return new Resource<T>(ResourceStatus.set_from_cache, cachedData, /* throwable */null);
    }

    /**
     * The data may be null when nothing was cached before the failure.
     */
    public static <T> Resource<T> error(@Nullable T cachedData, @Nullable final Throwable exception) {

        return new Resource<T>(ResourceStatus.error, cachedData, exception);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Resource.class != o.getClass()) return false;

        // Compares status and data only; the exception takes no part in equality.
        Resource<?> resource = (Resource<?>) o;

        if (status != resource.status) return false;
        return data != null ? data.equals(resource.data) : resource.data == null;

    }

    @Override
    public int hashCode() {
        int result = status.hashCode();
        result = 31 * result + (exception != null ? exception.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    /**
     * Prints the exception's message, or an empty string when there is no exception.
     */
    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", exception='" + (exception != null ? exception.getMessage() : "") + '\'' +
                ", data=" + data +
                '}';
    }
}
