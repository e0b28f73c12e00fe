/*
 * Turns one OkHttp request into an RxJava Observable of LoaderResult. deferObservable wraps
 * Observable.create in defer, so each subscription builds its own LoaderOnSubscribe and
 * LoaderRxAdapter, and with it a fresh Call, since an OkHttp Call can run only once.
 */
package com.dradario.custompromos.loader.fastnetworking.reactive;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LoaderOnSubscribe implements ObservableOnSubscribe<LoaderResult> {

    private Request mRequest;
    private OkHttpClient mClient;

    public static Observable<LoaderResult> deferObservable(final Request request, final OkHttpClient client) {
        return Observable.defer(new Callable<Observable<LoaderResult>>() {
            @Override
            public Observable<LoaderResult> call() {
                return Observable.create(new LoaderOnSubscribe(request, client));
            }
        });
    }

    LoaderOnSubscribe(Request request, OkHttpClient client) {
        mRequest = request;
        mClient = client;
    }

    @Override
    public void subscribe(ObservableEmitter<LoaderResult> emitter) {
        LoaderRxAdapter loaderRxAdapter = new LoaderRxAdapter(mRequest, mClient, emitter);
        // The adapter is registered before load starts, so disposing the subscription cancels the
        // call while execute is blocking.
        emitter.setDisposable(loaderRxAdapter);
        loaderRxAdapter.load();
    }
}
