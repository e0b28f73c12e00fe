/*
 * Per-row state for the data-bound item layout: observable fields the layout reads, plus the plain
 * current item that the row's clicks report.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard.packs

import android.databinding.ObservableField
import android.databinding.ObservableInt

class PackViewModel {

    lateinit var currentPackViewItem: PackViewItem
    var samplepack = ""

    val title = ObservableField<String>()
    val genre = ObservableField<String>()
    val starsText = ObservableField<String>()
    val imageUrl = ObservableField<String>()
    val lockIconRes = ObservableInt(0)
}
