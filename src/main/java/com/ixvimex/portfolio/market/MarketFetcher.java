package com.ixvimex.portfolio.market;

import android.text.TextUtils;

import com.ixvimex.portfolio.exception.ResponseErrorException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.portfolio.cryptopia_tracker.R;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking HTTP GET of an exchange's REST API, run on the caller's thread.
 */
public final class MarketFetcher {

    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Fetches url and parses its body with gson into type. A non-2xx answer, an empty body or a
     * body gson cannot parse throws ResponseErrorException (the last one carrying the raw text,
     * as BaseCoinMarket.parseJson does); network failures stay IOException. A body of "null"
     * gives null.
     */
    public static <T> T fetchResponse(String url, Gson gson, Type type) throws IOException, ResponseErrorException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        try (Response response = sClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ResponseErrorException(BaseCoinMarket.getString(R.string.network_error_code_msg,
                        String.valueOf(response.code()), response.message()));
            }

            ResponseBody body = response.body();
            String strBody = (body != null) ? body.string() : null;
            if (TextUtils.isEmpty(strBody)) {
                throw new ResponseErrorException(BaseCoinMarket.getString(R.string.network_error_response_empty));
            }

            try {
                return gson.fromJson(strBody, type);
            } catch (JsonParseException e) {
                e.printStackTrace();
                throw new ResponseErrorException(strBody);
            }
        }
    }
}
