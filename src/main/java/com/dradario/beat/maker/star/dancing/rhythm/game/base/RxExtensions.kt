/*
 * Shortens RxJava setup. observeOnMainThread moves downstream delivery to the Android main thread.
 * The subscribe helpers pair a success callback with handleError, so every failure is logged
 * through Logger2. addTo registers a subscription in a CompositeDisposable and returns it, so it
 * is disposed together with the others and call chains stay fluent.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.base

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

fun <T> Observable<T>.observeOnMainThread(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Flowable<T>.observeOnMainThread(): Flowable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.observeOnMainThread(): Single<T> = observeOn(AndroidSchedulers.mainThread())

fun Completable.subscribeOnSuccess(onSuccess: () -> Unit): Disposable = subscribe(Action { onSuccess() }, ::handleError)

/**
 * If the Maybe completes empty, nothing is called here; only a value reaches onNext.
 */
fun <T> Maybe<T>.subscribeNext(onNext: (T) -> Unit): Disposable = subscribe(Consumer<T> { onNext(it) }, ::handleError)

fun <T> Observable<T>.subscribeNext(onNext: (T) -> Unit): Disposable = subscribe(Consumer<T> { onNext(it) }, ::handleError)

fun <T> Flowable<T>.subscribeNext(onNext: (T) -> Unit): Disposable = subscribe(Consumer<T> { onNext(it) }, ::handleError)

fun <T> Single<T>.subscribeNext(onNext: (T) -> Unit): Disposable = subscribe(Consumer<T> { onNext(it) }, ::handleError)

fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
    compositeDisposable.add(this)
    return this
}

/**
 * Logged under the "RxExtensions" tag; at SILENT level it goes to Logger2's errorHandler instead.
 */
fun handleError(e: Throwable) = Logger2.error("RxExtensions", "Some error", e)
