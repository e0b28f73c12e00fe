/*
 * Turns a finished level's result and its pack into state for the results screen: the title, a
 * five-row leaderboard that places the player among four generated opponents, and an analytics
 * snapshot. UserResultHandler does this work when invoked with a LevelResult and Pack pair. The
 * leaderboard goes out on a PublishSubject, so only subscribers present at that moment receive it.
 * The analytics snapshot goes out on a BehaviorSubject, which replays the latest value to late
 * subscribers.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.results

import android.databinding.ObservableField
import android.databinding.ObservableInt
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseRxController
import com.dradario.beat.maker.star.dancing.rhythm.game.data.packs.GetPackUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult.LevelResultUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.model.calculateStars
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ResultsViewModel(
        internal val samplepack: String,
        internal val level: Int,
        internal val accuracy: Float,
        internal val maxScore: Int,
        internal val getPackUseCase: GetPackUseCase,
        internal val getLevelResultUseCase: LevelResultUseCase
) : BaseRxController() {

    internal val filledStarIcon = R.drawable.ic_results_star_filled
    internal val emptyStarIcon = R.drawable.ic_results_star_empty

    val title = ObservableField<String>()

    val star1Visible = ObservableInt()
    val star2Visible = ObservableInt()
    val star3Visible = ObservableInt()

    private val analyticsSubject = BehaviorSubject.create<AnalyticsData>()
    internal val analytics: Observable<AnalyticsData> = analyticsSubject

    private val leaderboardSubject = PublishSubject.create<List<LeaderboardEntry>>()
    internal val leaderboard: Observable<List<LeaderboardEntry>> = leaderboardSubject

    /**
     * Holds the values the analytics events need; levelCount is the number of sequences in the
     * pack.
     */
    class AnalyticsData(
            internal val samplepack: String,
            internal val level: Int,
            internal val stars: Int,
            internal val highScore: Int,
            internal val leaderboardPosition: Int,
            internal val levelCount: Int
    )

    internal inner class UserResultHandler : (Pair<LevelResult, Pack>) -> Unit {

        override fun invoke(results: Pair<LevelResult, Pack>) {
            val (userResult, packContent) = results

            title.set(packContent.title)

            val leaderboardList = mutableListOf<LeaderboardEntry>()
            // The player's row has an empty name, its stored score and a third argument of true,
            // which the opponent rows leave out.
            leaderboardList.add(LeaderboardEntry("", userResult.score, true))
            // The seed comes from the result, so a given result always produces the same opponent
            // names.
            RandomNamePicker(userResult.seed)
                    .pickRandomNames()
                    .forEachIndexed { index, name ->
                        leaderboardList.add(LeaderboardEntry(name, (maxScore * scoreThresholds[index]).toInt()))
                    }
            // Sorts highest score first. The sort is stable, so on a tie the player, added first,
            // stays above the opponent.
            if (leaderboardList.size > 1) leaderboardList.sortWith(ScoreDescComparator())
            leaderboardSubject.onNext(leaderboardList)

            analyticsSubject.onNext(AnalyticsData(
                    samplepack,
                    level,
                    calculateStars(accuracy),
                    userResult.score,
                    leaderboardList.indexOfFirst { it.score == userResult.score },
                    packContent.sequences.size
            ))
        }
    }

    internal class ScoreDescComparator : Comparator<LeaderboardEntry> {

        /**
         * The arguments are swapped relative to ascending order, so higher scores come first.
         */
        override fun compare(o1: LeaderboardEntry, o2: LeaderboardEntry) = compareValues(o2.score, o1.score)
    }

    /**
     * Lets the three star fields be reached by index.
     */
    internal val starVisibilities = arrayOf(star1Visible, star2Visible, star3Visible)

    // Scores of the generated opponents as fractions of the maximum possible score
    private val scoreThresholds = arrayOf(0.95f, 0.83f, 0.71f, 0.60f)
}
