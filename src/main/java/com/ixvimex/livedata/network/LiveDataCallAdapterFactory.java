/*
 * Retrofit offers each service method's return type here and uses the adapter built for it; the
 * checks unwrap two levels of generics, and a LiveData that does not hold a parameterized
 * ApiResponse fails with IllegalArgumentException instead of falling through.
 */
package com.ixvimex.livedata.network;

import android.arch.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets Retrofit service methods return LiveData&lt;ApiResponse&lt;T&gt;&gt;; other return types are
 * left to the next factory.
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("LiveData must be parameterized");
        }
        // getParameterUpperBound also resolves wildcards, so LiveData<? extends ApiResponse<X>>
        // yields ApiResponse<X>.
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(observableType) != ApiResponse.class) {
            throw new IllegalArgumentException("type must be an ApiResponse");
        }
        if (!(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("ApiResponse must be parameterized");
        }
        // For LiveData<ApiResponse<List<String>>> this gives List<String>, the type the body
        // converter must produce.
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) observableType);
        return new LiveDataCallAdapter<>(bodyType);
    }
}
