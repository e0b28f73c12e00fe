/*
 * Drives the level-selection screen for one pack. onStart feeds the pack into ProgressUpdater,
 * which fills three observable text fields. It also feeds the stored per-level results into
 * LevelsMapper, which turns them into LevelState items pushed through levelsSubject.
 * onLevelSelected reads the latest such list to log the tap and, for a level not yet played,
 * records it as played.
 */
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
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.model.calculateStars
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class LevelsViewModel(internal val packName: String,
                      internal val observePackUseCase: PackRepositoryHolder,
                      internal val observeLevelsResults: LevelResultReader,
                      private val setLevelAsPlayedUseCase: LevelResultWriter,
                      private val selectLevelAnalytics: LevelAnalytics) : BaseRxController() {

    /**
     * A BehaviorSubject keeps the latest list, so a late subscriber to levels, including
     * onLevelSelected, gets the current state at once; exposing it as a plain Observable leaves
     * LevelsMapper as the only code that pushes.
     */
    private val levelsSubject = BehaviorSubject.create<List<LevelState>>()
    internal val levels: Observable<List<LevelState>> = levelsSubject

    val levelName = ObservableField<String>()
    val stars = ObservableField<String>()
    val progressText = ObservableField<String>()

    
    override fun onStart() {
        super.onStart()
        // The two subscriptions are independent, so the header fields and the level list can
        // update in either order.
        subscribeTo(observePackUseCase.repository.getContentItem(packName), ProgressUpdater(this))
        subscribeTo(observeLevelsResults.levelResultRepository.getLevelResults(packName), LevelsMapper(this))
    }

    class ProgressUpdater(private val viewModel: LevelsViewModel) : (Pack) -> Unit {
        override fun invoke(pack: Pack) {
            viewModel.levelName.set(pack.title)
            viewModel.stars.set(pack.genre)
            // The maximum is three stars per sequence: 10 stars over 5 sequences shows "10 / 15".
            viewModel.progressText.set("${pack.starsCount} / ${pack.sequences.size * 3}")
        }
    }

    class LevelsMapper(private val viewModel: LevelsViewModel) : (List<LevelResult>) -> Unit {
        override fun invoke(results: List<LevelResult>) {
            var starsCount = 0
            // starsCount is cumulative and already includes this level's own stars when its lock
            // is checked. Stars come from the level's stored accuracy.
            viewModel.levelsSubject.onNext(results.mapIndexed { index: Int, result: LevelResult ->
                starsCount += calculateStars(result.accuracy)
                // The last level needs one star less to be unlocked
                val locked: Boolean = if (index == results.lastIndex) {
                    // For the last of 4 levels (index 3), the threshold is 3*3-2 = 7 cumulative
                    // stars instead of 8.
                    starsCount < index * 3 - 2
                } else {
                    // Otherwise a level at index i needs at least 3i-1 stars over levels 0..i:
                    // index 2 unlocks at 5, and index 0 has threshold -1, so it is open whenever
                    // its stars are not negative.
                    starsCount < index * 3 - 1
                }
                // Stars are recomputed from accuracy rather than taken from the running total, so
                // each item holds only its own count.
                LevelState(
                        index = index,
                        stars = calculateStars(result.accuracy),
                        locked = locked,
                        alreadySelected = result.played)
            })
        }
    }

    fun onLevelSelected(level: Int, stars: Int, alreadySelected: Boolean) {
        // firstOrError takes the list currently held by levelsSubject, or waits for the first one
        // if none has been emitted yet.
        disposables.add(levels.firstOrError().subscribe { levelsList ->
            // Index of the last unlocked level
            val last = levelsList.sortedBy(LevelState::index).indexOfLast { !it.locked }
            // last is -1 when the list is empty or every level is locked; sorting by index makes
            // each position in the sorted list equal its level index.
            selectLevelAnalytics.logLevelTap(
                    index = level,
                    stars = stars,
                    maxAvailable = last,
                    alreadySelected = alreadySelected)
            // Already-played levels skip the write, so a second tap on the same level does not
            // store the played flag again.
            if (!alreadySelected) {
                // The nested subscription is also added to disposables, so it is handled together
                // with the outer one.
                disposables.add(setLevelAsPlayedUseCase.levelResultRepository
                        .setLevelAsPlayed(LevelKey(packName, level)).subscribeOnSuccess {
                            Logger2.debug("Level was successfully marked as played")
                        })
            }
        })
    }

    /**
     * Delegates straight to the analytics wrapper; no state of this view model is involved.
     */
    fun logPresetsFromLevels() = selectLevelAnalytics.logPresetsFromLevels()
}
