/*
 * Gives presentation models lifecycle hooks and subscribe helpers, and registers every
 * subscription in one CompositeDisposable.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.base

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Base of the presentation models: every subscription made through it goes into disposables, and
 * is dropped by clearDisposables (also called as stop and clear).
 */
abstract class BaseRxController {

    val disposables = CompositeDisposable()

    open fun onCreate() {}

    open fun onStart() {}

    open fun start() {}

    fun stop() = clearDisposables()

    fun clear() = clearDisposables()

    /**
     * clear disposes the held subscriptions but keeps the container usable, so the same controller
     * can subscribe again after stop. It is open, so subclasses can add teardown.
     */
    open fun clearDisposables() = disposables.clear()

    fun <T> subscribe(source: Observable<T>, onNext: (T) -> Unit) {
        source.subscribeNext(onNext).addTo(disposables)
    }

    fun <T> subscribe(source: Flowable<T>, onNext: (T) -> Unit) {
        source.subscribeNext(onNext).addTo(disposables)
    }

    fun <T> subscribe(source: Single<T>, onSuccess: (T) -> Unit) {
        source.subscribeNext(onSuccess).addTo(disposables)
    }

    fun subscribe(source: Completable, onComplete: () -> Unit, onError: (Throwable) -> Unit) {
        // The explicit Action and Consumer wrappers pick the subscribe overload that takes an
        // error handler, so a Completable error goes to onError.
        source.subscribe(Action { onComplete() }, Consumer<Throwable> { onError(it) }).addTo(disposables)
    }

    /**
     * subscribeTo and subscribeOnSuccess are aliases that pick the Flowable and Single overloads
     * by name.
     */
    fun <T> subscribeTo(source: Flowable<T>, consumer: (T) -> Unit) = subscribe(source, consumer)

    fun <T> subscribeOnSuccess(source: Single<T>, consumer: (T) -> Unit) = subscribe(source, consumer)
}
