/*
 * Starts MoreAppsActivity on a Robolectric application with a MoreAppsFeature passed as an extra
 * and one of its apps installed. It then checks the title, the order of the app cards, a card tap
 * and the back button. start installs the drums package before it builds the activity and idles
 * the main looper afterwards, so posted work is done before any assertion. Card titles are read by
 * binding the RecyclerView's adapter directly, whichever children happen to be laid out.
 */
package com.dradario.moreapps.android

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dradario.moreapps.model.entity.MoreAppsFeature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MoreAppsActivityTest {

    private fun app(name: String, title: String, appId: String, active: Boolean = true) = MoreAppsFeature.AppInfo().apply {
        this.appName = name
        this.title = title
        this.appId = appId
        this.active = active
    }

    private fun feature() = MoreAppsFeature().apply {
        screenTitle = "Our apps"
        // With this set, the installed drums app is expected to come after the apps that are not
        // installed.
        moveInstalledToEnd = true
        // The tuner entry is inactive and is expected not to appear.
        appsInfos = arrayOf(
                app("drums", "Drums", "com.dradario.realdrum2free"),
                app("guitar", "Guitar", "com.dradario.guitar"),
                app("tuner", "Tuner", "com.dradario.guitar.tuner", active = false),
                app("piano", "Piano", "com.dradario.realpianofree"))
    }

    private fun start(): MoreAppsActivity {
        val context = RuntimeEnvironment.getApplication()
        // the drums app is on the device
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.dradario.realdrum2free" })
        val intent = Intent(context, MoreAppsActivity::class.java)
                .putExtra("com.dradario.moreapps.android.view.FeatureKey", feature())
        val activity = Robolectric.buildActivity(MoreAppsActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun cardTitle(rv: RecyclerView, position: Int): String {
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A holder created and bound by hand shows any position's card, whether or not the list
        // has laid that position out.
        val holder = adapter.createViewHolder(rv, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView.findViewById<TextView>(R.id.tvAppTitle).text.toString()
    }

    @Test
    fun cardsFollowTheFeatureWithInstalledAppsLast() {
        val activity = start()

        assertEquals("Our apps", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        val rv = activity.findViewById<RecyclerView>(R.id.rvApps)
        // Tuner is dropped and drums moves behind guitar and piano. Position 3 shows guitar again,
        // so the three cards are expected to repeat.
        assertEquals(listOf("Guitar", "Piano", "Drums", "Guitar"), (0..3).map { cardTitle(rv, it) })
    }

    @Test
    fun tapOnTheCentredCardOpensItsStorePage() {
        val activity = start()
        val url = "https://play.google.com/store/apps/details?id=com.dradario.guitar"
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), store)

        val rv = activity.findViewById<RecyclerView>(R.id.rvApps)
        // Takes a laid-out child whose adapter position is a multiple of 3, which by the order
        // above is a guitar card, matching the guitar URL.
        val card: View = (0 until rv.childCount).map { rv.getChildAt(it) }
                .first { rv.getChildAdapterPosition(it) % 3 == 0 }
        card.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(url, started.dataString)
    }

    @Test
    fun backButtonClosesTheScreen() {
        val activity = start()

        activity.findViewById<View>(R.id.ivBackButton).performClick()

        assertTrue(activity.isFinishing)
    }
}
