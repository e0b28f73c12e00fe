package com.dradario.beat.maker.star.dancing.rhythm.game.level

import android.databinding.ObservableField
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeOnSuccess
import com.dradario.beat.maker.star.dancing.rhythm.game.data.packs.PackRepositoryHolder
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult2.LevelResultReader
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult2.LevelResultWriter
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.model.calculateStars
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class LevelsViewModel(private val packName: String,
                      private val observePackUseCase: PackRepositoryHolder,
                      private val observeLevelsResults: LevelResultReader,
                      private val setLevelAsPlayedUseCase: LevelResultWriter,
                      private val selectLevelAnalytics: LevelAnalytics) : BaseRxController() {

    /**
     * Replays the latest list, so onLevelSelected reads the current levels; before the first
     * emission it waits for one.
     */
    private val levelsSubject = BehaviorSubject.create<List<LevelItemViewModel>>()
    private val levels: Observable<List<LevelItemViewModel>> = levelsSubject

    val levelName = ObservableField<String>()
    val stars = ObservableField<String>()
    val progressText = ObservableField<String>()

    fun getLevels(): Observable<List<LevelItemViewModel>> = levels

    override fun onStart() {
        super.onStart()
        disposables.add(observePackUseCase.consume(packName).subscribe {
            levelName.set(it.title)
            stars.set(it.genre)
            // Each sequence gives at most three stars: 4 sequences and 7 stars show "7 / 12".
            progressText.set("${it.starsCount} / ${it.sequences.size * 3}")
        })
        disposables.add(observeLevelsResults.getResults(packName = packName).subscribe { results ->
            var starsCount = 0
            // starsCount is cumulative and already includes this level's own stars when its lock
            // is checked.
            levelsSubject.onNext(results.mapIndexed { index: Int, result: LevelResult ->
                starsCount += calculateStars(result.score)
                // The last level needs one star less to be unlocked
                val locked: Boolean = if (index == results.lastIndex) {
                    starsCount < index * 3 - 2
                } else {
                    // Index 2 needs 5 stars in total, or 4 if it is last; index 0 is never locked.
                    starsCount < index * 3 - 1
                }
                LevelItemViewModel(
                        index = index,
                        starsCount = calculateStars(result.score),
                        locked = locked,
                        played = result.played)
            })
        })
    }

    fun onLevelSelected(level: Int, position: Int, alreadySelected: Boolean) {
        disposables.add(levels.firstOrError().subscribe { levelsList ->
            // Index of the last unlocked level
            val last = levelsList.sortedBy(LevelItemViewModel::index).indexOfLast { !it.locked }
            selectLevelAnalytics.logLevelTap(
                    level = level,
                    position = position,
                    lastSelectedLevel = last,
                    alreadySelected = alreadySelected)
            // Only a newly selected level is marked played; reselecting just logs the tap.
            if (!alreadySelected) {
                disposables.add(setLevelAsPlayedUseCase
                        .consume(LevelKey(packName, level)).subscribeOnSuccess {
                            Logger2.debug("Level was successfully marked as played")
                        })
            }
        })
    }
}
