package com.alletec.doris.common.ad.util;

import androidx.annotation.NonNull;

import java.io.IOException;

import io.reactivex.rxjava3.core.Single;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP GET for ad beacons and ad icons.
 */
public final class FetchUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * A cold source: each subscription makes one GET and emits the response body. A transport
     * error or a non-successful HTTP status fails it.
     */
    @NonNull
    public static Single<byte[]> fetch(@NonNull String url) {
        return Single.fromCallable(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                return response.body().bytes();
            }
        });
    }

    private FetchUtil() {
    }
}
