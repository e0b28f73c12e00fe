/*
 * Shows each text the presenter's relay emits in a TextView, makes the view visible and replays an
 * inflated animator set on it, then hides the view when the animation ends. Everything is wired in
 * the init block, so the subscription is live as soon as the binder is constructed. Its disposable
 * is collected in a local CompositeDisposable.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.widget.TextView
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.setVisible
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.module.R
import io.reactivex.disposables.CompositeDisposable

internal class CountdownBinder(pm: CountdownTextPresenter, view: TextView) {

    val animator: AnimatorSet

    private val disposables = CompositeDisposable()

    init {
        val context = view.context
        animator = AnimatorInflater.loadAnimator(context, R.animator.countdown) as AnimatorSet
        // Setting duration on an AnimatorSet applies it to every child animation, which replaces
        // the durations given in the animator XML.
        animator.duration = context.resources.getInteger(R.integer.countdown_duration).toLong()

        pm.textRelay.observeOnMainThread().subscribeNext { text ->
            view.text = text

            view.setVisible(true)

            // Animator.getListeners returns null when no listener has been added, which is the
            // case on the first emission. Clearing drops the previous emission's hide listener, so
            // only one is ever attached.
            if (animator.listeners != null) {
                animator.listeners.clear()
            }
            // Cancelling a running animation calls onAnimationEnd on its listeners. Because the
            // listeners were cleared first, the old hide listener cannot hide the text that was
            // just shown.
            animator.cancel()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.setVisible(false)
                }
            })

            animator.setTarget(view)
            animator.start()
        }.addTo(disposables)
    }

}
