/*
 * Builds a PagerBannerView around a PagerBannerAdapter of two BannerPages in a plain activity. It
 * checks that the first page shows its title and action text, that tapping it emits that page on
 * the adapter's clicks stream, and that the page indicator is visible. Pages are made through
 * their no-argument constructor by reflection, with every field set afterwards.
 */
package com.dradario.pagerbanner

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PagerBannerViewTest {

    /** A page made the way the feature resolver makes one: no-arg constructor, then its fields set. */
    private fun page(title: String, action: String) = BannerPage::class.java.getDeclaredConstructor()
            .apply { isAccessible = true }.newInstance().apply {
                this.title = title
                this.subTitle = "$title subtitle"
                this.titleColorHex = "#ffffff"
                this.action = action
                this.actionTitle = "Open"
                this.actionTitleColorHex = "#000000"
                this.actionColorHex = "#ffcc00"
            }

    @Test
    fun pagesAreShownAndATapEmitsThePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pages = arrayOf(page("First", "com.dradario.guitar"), page("Second", "https://example.com/second"))
        val adapter = PagerBannerAdapter(pages, false)
        val banner = PagerBannerView(activity).apply { setAdapter(adapter) }
        activity.setContentView(banner)
        shadowOf(Looper.getMainLooper()).idle()
        // The RxJava test observer subscribes before the tap, so it holds only the page the tap
        // emits.
        val taps = adapter.clicks.test()

        val rv: RecyclerView = banner.recyclerView
        // After the idle, the first child is the first page's card.
        val first = rv.getChildAt(0)
        assertEquals("First", first.findViewById<TextView>(R.id.tvImagePagerBannerTitle).text.toString())
        assertEquals("Open", first.findViewById<TextView>(R.id.tvImagePagerBannerAction).text.toString())
        first.performClick()

        taps.assertValue(pages[0])
        // The indicator is expected to be the banner's second child.
        assertEquals(android.view.View.VISIBLE, (banner.getChildAt(1) as ScrollingPagerIndicator).visibility)
    }
}
