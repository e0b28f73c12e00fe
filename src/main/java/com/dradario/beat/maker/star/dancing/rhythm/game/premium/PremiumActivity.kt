/*
 * A full-screen purchase screen that builds its dependency container from the launching intent.
 * The container extends the nearest parent container and adds the premium module; when the source
 * is onboarding, the onboarding module may override its bindings. onCreate routes clicks into the
 * PremiumView's subjects, binds that view's streams to the buttons and texts on the main thread,
 * and then calls start. Activity results go into a subject and are handed to the purchaser once
 * the PurchaseManager has published one. Every subscription goes into one CompositeDisposable,
 * which onDestroy disposes before calling pm.clearDisposables().
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseFullscreenActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.onboarding2.onboardingModule
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseSource
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseRequest
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.PublishSubject
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class PremiumActivity : BaseFullscreenActivity(), KodeinAware {

    private val parentKodein by closestKodein()
    /**
     * Because the container is lazy, intent extras are read only when a dependency is first
     * resolved, which happens after the activity has its intent.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(premiumModule)
        // Both start overloads put EXTRA_SOURCE, and getPurchaseSource's cast fails for an intent
        // launched without it.
        if (getPurchaseSource() == PurchaseSource.ONBOARDING) {
            import(onboardingModule, allowOverride = true)
        }
        bind<PremiumActivity>() with provider { this@PremiumActivity }
        bind<PurchaseRequest>() with provider {
            // At most one of these extras is set: the first start overload puts only the promo
            // name and the second only the pack name, so the other arrives as null.
            PurchaseRequest(getPurchaseSource(), intent.getStringExtra(EXTRA_PACK), intent.getStringExtra(EXTRA_PROMO_PACK))
        }
    }
    private val pm: PremiumView by instance()
    private val purchaserInitializer: PurchaseManager by kodein.instance()
    private val screenCloser: PremiumCloser by kodein.instance()
    /**
     * A PublishSubject does not replay, so only results sent after onCreate subscribes reach the
     * purchaser.
     */
    private val premiumActivityResults = PublishSubject.create<ActivityResultData>()

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)

        val ibPremiumClose = findViewById<ImageButton>(R.id.ibPremiumClose)
        val btnPremiumBuy = findViewById<Button>(R.id.btnPremiumBuy)
        val tvPremiumPolicy = findViewById<TextView>(R.id.tvPremiumPolicy)
        val tvPremiumPrice = findViewById<TextView>(R.id.tvPremiumPrice)
        // Clicks are only forwarded as Unit events, and the view decides what they do.
        ibPremiumClose.setOnClickListener { pm.closeClick.onNext(Unit) }
        btnPremiumBuy.setOnClickListener { pm.buyClick.onNext(Unit) }

        // Activity results are handed to the purchaser once it is available
        Observables.combineLatest(purchaserInitializer.purchaserSubject, premiumActivityResults)
                .subscribeNext { (purchaser, data) -> purchaser.storeResolver.handleActivityResult(data.requestCode, data.resultCode, data.data) }
                .addTo(disposables)

        // Without LinkMovementMethod, the links produced by Html.fromHtml below would show but not
        // respond to taps.
        tvPremiumPolicy.movementMethod = LinkMovementMethod()
        pm.policyUrl.observeOnMainThread()
                .subscribeNext {
                    tvPremiumPolicy.text = Html.fromHtml(getString(R.string.premium_policy, it))
                }
                .addTo(disposables)

        pm.trialProductPrice.observeOnMainThread()
                .subscribeNext {
                    tvPremiumPrice.text = getString(R.string.premium_price, it)
                }
                .addTo(disposables)

        pm.buySuccess.observeOnMainThread()
                .subscribeNext {
                    // A successful purchase closes the screen through the injected closer, not
                    // through finish().
                    screenCloser.close()
                }
                .addTo(disposables)

        pm.featureTimer.observeOnMainThread()
                .subscribeNext {
                    // The close button is only ever made visible here. Any featureTimer emission
                    // reveals it, and nothing in this class hides it again.
                    ibPremiumClose.visibility = View.VISIBLE
                }
                .addTo(disposables)

        pm.buyEnabled.observeOnMainThread()
                .subscribeNext {
                    btnPremiumBuy.isEnabled = it
                }
                .addTo(disposables)

        pm.priceVisible.observeOnMainThread()
                .subscribeNext {
                    // INVISIBLE rather than GONE keeps the price's space in the layout, so other
                    // views do not shift when it toggles.
                    tvPremiumPrice.visibility = if (it) View.VISIBLE else View.INVISIBLE
                }
                .addTo(disposables)

        pm.policyVisible.observeOnMainThread()
                .subscribeNext {
                    tvPremiumPolicy.visibility = if (it) View.VISIBLE else View.INVISIBLE
                }
                .addTo(disposables)

        // Called only after every stream above has a subscriber.
        pm.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each result is wrapped so that it can be paired with the latest purchaser in the
        // combineLatest pipeline in onCreate.
        premiumActivityResults.onNext(ActivityResultData(requestCode, resultCode, data))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing stops UI updates and purchaser hand-offs once the views are being torn down.
        disposables.dispose()
        pm.clearDisposables()
    }

    /**
     * Leaving out the super call keeps the back action from finishing the activity, so the screen
     * can be left through the close button or a successful purchase.
     */
    override fun onBackPressed() {
        // Back navigation is ignored on this screen
    }

    private fun getPurchaseSource() = intent.getSerializableExtra(EXTRA_SOURCE) as PurchaseSource

    private data class ActivityResultData(val requestCode: Int, val resultCode: Int, val data: Intent?)

    companion object {
        private const val EXTRA_SOURCE = "purchases_source"
        private const val EXTRA_PACK = "purchases_pack"
        private const val EXTRA_PROMO_PACK = "purchases_promo"

        /**
         * Starts the screen with an optional promo name, which becomes the PurchaseRequest's promo
         * argument.
         */
        fun start(context: Context, source: PurchaseSource, promoName: String? = null) {
            context.startActivity(Intent(context, PremiumActivity::class.java)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_PROMO_PACK, promoName))
        }

        /**
         * Starts the screen for a pack; only the wrapped name is passed, and it becomes the
         * PurchaseRequest's pack argument.
         */
        fun start(context: Context, source: PurchaseSource, pack: Named) {
            context.startActivity(Intent(context, PremiumActivity::class.java)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_PACK, pack.name))
        }

        class Named(@JvmField val name: String) {
            companion object {
                @JvmStatic
                val EMPTY = Named("")
            }
        }
    }
}
