/*
 * Connects app-wide activity lifecycle events to ad managers, banner views and a content unlocker
 * resolved per activity through Kodein. The lifecycle callbacks track the started activity in a
 * weak reference and wire each created activity's AdvtManager to a shared event dispatcher and an
 * interstitial interceptor. Pack unlock requests go through a subject, are turned into unlock
 * attempts against the current activity's ContentUnlocker, and come back as results on a second
 * subject. A shared waiting-for-promo flag pauses banners while a promo is pending and resumes
 * them when it clears.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dradario.ads2.Advt
import com.dradario.ads2.AdvtManager
import com.dradario.ads2.AdvtType
import com.dradario.ads3.ContentUnlocker
import com.dradario.ads3.cache.AdRequest
import com.dradario.ads3.api.AdView
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.promo.PromoInterceptor
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.flag.NetworkStateProvider
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.promo.SubscriptionPromoHandler
import com.dradario.beat.maker.star.dancing.rhythm.game.splash.SplashActivity
import com.dradario.promo.interceptors.CompositeInterceptor
import com.dradario.custompromos.PromoConstants
import com.dradario.custompromos.compat.EmptyActivityLifecycleCallbacks
import com.dradario.custompromos.helper.ConfigHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.kodein.di.generic.instanceOrNull
import org.kodein.di.generic.on

class PromoManager(
        private val application: Application,
        private val kodein: Kodein,
        networkStateProvider: NetworkStateProvider) : AdsUnlocker {

    private val eventDispatcher: AdsEventDispatcher = AdsEventDispatcher()

    private val config: ConfigHelper by kodein.instance()
    private val compositePromoInterceptor: CompositeInterceptor by kodein.instance()

    /**
     * Every unlockPack request is emitted here; the init pipeline turns each one into an unlock
     * attempt.
     */
    private val packUnlockSubject = PublishSubject.create<Pack>()
    /**
     * Emits pack and outcome pairs; a PublishSubject does not replay, so observers see only
     * results that arrive after they subscribe.
     */
    private val packUnlockResultSubject = PublishSubject.create<Pair<Pack, Boolean>>()
    /**
     * Weak, so a finished activity is not kept alive here; it is empty before any matching
     * activity starts and after the tracked one stops.
     */
    private var currentActivity = WeakReference<Activity>(null)
    /**
     * A single thread, so the show calls submitted on activity creation run one at a time in
     * submission order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Starts false and replays its latest value to each new subscriber, so a banner subscribing
     * later still gets the current state.
     */
    private val waitingForPromo = BehaviorSubject.createDefault(false)

    private inner class PackUnlockObservable(private val pack: Pack) : Observable<Boolean>() {
        override fun subscribeActual(observer: Observer<in Boolean>) {
            // The lambda forwards the observer's waiting state to the shared flag that pauses
            // banners.
            val unlockTask = PromoWaitObserver(waitingForPromo = { waitingForPromo.onNext(it) }, observer = observer)
            observer.onSubscribe(unlockTask)

            // The unlocker is resolved in the context of the activity currently in front
            currentActivity.get()?.let { kodein.on(context = it).direct.instanceOrNull<ContentUnlocker>() }?.run {
                // Runs only when an activity is current and Kodein provides a ContentUnlocker for
                // it.
                unlockItem(pack, unlockTask)
            }
        }

    }

    private val lifecycleCallbacks = object : EmptyActivityLifecycleCallbacks() {
        // One flag subscription per started activity, disposed when that activity stops.
        private val activeSubscriptions = mutableMapOf<Activity, Disposable>()

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (!isSamePackage(activity)) return
            kodein.on(context = activity).direct.instanceOrNull<AdvtManager>()?.also {
                it.setListener(eventDispatcher)

                val interceptor = PromoInterceptor(
                        getAdvtManager = {
                            currentActivity.get()?.let { current -> kodein.on(context = current).direct.instanceOrNull<AdvtManager>() }
                        },
                        getCurrentActivity = { currentActivity.get() },
                        waitingForPromo = waitingForPromo,
                        listenersProxy = eventDispatcher,
                        networkStateProvider = networkStateProvider)

                // Each matching activity creation installs a new interceptor, replacing the
                // adapter for the interstitial type.
                config.setAdapter(PromoConstants.PromoType.Interstitial, interceptor)

                // Queued in this order: static interstitial, then video, then rewarded video.
                runAdapterTask(it, AdvtType.INTERSTITIAL_STATIC, Advt.Extras())
                runAdapterTask(it, AdvtType.INTERSTITIAL_VIDEO, Advt.Extras())
                runAdapterTask(it, AdvtType.REWARDED_VIDEO, Advt.Extras())
            }
        }

        private fun runAdapterTask(advtManager: AdvtManager, type: AdvtType, extras: Advt.Extras) {
            val task = Runnable { advtManager.show(type, extras) }
            executor.submit(task)
        }

        override fun onActivityStarted(activity: Activity) {
            if (!isSamePackage(activity)) return

            currentActivity = WeakReference<Activity>(activity)

            // Because the subject replays, the banner is paused or resumed at once to match the
            // current flag.
            val handlerDisposable = waitingForPromo.subscribe {
                kodein.on(context = activity).direct.instanceOrNull<AdView>()?.run {
                    when (it) {
                        true -> onPause()
                        false -> onResume()
                    }
                }
            }

            activeSubscriptions[activity] = handlerDisposable
        }

        override fun onActivityResumed(activity: Activity) {
            if (!isSamePackage(activity)) return
            kodein.on(context = activity).direct.instanceOrNull<AdvtManager>()?.also {
                it.attachActivity(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (!isSamePackage(activity)) return
            kodein.on(context = activity).direct.instanceOrNull<AdvtManager>()?.also {
                it.clearCallbacks()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (!isSamePackage(activity)) return

            // Removing before disposing lets a later start of the same activity store a fresh
            // subscription.
            activeSubscriptions.remove(activity)?.dispose()

            kodein.on(context = activity).direct.instanceOrNull<AdView>()?.run {
                // The banner is resumed on stop even if the flag is still true.
                onResume()
            }

            // When one activity opens another, Android starts the new one before stopping the old
            // one. Checking identity stops the old activity's stop from clearing the new
            // reference.
            if (currentActivity.get() == activity) {
                currentActivity.clear()
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (!isSamePackage(activity)) return
            kodein.on(context = activity).direct.instanceOrNull<AdvtManager>()?.run {
                pauseAll()
            }
        }

        // Only the app's own activities count, except the splash and premium screens
        private fun isSamePackage(activity: Activity): Boolean {
            val activityPackage = activity.javaClass.`package`?.name
            val appPackage = application.javaClass.`package`?.name
            // A substring test, so with app package com.app an activity in com.app.ui passes.
            val samePackage = activityPackage != null && appPackage != null && activityPackage.contains(appPackage)
            return samePackage && activity !is SplashActivity && activity !is PremiumActivity
        }
    }

    override fun observeInitialized(): Single<Unit> = TODO("not implemented")

    init {
        compositePromoInterceptor.apply {
            interceptors.add(SubscriptionPromoHandler(application, waitingForPromo))
            validateActions()
        }

        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        // switchMap drops the previous unlock attempt when a new pack arrives, so only the latest
        // request can deliver a result.
        packUnlockSubject
                .switchMap { pack -> PackUnlockObservable(pack).map { pack to it } }
                .subscribeNext {
                    packUnlockResultSubject.onNext(it)
                }
    }

    override fun showRewardedAd(reward: AdRequest): Boolean {
        // Gives false when no activity is current or no ContentUnlocker is bound for it.
        return currentActivity.get()?.let { kodein.on(context = it).direct.instanceOrNull<ContentUnlocker>() }
                ?.run { isItemUnlocked(reward) } ?: false
    }

    override fun unlockPack(pack: Pack) {
        Logger2.debug("unlockItem $this")

        // The flag is raised before the pack is emitted, so banners pause before the unlock
        // attempt starts.
        waitingForPromo.onNext(true)
        packUnlockSubject.onNext(pack)
    }

    override fun observePackUnlocked(packToObserve: Pack): Single<Boolean> {
        // Completes with the first result for an equal pack that arrives after subscription.
        // Results for other packs are skipped.
        return packUnlockResultSubject
                .filter { (pack) -> pack == packToObserve }
                .firstOrError()
                .map { it.second }
    }

    override fun reset() {
        // Only lifecycle tracking stops. The unlock pipeline and the executor keep running.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }
}
