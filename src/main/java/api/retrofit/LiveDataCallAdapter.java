/*
 * Turns a Retrofit Call into LiveData that runs the request once and publishes its outcome as a
 * Resource built from either the response or the failure.
 */
package api.retrofit;

import android.arch.lifecycle.LiveData;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<Resource<R>>> {

    private final Type type;

    public LiveDataCallAdapter (Type type) {
        this.type = type;
    }

    @Override
    public Type responseType() {
        return type;
    }

    @Override
    public LiveData<Resource<R>> adapt(final Call<R> call) {
        return new LiveData<Resource<R>>() {

            // Per LiveData instance: compareAndSet lets only the first activation enqueue the
            // call, so observers that come back later see the stored value instead of a second
            // request.
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onFailure(Call<R> call, Throwable throwable) {
                            // postValue may be called from any thread, unlike setValue, and hands
                            // the value to the main thread.
                            postValue(new Resource<>(throwable));
                        }

                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            postValue(new Resource<>(response));
                        }
                    });
                }
            }
        };
    }
}
