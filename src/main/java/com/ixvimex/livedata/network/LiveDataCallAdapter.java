/*
 * Retrofit asks responseType for the type its converter should parse each body into, and calls
 * adapt once per service-method invocation. Each LiveData returned owns its own Call, so observers
 * of one LiveData share a single request, while calling the service method again makes a new one.
 */
package com.ixvimex.livedata.network;

import android.arch.lifecycle.LiveData;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps a call in a LiveData that enqueues it the first time the LiveData becomes active and
 * posts one ApiResponse with its outcome; later activations do not repeat the call.
 */
public class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<ApiResponse<R>>> {
    private final Type mResponseType;

    public LiveDataCallAdapter(Type responseType) {
        mResponseType = responseType;
    }

    @Override
    public Type responseType() {
        return mResponseType;
    }

    @Override
    public LiveData<ApiResponse<R>> adapt(final Call<R> call) {
        return new LiveData<ApiResponse<R>>() {
            private final AtomicBoolean mStarted = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                // A Retrofit Call can be enqueued only once, so a second enqueue on reactivation
                // would throw; compareAndSet lets exactly one activation win even if two race.
                if (mStarted.compareAndSet(false, true)) {
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            // postValue hands the result to the main thread whatever thread
                            // Retrofit calls back on.
                            postValue(new ApiResponse<>(response));
                        }

                        @Override
                        public void onFailure(Call<R> call, Throwable throwable) {
                            postValue(new ApiResponse<R>(throwable));
                        }
                    });
                }
            }
        };
    }
}
