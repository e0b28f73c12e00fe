/*
 * Splash screen that builds its own Kodein container from the nearest parent plus the splash
 * module, then navigates based on a presenter's streams. While started, it listens to three
 * presenter streams on the main thread. A dashboard event opens the main screen after at least one
 * second. An onboarding event opens the premium screen with the onboarding source. Errors show a
 * message and a retry button, and retry hides them and restarts the presenter. Subscriptions are
 * made before pm.start() and cleared in onStop along with pm.stop().
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.splash

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.dradario.beat.maker.star.dancing.rhythm.game.MainActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseFullscreenActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.setVisible
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseManager
import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PurchaseSource
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.getErrorMessage
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.PremiumActivity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.zipWith
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.direct
import org.kodein.di.generic.instance
import java.util.concurrent.TimeUnit

internal class SplashActivity : BaseFullscreenActivity(), KodeinAware {
    /**
     * Lazy because parentKodein is declared after this property, so building it eagerly would read
     * that delegate before it is set up.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(SplashModuleHolder.module)
    }

    private val parentKodein by closestKodein()

    private val pm: SplashPresenter by instance()

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // The instance is resolved here but not used
        kodein.direct.instance<PurchaseManager>()

        findViewById<Button>(R.id.btnSplashRetry).setOnClickListener {
            findViewById<Button>(R.id.btnSplashRetry).setVisible(false)
            findViewById<TextView>(R.id.tvSplashErrorMessage).setVisible(false)
            pm.stop()
            pm.start()
        }
    }

    override fun onStart() {
        super.onStart()

        // zipWith pairs the first dashboard event with the single timer tick, so navigation waits
        // for whichever comes later; once the timer completes, later dashboard events get no
        // partner and open nothing.
        pm.dashboardOpened
            .zipWith(Observable.timer(1, TimeUnit.SECONDS))
            .observeOnMainThread()
            .subscribeNext { MainActivity.start(this) }
            .addTo(disposables)
        pm.onboardingOpened
            .observeOnMainThread()
            .subscribeNext { PremiumActivity.start(this, PurchaseSource.ONBOARDING) }
            .addTo(disposables)
        pm.errors
            .observeOnMainThread()
            .subscribeNext {
                findViewById<TextView>(R.id.tvSplashErrorMessage).text = getString(getErrorMessage(it))
                findViewById<TextView>(R.id.tvSplashErrorMessage).setVisible(true)
                findViewById<Button>(R.id.btnSplashRetry).setVisible(true)
            }
            .addTo(disposables)
        pm.start()
    }

    override fun onStop() {
        super.onStop()

        // clear rather than dispose, so the same container can take new subscriptions on the next
        // onStart.
        disposables.clear()
        pm.stop()
    }
}
