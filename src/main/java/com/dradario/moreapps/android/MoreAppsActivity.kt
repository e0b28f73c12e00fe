/*
 * Hosts MoreAppsFragment full screen and without a title, inside a FrameLayout built in code. Each
 * time a fragment attaches, including one the FragmentManager restores, it receives the feature,
 * analytics, click tracker, listener and resume flag, because those are plain fields on the
 * fragment. Closing from the fragment runs the base back handling.
 */
package com.dradario.moreapps.android

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.dradario.analytics.Analyst
import com.dradario.moreapps.android.sound.SoundPlayer
import com.dradario.moreapps.model.entity.MoreAppsFeature
import com.dradario.moreapps.tracking.ClickTracker

open class MoreAppsActivity : FragmentActivity(), MoreAppsFragment.Listener {

    private var feature: MoreAppsFeature? = null

    private var analytics: Analyst? = null
    private var clickTracker: ClickTracker? = null
    private var resumeOnStart = true

    companion object {

        //region Constants

        private const val FEATURE_KEY = "com.dradario.moreapps.android.view.FeatureKey"

        //endregion
    }

    //region Android methods

    public override
    fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        super.onCreate(savedInstanceState)

        val container = FrameLayout(this).apply {
            // A fixed id lets the FragmentManager find this container again when it restores the
            // fragment.
            id = R.id.more_apps_container
            setContentView(this)
        }

        // After recreation the restored fragment is already present, and adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            val fragment = MoreAppsFragment()
            supportFragmentManager.beginTransaction()
                    .add(container.id, fragment, "more_apps_fragment")
                    .commit()
        }
    }

    public override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        (fragment as? MoreAppsFragment)?.apply {
            this.feature = this@MoreAppsActivity.feature
                    ?: intent.getSerializableExtra(FEATURE_KEY) as? MoreAppsFeature
            this.analytics = this@MoreAppsActivity.analytics
            this.clickTracker = this@MoreAppsActivity.clickTracker ?: SoundPlayer(application)
            this.listener = this@MoreAppsActivity
            this.resumeOnStart = this@MoreAppsActivity.resumeOnStart
        }
    }

    //endregion

    //region Listener methods

    override
    fun onClose() {
        // Calls the base implementation directly, so an onBackPressed override in a subclass is
        // skipped.
        super.onBackPressed()
    }

    //endregion
}
