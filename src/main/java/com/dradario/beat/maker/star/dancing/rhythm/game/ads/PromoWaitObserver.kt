/*
 * Connects an ad unlock callback to an RxJava observer. onSuccess and onFailure each clear the
 * waiting flag and, unless disposed, emit true or false. dispose clears the flag once and then
 * completes the observer.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import android.os.Handler
import android.os.Looper
import com.dradario.ads3.api.UnlockTask
import io.reactivex.disposables.Disposable
import io.reactivex.Observer
import java.util.concurrent.atomic.AtomicBoolean

class PromoWaitObserver(private val waitingForPromo: (Boolean) -> Unit,
                        private val observer: Observer<in Boolean>) : UnlockTask(), Disposable {

    /**
     * Guards dispose so its body runs at most once, even when several threads call it.
     */
    private val disposed = AtomicBoolean()

    override fun isDisposed(): Boolean {
        return disposed.get()
    }

    override fun dispose() {
        if (disposed.compareAndSet(false, true)) {
            waitingForPromo(false)
            // completeObserver always reaches the observer on the main thread. Off that thread it is
            // posted there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                completeObserver()
            } else {
                Handler(Looper.getMainLooper()).post { completeObserver() }
            }
        }
    }


    override fun onSuccess() {
        waitingForPromo(false)
        // After dispose, the waiting flag is still cleared, but results stop reaching the
        // observer.
        if (isDisposed.not()) {
            observer.onNext(true)
        }
    }

    override fun onFailure() {
        waitingForPromo(false)
        if (isDisposed.not()) {
            observer.onNext(false)
        }
    }

    private fun completeObserver() {
        observer.onComplete()
    }
}
