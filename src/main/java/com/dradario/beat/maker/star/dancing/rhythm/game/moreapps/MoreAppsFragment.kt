/*
 * Hosts the library's more-apps screen in a tab container, showing a spinner child until the
 * "moreapps" feature config is known. onCreate takes the feature from saved state or subscribes
 * for the first config value. onViewCreated then shows the spinner, attaches a new library
 * fragment, or rewires one the fragment manager restored. When the value arrives after the spinner
 * is showing, the subscription swaps in the library fragment. The feature is saved in the bundle
 * so a recreated fragment skips the request, and the subscription is disposed in onDestroy.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.moreapps

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dradario.analytics.Analyst
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.moreapps.android.MoreAppsFragment as LibMoreAppsFragment
import com.dradario.moreapps.model.entity.MoreAppsFeature
import io.reactivex.disposables.Disposables
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.support.closestKodein
import org.kodein.di.generic.instance

class MoreAppsFragment : Fragment(), KodeinAware {

    private val parentKodein by closestKodein()

    /**
     * Built on first use, once the fragment is attached. allowOverride = false makes building fail
     * if the module rebinds a type already bound in the parent.
     */
    override val kodein = Kodein.lazy {
        // Extending the parent is what resolves Analyst and the ConfigHelper needed by the
        // module's use case binding.
        extend(parentKodein)
        import(MoreAppsModule.getModule(), allowOverride = false)
    }

    private val getMoreAppsFeatureUseCase: GetMoreAppsFeatureUseCase by instance()

    private val analyst: Analyst by instance()

    /**
     * Cached so repeated attach calls reuse one library fragment instead of building another.
     */
    private var moreAppsFragment: LibMoreAppsFragment? = null
    private var moreAppsFeature: MoreAppsFeature? = null
    /**
     * Starts disposed so onDestroy can always call dispose, even when the feature came from the
     * bundle and no request was made.
     */
    private var featureDisposable = Disposables.disposed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The nullable cast gives null when there is no bundle or no saved feature, which triggers
        // the request below.
        moreAppsFeature = savedInstanceState?.getSerializable(MORE_APPS_FEATURE) as MoreAppsFeature?
        if (moreAppsFeature == null)
            // firstOrError takes only the first emitted feature, and signals an error if the
            // source completes without one.
            featureDisposable = getMoreAppsFeatureUseCase.configHelper.onFeature(MORE_APPS_FEATURE_NAME, MoreAppsFeature::class.java).firstOrError().observeOnMainThread().subscribeNext { value: MoreAppsFeature ->
                moreAppsFeature = value
                // Commits are asynchronous, so this flushes a just-committed spinner replace;
                // without it findFragmentByTag could miss the spinner and the library fragment
                // would never be attached.
                childFragmentManager.executePendingTransactions()
                val progressFragment = childFragmentManager.findFragmentByTag(PROGRESS_FRAGMENT)
                // If the view does not exist yet, nothing is attached here; onViewCreated attaches
                // later because the feature is now set.
                if (progressFragment != null && progressFragment.isAdded)
                    attachMoreAppsFragment()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply {
                id = R.id.more_apps_tab_container
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fresh start, or a restored state without a feature: for example, a bundle saved before
        // the config arrived shows the spinner again.
        if (savedInstanceState == null || moreAppsFeature == null) {
            if (moreAppsFeature == null)
                replaceFragment(ProgressFragment(), PROGRESS_FRAGMENT)
            else
                attachMoreAppsFragment()
        } else {
            // The manager restores the library fragment itself, but that instance never went
            // through createMoreAppsFragment, so its feature and analytics are set here.
            val fragment = childFragmentManager.findFragmentByTag(MORE_APPS_FRAGMENT)
            if (fragment == null) {
                attachMoreAppsFragment()
            } else {
                (fragment as LibMoreAppsFragment).feature = moreAppsFeature
                fragment.analytics = analyst
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when the config has not arrived, so the next onCreate requests it again.
        outState.putSerializable(MORE_APPS_FEATURE, moreAppsFeature)
    }

    override fun onDestroy() {
        super.onDestroy()
        featureDisposable.dispose()
    }

    private fun attachMoreAppsFragment() {
        if (moreAppsFragment == null)
            moreAppsFragment = createMoreAppsFragment()
        // Replace removes whatever child is in the container, such as the spinner.
        replaceFragment(moreAppsFragment!!, MORE_APPS_FRAGMENT)
    }

    private fun createMoreAppsFragment() = LibMoreAppsFragment().apply {
        feature = moreAppsFeature
        analytics = analyst
        resumeOnStart = false
    }

    private fun replaceFragment(fragment: Fragment, tag: String) {
        childFragmentManager
                .beginTransaction()
                .replace(R.id.more_apps_tab_container, fragment, tag)
                .commit()
    }

    private companion object {
        const val MORE_APPS_FEATURE = "moreAppsFeature"
        const val MORE_APPS_FEATURE_NAME = "moreapps"
        const val PROGRESS_FRAGMENT = "progressFragment"
        const val MORE_APPS_FRAGMENT = "moreAppsFragment"
    }

}
