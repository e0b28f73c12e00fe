/*
 * Decides when the splash screen can leave and which screen comes next. start wires three streams:
 * cached packs plus ads initialization, then the pack-loading result combined with those same two
 * signals, then config initialization, which triggers a pack refresh. The first two streams both
 * call routeToNextScreen, which asks the onboarding use case where to go. Navigation choices and
 * errors reach views through subjects.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.splash

import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsInitWaiter
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController
import com.dradario.beat.maker.star.dancing.rhythm.game.onboarding.ShouldShowOnboardingUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean

internal class SplashPresenter(
    private val loadConfigUseCase: InitializeWaiter,
    private val startPacksLoadingUseCase: StartPacksLoadingUseCase,
    private val observePacksLoadingResult: PacksLoader,
    private val hasCachedPacksUseCase: PacksAvailabilityChecker,
    private val observeAdsUnlockerInitialized: AdsInitWaiter,
    private val shouldShowOnboardingUseCase: ShouldShowOnboardingUseCase
) : BaseRxController() {

    /**
     * Both navigation streams read from this one subject, so each emission reaches exactly one of
     * them by its enum value.
     */
    private val openNextScreenSubject = PublishSubject.create<NextScreen>()
    val dashboardOpened: Observable<Unit> = openNextScreenSubject
        .filter { it == NextScreen.DASHBOARD }
        .map { Unit }
    val onboardingOpened: Observable<Unit> = openNextScreenSubject
        .filter { it == NextScreen.ONBOARDING }
        .map { Unit }

    private val errorSubject = PublishSubject.create<Throwable>()
    val errors: Observable<Throwable> = errorSubject

    /**
     * Both streams below can route, and the pack list re-emits, so each start routes once only.
     */
    private val routed = AtomicBoolean()

    override fun start() {
        // Reset here so that a repeated start can route again.
        routed.set(false)
        // combineLatest emits only after both sources have emitted, so cached packs alone do not
        // route until ads are initialized.
        val packsAndAdsInitialized = Flowables.combineLatest(
            hasCachedPacksUseCase.observeHasPacks(Unit),
            observeAdsUnlockerInitialized.waitForInitialization(Unit)
        ) { hasPacks, _ ->
            hasPacks
        }
            .filter { it }

        subscribe(packsAndAdsInitialized) {
            if (it) routeToNextScreen()
        }

        // Emits (loading result, cached packs available, ads initialized)
        val packsLoadingStates = Observables.combineLatest(
            observePacksLoadingResult.loadPacks(Unit),
            hasCachedPacksUseCase.observeHasPacks(Unit).toObservable(),
            observeAdsUnlockerInitialized.waitForInitialization(Unit).toObservable()
        )

        // Only the first two Triple items are read, and the ads flag only gates emission. For
        // example, a Failure with cache true does nothing and leaves routing to the cached-packs
        // stream, while any non-Failure result routes.
        subscribe(packsLoadingStates) { (result, cacheAvailable) ->
            when (result) {
                is ContentRepository.Result.Failure -> {
                    if (!cacheAvailable) {
                        errorSubject.onNext(result.throwable)
                    }
                }
                else -> routeToNextScreen()
            }
        }

        // Packs are refreshed only after config initialization succeeds, and its error goes to the
        // same error stream.
        subscribe(loadConfigUseCase.awaitInitialization(Unit), {
            startPacksLoadingUseCase.packsRepository.refresh()
        }, {
            errorSubject.onNext(it)
        })
    }

    private fun routeToNextScreen() {
        // compareAndSet checks and sets the flag in one atomic step, so concurrent emissions
        // cannot both get past it.
        if (!routed.compareAndSet(false, true)) return
        val getOnboardingAvailableFeature = shouldShowOnboardingUseCase.execute(Unit)

        subscribe(getOnboardingAvailableFeature) {
            openNextScreenSubject.onNext(if (it) NextScreen.ONBOARDING else NextScreen.DASHBOARD)
        }
    }

    enum class NextScreen {
        DASHBOARD, ONBOARDING
    }
}
