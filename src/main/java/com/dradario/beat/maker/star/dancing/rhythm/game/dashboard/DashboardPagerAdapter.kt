/*
 * Maps a list of category names to pager pages, with one PacksFragment per category and the name
 * used as its tab title. Positions index the list directly, so an empty list yields zero pages.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs.PacksFragment

class DashboardPagerAdapter(
    private val categories: List<String>,
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        // Each page receives only its category string, and PacksFragment.create decides how that
        // string is used.
        return PacksFragment.create(categories[position])
    }

    override fun getCount() = categories.size
    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position]
    }
}
