/*
 * Builds the pack list for one category and turns taps into outcomes. Repository packs land in
 * packsSubject, which combineLatest joins with premium status and the playing preview to make
 * packViewItems. Locked-pack taps read that same subject. Row taps pass through analytics and
 * ClickResultMapper into clickResults, and preview taps go to PreviewClickHandler; nothing flows
 * until onCreate runs.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import com.dradario.beat.maker.star.dancing.rhythm.game.ads.UnlockPackWithVideoUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsUnlockerWrapper
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PremiumSubscriptionChecker
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.PreviewPresenter
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class PackListController(
    private val observePacksUseCase: PacksRepositoryHolder,
    internal val unlockPackWithVideo: UnlockPackWithVideoUseCase,
    internal val checkPremiumUseCase: PremiumSubscriptionChecker,
    internal val previewFacade: PreviewPresenter,
    private val categoryName: String,
    private val getPackLockStatus: AdsUnlockerWrapper,
    internal val packsAnalytics: PackAnalytics
) : BaseRxController() {

    /**
     * Each emission rechecks premium status and, as a combineLatest source, also recomputes the
     * list; no items appear until it fires once.
     */
    internal val premiumStatusTrigger = PublishSubject.create<Unit>()

    /**
     * Holds the latest list, so firstOrError in ClickResultMapper gets it at once.
     */
    internal val packsSubject = BehaviorSubject.create<List<Pack>>()

    /**
     * switchMapSingle drops a check still running when a new trigger arrives; distinctUntilChanged
     * passes only real status changes.
     */
    private val premiumStatusChanged = premiumStatusTrigger.switchMapSingle { checkPremiumUseCase.isPremiumSubscribed(Unit) }.distinctUntilChanged()

    private val currentPlaying = previewFacade.observeCurrentPlayingPreviewUseCase.previewPlayer.observeCurrentPlaying()

    val packViewItems: Observable<List<PackViewItem>> =
        Observables.combineLatest(premiumStatusTrigger, premiumStatusChanged, packsSubject, currentPlaying) { _, premiumStatus, packs: List<Pack>, playing ->

            if (premiumStatus) {
                packs.map { PackViewItem(it, LockType.UNLOCKED, it.previewUrl == playing) }
            } else {
                // Without premium, a pack for which showRewardedAd returns true is shown unlocked;
                // otherwise its own adsLock is kept.
                packs.map { pack -> PackViewItem(pack, if (getPackLockStatus.adsUnlocker.showRewardedAd(pack)) LockType.UNLOCKED else pack.adsLock, pack.previewUrl == playing) }
            }
        }

    val itemClicks = PublishSubject.create<PackViewItem>()

    val previewClicks = PublishSubject.create<PackViewItem>()

    val clickResults = PublishSubject.create<PackClickResult>()

    /**
     * The category's packs feed the list, row taps become click results, and preview taps play or
     * stop the preview.
     */
    override fun onCreate() {
        subscribe(observePacksUseCase.packsRepository.getContentItems(categoryName).filter(NotEmptyFilter), PacksSubscriber(this))
        // flatMapSingle lets the checks overlap, so results can arrive in a different order than
        // the taps.
        subscribe(itemClicks.doOnNext(PackSelectConsumer(this)).flatMapSingle(ClickResultMapper(this)), ClickResultSubscriber(this))
        subscribe(previewClicks, PreviewClickHandler(this))
    }

    sealed class PackClickResult {

        class PackOpened(val samplepack: String) : PackClickResult()

        class PackPurchaseRequired(val samplepack: String) : PackClickResult()

        class PackLocked : PackClickResult()

    }

}
