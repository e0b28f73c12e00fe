/*
 * Runs one blocking OkHttp call and turns its outcome into emitter signals. Codes of 400 and
 * above, and non-2xx codes other than 304, become a LoaderError carrying the body text and code; a
 * 200 emits headers and body; 304 and other 2xx codes emit a result with null headers and body.
 * Each emitted result is followed by onComplete, and the adapter doubles as the subscription's
 * Disposable by cancelling the call.
 */
package com.dradario.custompromos.loader.fastnetworking.reactive;

import okio.Okio;

import android.util.Log;

import com.dradario.custompromos.loader.LoaderError;
import com.dradario.custompromos.utils.OkHttpHeadersUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The inherited boolean is a run-once flag set by load.
 */
public final class LoaderRxAdapter extends AtomicBoolean implements Disposable {

    private final Call call;
    private final ObservableEmitter<? super LoaderResult> emitter;

    LoaderRxAdapter(Request request, OkHttpClient client, ObservableEmitter<LoaderResult> emitter) {
        this.call = client.newCall(request);
        this.emitter = emitter;
    }

    private Throwable createError(final Response response) {
        String message = "Undefined error";
        try {
            // If reading the body fails, the message stays "Undefined error".
            message = Okio.buffer(response.body().source()).readUtf8();
        } catch (IOException e) {
        }
        closeResponse(response);
        return new LoaderError(message, response.code());
    }

    private void closeResponse(final Response response) {
        if (response == null || response.body() == null || response.body().source() == null) return;
        try {
            response.body().source().close();
        } catch (Exception ex) {
            //don't care
        }
    }

    public void load() {
        // A second load on the same adapter returns at once, as the call can execute only once.
        if (!compareAndSet(false, true)) return;
        Response response = null;
        try {
            response = call.execute();
            final int code = response.code();
            // Any code of 400 or more is turned into a LoaderError before the success check.
            if (code >= 400) {
                if (!emitter.isDisposed()) {
                    emitter.onError(createError(response));
                }
                return;
            }
            // 304 passes here although isSuccessful is false, because it means the server's copy
            // matches the sent ETag.
            if (!response.isSuccessful() && code != 304) {
                if (!emitter.isDisposed()) {
                    emitter.onError(createError(response));
                }
                return;
            }
            if (!emitter.isDisposed()) {
                if (code == 200) {
                    Map<String, String> headers = OkHttpHeadersUtils.transformToMap(response.headers());
                    final String responseContent = response.body().string();
                    LoaderResult result = new LoaderResult(code, headers, responseContent);
                    emitter.onNext(result);
                } else {
                    emitter.onNext(new LoaderResult(code, null, null));
                }
                emitter.onComplete();
            }
        } catch (Exception e) {
            log("exception in handling of response  : " + e);
            closeResponse(response);
            // Fatal errors are rethrown; other exceptions go to onError if the subscriber is still
            // there.
            Exceptions.throwIfFatal(e);
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    private void log(String string) {
        Log.d("LoaderRxAdapter", string);
    }

    @Override
    public void dispose() {
        log("unsubscribe");
        call.cancel();
    }

    @Override
    public boolean isDisposed() {
        // Disposal is tracked by the call's cancelled state, so dispose and isDisposed stay in
        // step.
        return call.isCanceled();
    }
}
