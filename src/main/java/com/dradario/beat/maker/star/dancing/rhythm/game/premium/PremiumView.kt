/*
 * Contract between the premium screen and its presenter: the screen pushes clicks into the two
 * Observers and renders the Observables, which PremiumPresenter feeds once start runs.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import io.reactivex.Observable
import io.reactivex.Observer

interface PremiumView {

    val buyClick: Observer<Unit>

    val closeClick: Observer<Unit>

    val policyUrl: Observable<String>

    val trialProductPrice: Observable<String>

    val featureTimer: Observable<Unit>

    val buyEnabled: Observable<Boolean>

    val buySuccess: Observable<Unit>

    val priceVisible: Observable<Boolean>

    val policyVisible: Observable<Boolean>

    fun clearDisposables()

    fun start()

}
