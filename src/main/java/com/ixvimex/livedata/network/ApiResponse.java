package com.ixvimex.livedata.network;

import android.support.annotation.Nullable;

import java.io.IOException;

import retrofit2.Response;

/**
 * Outcome of one Retrofit call: the body of a 2xx answer, or an error message taken from the
 * error body (falling back to the HTTP message) or from the failure that stopped the call.
 */
public class ApiResponse<T> {
    private final boolean mSuccessful;
    @Nullable
    public final T body;
    @Nullable
    public final String errorMessage;

    public ApiResponse(Throwable error) {
        mSuccessful = false;
        body = null;
        errorMessage = error.getMessage();
    }

    public ApiResponse(Response<T> response) {
        mSuccessful = response.isSuccessful();
        if (mSuccessful) {
            body = response.body();
            errorMessage = null;
        } else {
            String message = null;
            if (response.errorBody() != null) {
                try {
                    message = response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (message == null || message.trim().length() == 0) {
                message = response.message();
            }
            body = null;
            errorMessage = message;
        }
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }
}
