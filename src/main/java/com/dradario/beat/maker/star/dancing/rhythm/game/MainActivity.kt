/*
 * Hosts the game's three bottom tabs and its exit-promotion dialog. openTab keys fragments by the
 * tags dashboard, more and moreApps, hides the current one, shows or adds the next and reports the
 * switch to ScreenTracker. A back press only signals the exit view model, whose exitDataSubject
 * emissions showExitDialog turns into a promo dialog, and onDestroy releases the subscriptions and
 * the preview player.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dradario.analytics.Analyst
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseFullscreenActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.DashboardFragment
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.exitdialog.ExitDialogData
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.exitdialog.ExitDialogViewModel
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.exitdialog.module as exitDialogModule
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.PreviewModule
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.source.PreviewPlayerHolder
import com.dradario.beat.maker.star.dancing.rhythm.game.more.MoreFragment
import com.dradario.beat.maker.star.dancing.rhythm.game.moreapps.MoreAppsFragment
import com.dradario.exit_dialog.BannerClickListener
import com.dradario.exit_dialog.BaseExitDialogPresenter
import com.dradario.exit_dialog.Market
import com.dradario.exit_dialog.MoreAppsClickListener
import com.dradario.exit_dialog.NoClickListener
import com.dradario.exit_dialog.YesClickListener
import com.dradario.exit_dialog.findByPackage
import com.dradario.exit_dialog.isInstalled
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.lang.ref.WeakReference
import org.kodein.di.AnyKodeinContext
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.KodeinTrigger
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class MainActivity : BaseFullscreenActivity(), BottomNavigationView.OnNavigationItemSelectedListener, KodeinAware {

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }

        /**
         * Maps a tab tag to a new fragment; the tags must match those used by openTab and
         * analyticsTabName, and any other tag throws.
         */
        private fun createFragment(name: String): Fragment = when (name) {
            "dashboard" -> DashboardFragment()
            "more" -> MoreFragment()
            "moreApps" -> MoreAppsFragment()
            else -> throw IllegalArgumentException("Can't create fragment for tag: $name")
        }

        /**
         * Builds and shows the exit dialog: picks the promoted app, then loads its market-specific
         * banner and sets the three buttons, whose listeners all share the same presenter data.
         */
        fun showExitDialog(activity: MainActivity, exitData: ExitDialogData) {
            val data = exitData.run {

                // first promoted app that is not installed yet, filled with the feature's texts
                val exitAppModel = exitDialogFeature?.let { dialog ->
                    dialog.exitApps?.find {
                        // The first app in the feature list that isn't installed on the device is
                        // promoted; if none qualifies, findByPackage returns null or the feature
                        // is null, exitData's own exitAppModel is used instead.
                        !it.isInstalled(activity)
                    }?.run {
                        findByPackage(appId, exitAppMarket)?.apply {
                            // positiveText, negativeText and neutralText are read back below as
                            // the yes, no and more-apps button texts.
                            key = appName
                            description = dialog.description
                            headerUrl = dialog.headerUrl
                            positiveText = dialog.positiveText
                            negativeText = dialog.negativeText
                            neutralText = dialog.neutralText
                        }
                    }
                }

                ExitDialogListener(exitData, analyst)
                    .apply {
                        activityRef = WeakReference(activity)
                        promoApp = exitAppModel ?: exitData.exitAppModel
                        market = exitAppMarket
                    }
            }

            val context: Context = activity
            val alertView = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null)

            Glide.with(context)
                .applyDefaultRequestOptions(RequestOptions.fitCenterTransform().diskCacheStrategy(DiskCacheStrategy.ALL))
                .load(
                    when (data.market!!) {
                        // The banner resource depends on the market, so market and promoApp must
                        // already be set here; the !! calls throw if either is null.
                        Market.GOOGLE_PLAY -> data.promoApp!!.googleImageRes
                        Market.AMAZON -> data.promoApp!!.amazonImageRes
                    }
                )
                .into(alertView.findViewById<ImageView>(R.id.exitDialogImageView))

            alertView.findViewById<ImageView>(R.id.exitDialogImageView)
                .setOnClickListener(BannerClickListener(data))

            // Each button keeps the feature's text when it is set and otherwise uses the default
            // string resource, e.g. a null positiveText gives dialog_close_app_yes.
            val yesText = data.promoApp!!.positiveText ?:
                    context.getText(R.string.dialog_close_app_yes)
            val noText = data.promoApp!!.negativeText ?:
                    context.getText(R.string.dialog_close_app_no)
            val moreAppsText = data.promoApp!!.neutralText ?:
                    context.getText(R.string.dialog_close_app_more)

            val builder = AlertDialog
                .Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(alertView)
                .setPositiveButton(yesText, YesClickListener(data))
                .setNegativeButton(noText, NoClickListener(data))
                .setNeutralButton(moreAppsText, MoreAppsClickListener(data))

            builder.show()
            // The impression is reported only after show() has put the dialog on screen.
            data.onImpression()
        }

        /**
         * Maps a tab tag to the screen name sent to ScreenTracker, e.g. moreApps gives
         * apps_screen; unknown tags throw.
         */
        private fun analyticsTabName(name: String) = when (name) {
            "dashboard" -> "games_screen"
            "more" -> "more_screen"
            "moreApps" -> "apps_screen"
            else -> throw IllegalArgumentException("Analytics tab name not implemented for $name")
        }
    }

    private val parentKodein: Kodein by closestKodein()

    /**
     * Built on first use: inherits every parent binding, adds the exit dialog and preview modules,
     * and binds ScreenTracker as a provider, so each lookup creates a new tracker.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(exitDialogModule)
        import(PreviewModule.module)
        bind<ScreenTracker>() with provider {
            ScreenTracker(instance())
        }
    }

    override val kodeinContext: KodeinContext<*> = AnyKodeinContext

    /**
     * With no trigger, the instance() properties below are resolved from the container on their
     * first access.
     */
    override val kodeinTrigger: KodeinTrigger? = null

    private val exitPM: ExitDialogViewModel by instance()

    private val releasePreviewPlayingUseCase: PreviewPlayerHolder by instance()

    private val analytics: ScreenTracker by instance()

    /**
     * Observer bound under the PROMO_EVENTS_LATCH tag; onCreate emits one Unit to it after the
     * activity has subscribed to exit data.
     */
    private val promoEventsLatch: Observer<Unit> by instance("PROMO_EVENTS_LATCH")

    /**
     * Starts already disposed, so onDestroy can call dispose even when no subscription was made.
     */
    private var disposable: Disposable = Disposables.disposed()

    /**
     * Tag of the visible tab; empty means no tab has been opened yet, which openTab uses to skip
     * tracking the first tab.
     */
    private var currentFragmentTag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<BottomNavigationView>(R.id.mainTabBar).apply {
            itemIconTintList = null
        }

        findViewById<BottomNavigationView>(R.id.mainTabBar).apply {
            setOnNavigationItemSelectedListener(this@MainActivity)
        }

        when {
            // On a fresh start the dashboard is opened; after recreation only the saved tag is
            // read back, defaulting to empty.
            savedInstanceState == null -> openTab("dashboard")
            else -> currentFragmentTag = savedInstanceState.getString("currentFragmentTag", "")
        }

        // Every exit data emission is shown as a dialog on the main thread; the subscription is
        // kept for disposal in onDestroy.
        disposable = exitPM.exitDataSubject.observeOnMainThread()
            .subscribeNext { showExitDialog(this, it) }

        exitPM.bindOnExitDataClick()
        promoEventsLatch.onNext(Unit)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentFragmentTag", currentFragmentTag)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mainGames -> openTab("dashboard")
            R.id.mainMore -> openTab("more")
            R.id.mainMoreApps -> openTab("moreApps")
        }
        return true
    }

    /**
     * Example: going from dashboard to more reports more_screen with previous games_screen, hides
     * the dashboard fragment and adds a MoreFragment tagged more, or shows it if it exists.
     */
    private fun openTab(name: String) {
        // if clicked twice
        if (name == currentFragmentTag) return

        // report the switch with the new and the previous tab
        if (currentFragmentTag != "") {
            analytics.trackScreen(
                screenName = analyticsTabName(name),
                previousScreen = analyticsTabName(currentFragmentTag)
            )
        }

        supportFragmentManager.beginTransaction().apply {
            supportFragmentManager.findFragmentByTag(currentFragmentTag)?.let { hide(it) }
            // show returns the transaction, so add runs only when no fragment has this tag yet.
            supportFragmentManager.findFragmentByTag(name)
                ?.let { show(it) } ?: add(R.id.mainContent, createFragment(name), name)
            commit()
        }
        currentFragmentTag = name
    }


    /**
     * Back never finishes the activity directly; it only sends a click to the exit view model's
     * exitClicks.
     */
    override fun onBackPressed() = exitPM.exitClicks.onNext(Unit)

    /**
     * Releases the view model's subscriptions, this activity's dialog subscription and the preview
     * player before the base class tears down.
     */
    override fun onDestroy() {
        exitPM.clearDisposables()
        disposable.dispose()
        releasePreviewPlayingUseCase.previewPlayer.reset()
        super.onDestroy()
    }

    /**
     * Presenter for the dialog buttons and banner; showExitDialog sets its activityRef, promoApp
     * and market before use.
     */
    class ExitDialogListener(
        private val exitData: ExitDialogData,
        analyst: Analyst?
    ) : BaseExitDialogPresenter(analyst)
}
