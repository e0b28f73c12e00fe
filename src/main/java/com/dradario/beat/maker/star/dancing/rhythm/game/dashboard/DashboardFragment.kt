/*
 * Shows a dashboard screen with category tabs over a pager, a promotional pager banner and
 * connectivity error toasts. The fragment builds its own DI container, extending the nearest
 * parent container with the dashboard module, and resolves the view model and use cases from it
 * lazily. onCreate calls the view model's attach methods, and onCreateView subscribes to
 * categories, refreshes and banner config. Every subscription goes into one CompositeDisposable
 * that is cleared in onDestroyView. The other lifecycle callbacks toggle rewarded-video readiness,
 * send stop-preview requests and start the view model.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.dradario.ads3.ShowState
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.crosspromo.OpenCrossPromoUseCase
import com.dradario.pagerbanner.GetPagerBannerFeatureUseCase
import com.dradario.pagerbanner.PagerBannerAdapter
import com.dradario.pagerbanner.PagerBannerFeature
import com.dradario.pagerbanner.PagerBannerView
import io.reactivex.disposables.CompositeDisposable
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.support.closestKodein
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.kodein.di.generic.on

class DashboardFragment : Fragment(), KodeinAware {

    private val parentKodein by closestKodein()
    /**
     * Kodein.lazy builds the container on first access, so the parent container is looked up only
     * when an injected property is first read, such as dashboardPM in onCreate.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(DashboardModuleHolder.module)
    }

    /**
     * The module binds DashboardViewModel as a singleton of this container, so each fragment
     * instance gets its own view model.
     */
    private val dashboardPM: DashboardViewModel by instance()
    private val getPagerBannerFeatureUseCase: GetPagerBannerFeatureUseCase by instance()
    private val openCrossPromoUseCase: OpenCrossPromoUseCase by instance()
    /**
     * This tagged flag comes from the parent container and is passed to every PagerBannerAdapter
     * this fragment builds.
     */
    private val isTablet: Boolean by instance("is_tablet")

    /**
     * Holds the view subscriptions and the banner's scroll disposable, so all of them end together
     * in onDestroyView.
     */
    private var disposables = CompositeDisposable()
    private lateinit var rewardedVideoShowState: ShowState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These run once per fragment creation, before onCreateView subscribes to the view model's
        // streams.
        dashboardPM.attachCategories()
        dashboardPM.attachConfigError()
        dashboardPM.attachStopPreviewRequest()
        // The show state is bound per activity, so it is resolved in the activity's context
        rewardedVideoShowState = kodein.on(context = activity as Activity).direct.instance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_dashboard, container, false)
        with(root) {
            val tlDashboard = findViewById<TabLayout>(R.id.tlDashboard)
            val vpDashboard = findViewById<ViewPager>(R.id.vpDashboard)
            tlDashboard.setupWithViewPager(
                vpDashboard
            )

            // Each categories emission replaces the pager adapter with a new one built over that
            // list.
            dashboardPM.categories
                .observeOnMainThread()
                .subscribeNext {
                    // childFragmentManager nests the page fragments inside this fragment rather
                    // than in the activity.
                    vpDashboard.adapter =
                            DashboardPagerAdapter(it, childFragmentManager)
                }
                .addTo(disposables)
            // The emitted value is ignored, and every refreshes event shows the same long
            // connectivity toast.
            dashboardPM.refreshes
                .observeOnMainThread()
                .subscribeNext {
                    Toast.makeText(
                        activity, R.string.error_dialog_check_internet_connection, Toast.LENGTH_LONG
                    ).show()
                }
                .addTo(disposables)
            // Each emitted config builds a banner through showPagerBanner, with the inflated root
            // passed in as `this`.
            getPagerBannerFeatureUseCase
                .execute(Unit)
                .subscribeNext { showPagerBanner(this, it) }
                .addTo(disposables)
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        // Ready is set before dispatchPending so pending shows can run now. onStop clears it again
        // before its superclass call.
        rewardedVideoShowState.ready = true
        rewardedVideoShowState.dispatchPending()
    }

    override fun onStop() {
        // Readiness is cleared before the superclass call, so no show is dispatched while the
        // fragment stops.
        rewardedVideoShowState.ready = false
        super.onStop()
    }

    override fun onPause() {
        // A stop-preview request is sent on every pause, before the superclass handles the pause.
        dashboardPM.stopPreviewRequests.onNext(Unit)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes the subscriptions but leaves the container usable, so a later
        // onCreateView can add new ones.
        disposables.clear()
    }

    private fun showPagerBanner(root: View, config: PagerBannerFeature) {
        val adapter = PagerBannerAdapter(config.pages, isTablet)
        val pager: PagerBannerView = PagerBannerView(root.context).apply {
            val height = resources.getDimensionPixelSize(R.dimen.pager_banner_height)
            val param = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            layoutParams = param
            autoscrollingInterval = config.autoscrollInterval.toLong()
            indicatorColor = config.pageIndicatorColor
            setAdapter(adapter)
        }
        // Index 0 places the banner above the app bar's existing children, such as the tab layout.
        root.findViewById<AppBarLayout>(R.id.ablDashboard).addView(
            pager, 0
        )
        // Adding the banner's scroll disposable means its autoscroll subscription ends along with
        // the view in onDestroyView.
        disposables.add(pager.scrollDisposable)
        adapter.clicks
            .subscribeNext {
                // Each clicked item from the adapter is passed directly to the cross-promo use
                // case.
                openCrossPromoUseCase.execute(it)
            }
            .addTo(disposables)
    }

    override fun onResume() {
        super.onResume()
        // start() runs on every resume, not just the first one.
        dashboardPM.start()
    }

}
