/*
 * Picks the real unlocker asynchronously: when the premium check emits, premium users get a
 * StubAdsUnlocker and others a PromoManager, and every call is delegated to it. Wait for
 * observeInitialized first, since before that the lateinit delegate is unset and any call throws
 * UninitializedPropertyAccessException.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import android.app.Application
import com.dradario.ads3.cache.AdRequest
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag.NetworkStateProvider
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PremiumSubscriptionChecker
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.Kodein

class AdsUnlockerImpl(
    checkPremiumUseCase: PremiumSubscriptionChecker,
    private val app: Application,
    private val kodein: Kodein,
    private val networkStateProvider: NetworkStateProvider
) : AdsUnlocker {

    private val initializedSubject: BehaviorSubject<Unit> = BehaviorSubject.create()

    private lateinit var adsUnlockerImpl: AdsUnlocker

    init {
        // Premium users get a stub that shows no ads
        checkPremiumUseCase.isPremiumSubscribed(Unit)
            .subscribeNext {
                // A later emission reassigns the delegate and signals again; for example, a
                // subscription bought after startup switches to the stub.
                adsUnlockerImpl = if (it) StubAdsUnlocker() else PromoManager(app, kodein, networkStateProvider)
                initializedSubject.onNext(Unit)
            }
    }

    override fun observeInitialized(): Single<Unit> {
        // BehaviorSubject replays its latest value, so a caller subscribing after initialization
        // still gets a result at once.
        return initializedSubject.firstOrError()
    }

    override fun showRewardedAd(reward: AdRequest): Boolean {
        return adsUnlockerImpl.showRewardedAd(reward)
    }

    override fun unlockPack(pack: Pack) {
        return adsUnlockerImpl.unlockPack(pack)
    }

    override fun observePackUnlocked(packToObserve: Pack): Single<Boolean> {
        return adsUnlockerImpl.observePackUnlocked(packToObserve)
    }

    override fun reset() {
        adsUnlockerImpl.reset()
        // The stub replaces the delegate that was just reset, so later calls don't reach it.
        adsUnlockerImpl = StubAdsUnlocker()
    }

}
