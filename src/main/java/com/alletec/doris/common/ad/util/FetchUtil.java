package com.alletec.doris.common.ad.util;

import androidx.annotation.NonNull;

import java.io.IOException;

import io.reactivex.rxjava3.core.Single;
import okhttp3.Call;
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
     * error or a non-successful HTTP status fails it. Disposing cancels the call, and nothing is
     * delivered after that.
     */
    @NonNull
    public static Single<byte[]> fetch(@NonNull String url) {
        return Single.create(emitter -> {
            Call call = CLIENT.newCall(new Request.Builder().url(url).build());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                emitter.onSuccess(response.body().bytes());
            } catch (IOException e) {
                emitter.tryOnError(e);
            }
        });
    }

    private FetchUtil() {
    }
}
