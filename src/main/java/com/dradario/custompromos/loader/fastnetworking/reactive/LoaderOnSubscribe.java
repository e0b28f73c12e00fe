package com.dradario.custompromos.loader.fastnetworking.reactive;

import io.reactivex.p;
import io.reactivex.r;
import io.reactivex.s;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LoaderOnSubscribe implements s<LoaderResult> {

    private Request mRequest;
    private OkHttpClient mClient;

    /**
     * Each subscription builds a new LoaderOnSubscribe, and with it a new OkHttp call, since a
     * call can run only once.
     */
    public static p<LoaderResult> deferObservable(final Request request, final OkHttpClient client) {
        return p.defer(new Callable<p<LoaderResult>>() {
            @Override
            public p<LoaderResult> call() {
                return p.create(new LoaderOnSubscribe(request, client));
            }
        });
    }

    LoaderOnSubscribe(Request request, OkHttpClient client) {
        mRequest = request;
        mClient = client;
    }

    @Override
    public void subscribe(r<LoaderResult> e) {
        // The adapter is registered before load() because load() blocks on call.execute(); its
        // dispose() cancels that call.
        LoaderRxAdapter loaderRxAdapter = new LoaderRxAdapter(mRequest, mClient, e);
        e.a(loaderRxAdapter);
        loaderRxAdapter.load();
    }
}
