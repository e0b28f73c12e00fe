/*
 * Builds a Kodein dependency module that wires the app's ad stack. Per activity, it provides an
 * AdvtManager that configures and initializes the MoPub SDK with mediation networks and registers
 * three preloading ads (static interstitial, video interstitial and rewarded video), plus a
 * loading overlay, a show state and a ContentUnlocker built on a MoPub rewarded source. The
 * unlocker and use-case bindings at the bottom are then resolved from those. The activity-scoped
 * bindings cast the Kodein context to Activity, so they must be resolved from an activity context
 * or the cast throws.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.ads

import android.app.Activity
import android.content.Context
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.network.NetworkStateModule
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.purchasesModule
import com.dradario.ads2.AdvtManager
import com.dradario.ads2.AdvtType
import com.dradario.rewardedvideo.AppLovinRewardedVideoTarget
import com.dradario.network.facebook.FacebookRewardedVideoNetwork
import com.dradario.network.ironsource.IronSourceRewardedVideoNetwork
import com.dradario.mopub.MopubSdk
import com.dradario.mopub.ads.MoPubInterstitialAd
import com.dradario.mopub.ads.MoPubRewardedVideoAd
import com.dradario.mytarget.MyTargetPrivacyAdapter
import com.dradario.ads.GooglePlayServicesRewardedVideoNetwork
import com.dradario.ads.unity.UnityNetworkAdapter
import com.dradario.ads.mopub.MopubRewardedSource
import com.dradario.ads3.ContentUnlocker
import com.dradario.ads3.LoadingOverlay
import com.dradario.ads3.Logger
import com.dradario.ads3.ShowState
import com.dradario.ads3.api.AdView
import java.lang.ref.WeakReference
import org.kodein.di.Kodein
import org.kodein.di.android.AndroidComponentsWeakScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**
 * The Ads module
 */
class AdsModule {

    companion object {
        /**
         * The network-state and purchases modules are imported first so their bindings can satisfy
         * the instance() lookups made below.
         */
        private val module = Kodein.Module("AdsModule") {

            import(NetworkStateModule.getModule())
            import(purchasesModule)

            // Scoped singleton: one AdvtManager is kept per Android component, and the scope holds
            // that component weakly.
            bind<AdvtManager>() with scoped(AndroidComponentsWeakScope).singleton {
                val activity = context as Activity

                AdvtManager().apply {
                    val adUnitId = activity.getString(R.string.mopub_rewarded_id)
                    // only the first setup of the SDK takes effect
                    if (!MopubSdk.isInitialized) {
                        // The activity is wrapped in a WeakReference so the process-wide SDK
                        // object does not keep a destroyed activity alive.
                        MopubSdk.contextRef = WeakReference<Context>(activity)
                        MopubSdk.adUnitId = adUnitId
                    }
                    // The adapters are added on every new activity scope, not only the first, and
                    // always before initializeSdk runs.
                    MopubSdk
                            .addNetwork(IronSourceRewardedVideoNetwork)
                            .addNetwork(FacebookRewardedVideoNetwork)
                            .addNetwork(GooglePlayServicesRewardedVideoNetwork)
                            .addNetwork(UnityNetworkAdapter)
                            .addNetwork(AppLovinRewardedVideoTarget)
                            .addNetwork(MyTargetPrivacyAdapter)
                    // The consent callback is installed only on first setup, and before
                    // initializeSdk, so it is in place when initialization reports back.
                    if (!MopubSdk.isInitialized) {
                        MopubSdk.initCallback = { MopubSdk.showConsentDialog() }
                    }

                    MopubSdk.initializeSdk()

                    // Each ad comes from a helper below that has already started loading it; its
                    // type is enabled right after it is added.
                    addAdvt(createStaticInterstitial(activity))
                    enable(AdvtType.INTERSTITIAL_STATIC)
                    addAdvt(createVideoInterstitial(activity))
                    enable(AdvtType.INTERSTITIAL_VIDEO)
                    addAdvt(createRewardedVideo(activity))
                    enable(AdvtType.REWARDED_VIDEO)

                    setDebug(false)
                }
            }

            bind<AdView>() with scoped(AndroidComponentsWeakScope).singleton {
                LoadingOverlay(context as Activity)
            }

            bind<ShowState>() with scoped(AndroidComponentsWeakScope).singleton {
                ShowState()
            }

            // The unlocker gives up after 10 seconds, and Logger.disable() runs each time a new
            // activity builds one.
            bind<ContentUnlocker>() with scoped(AndroidComponentsWeakScope).singleton {
                val source = MopubRewardedSource(context as Activity, instance())
                val builder = ContentUnlocker.UnlockerBuilder((context as Activity).application, source, instance())
                builder.adView = instance()
                Logger.disable()
                builder.timeoutSeconds = 10f
                builder.build()
            }

            // Unlike the scoped bindings above, this has no scope, so one instance is shared by
            // every caller of this container.
            bind<AdsUnlocker>() with singleton {
                AdsUnlockerImpl(instance(), instance(), instance(), instance())
            }

            // Provider bindings create a fresh instance on every request.
            bind<UnlockPackWithVideoUseCase>() with provider { UnlockPackWithVideoUseCase(instance()) }
            bind<AdsInitWaiter>() with provider { AdsInitWaiter(instance()) }
            bind<AdsUnlockerHolder>() with provider { AdsUnlockerHolder(instance()) }
            bind<AdsUnlockerWrapper>() with provider { AdsUnlockerWrapper(instance()) }
        }

        @JvmStatic
        fun getModule() = module

        /**
         * The ad unit id comes from string resources, and load() starts fetching as soon as the ad
         * is created.
         */
        private fun createStaticInterstitial(activity: Activity) =
                MoPubInterstitialAd(activity, AdvtType.INTERSTITIAL_STATIC).apply {
                    initInterstitial(activity.getString(R.string.mopub_static_interstitial_id))
                    load()
                }

        private fun createVideoInterstitial(activity: Activity) =
                MoPubInterstitialAd(activity, AdvtType.INTERSTITIAL_VIDEO).apply {
                    initInterstitial(activity.getString(R.string.mopub_video_interstitial_id))
                    load()
                }

        /**
         * This reuses the same rewarded unit id that was given to the SDK setup above.
         */
        private fun createRewardedVideo(activity: Activity) = MoPubRewardedVideoAd(activity).apply {
            setAdUnitId(activity.getString(R.string.mopub_rewarded_id))
            load()
        }

    }
}
