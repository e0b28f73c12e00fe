/*
 * Shows the more-apps cards and wires them to a presenter kept in a MoreAppsViewModel, so the
 * presenter and navigator outlive configuration changes while the view and card displayer are
 * rebuilt. The host must fill the public fields before the view is created; the activity does this
 * on attach. Cards are shown on start and hidden on stop. They are animated only on the first
 * resume, which saved state tracks across recreation. Closing the cards reaches the host through
 * Listener.onClose.
 */
package com.dradario.moreapps.android

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dradario.analytics.Analyst
import com.dradario.moreapps.android.cards.CardsDisplayer as BaseCardsDisplayer
import com.dradario.moreapps.android.sound.SoundPlayer
import com.dradario.moreapps.model.entity.AppMarket
import com.dradario.moreapps.model.entity.MoreAppsFeature
import com.dradario.moreapps.presenter.MoreAppsPresenter
import com.dradario.moreapps.tracking.ClickTracker
import java.lang.ref.WeakReference

class MoreAppsFragment : Fragment() {

    interface Listener {
        fun onClose()
    }

    var feature: MoreAppsFeature? = null
    var analytics: Analyst? = null
    var listener: Listener? = null
    var clickTracker: ClickTracker? = null

    var resumeOnStart = true
    private var alreadyResumed = false
    private lateinit var cardsDisplayer: CardsDisplayer

    private companion object {

        //region Constants

        private const val ALREADY_RESUMED_KEY = "com.dradario.moreapps.android.view.ALREADY_RESUMED_KEY"

        //endregion
    }

    //region Android methods

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_more_apps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // Restores the flag so that a recreated fragment does not animate again.
            alreadyResumed = savedInstanceState.getBoolean(ALREADY_RESUMED_KEY)
        }

        val viewModel = ViewModelProviders.of(this).get(MoreAppsViewModel::class.java)

        // Runs only on the first creation. Later views reuse the stored presenter, so changes to
        // the feature or tracker after that are ignored.
        if (viewModel.presenter == null) {
            val activity: Activity = requireActivity()

            val navigator = object : BaseNavigator(activity, AppMarket.GOOGLE_PLAY, feature) {}
            val clickTracker = clickTracker ?: SoundPlayer(activity.application)

            viewModel.apply {
                host = navigator
                presenter = MoreAppsPresenter(navigator, clickTracker, analytics)
            }
        }

        // Repoints the kept navigator at the current Activity, which may be a new instance after
        // recreation.
        viewModel.host?.apply { activityRef = WeakReference(requireActivity()) }
        cardsDisplayer = object : BaseCardsDisplayer(view, requireActivity(), viewModel.presenter!!, resumeOnStart) {
            override fun close() {
                notifyClosed()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ALREADY_RESUMED_KEY, alreadyResumed)
    }

    override fun onStart() {
        super.onStart()
        cardsDisplayer.show()
    }

    override fun onResume() {
        super.onResume()
        // Example: the first resume passes true and sets the flag; after a rotation the restored
        // flag is true, so false is passed.
        cardsDisplayer.setAnimated(!alreadyResumed)
        if (!alreadyResumed) {
            alreadyResumed = true
        }
    }

    override fun onStop() {
        super.onStop()
        cardsDisplayer.hide()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //endregion

    private fun notifyClosed() {
        listener?.onClose()
    }
}
