/*
 * Shows the results of a finished level: the score line, the star icons and a leaderboard built
 * row by row. A child Kodein container exposes the intent extras as tagged bindings and then
 * imports resultsModule, from which the view model and analytics are resolved. onCreate binds the
 * layout, logs level completion once per fresh launch and wires the buttons. onStart subscribes to
 * the leaderboard and the stored level result and fills the stars. Subscriptions made in onStart
 * and by the restart button go into one composite that is cleared on every stop. The
 * level-completed log lives in a second composite that is disposed only when the screen is
 * destroyed.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.results

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseFullscreenActivity
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.images.ResultsBinding
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.calculateStars
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.GameActivity

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles


import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

@Suppress("MemberVisibilityCanPrivate")
class ResultsActivity : BaseFullscreenActivity(), KodeinAware {
    private val parentKodein by closestKodein()

    /**
     * Built lazily, so the intent is first read when pm or analytics is first accessed. Each
     * provider reads the intent again on every request, and the tags are the same strings as the
     * extra keys.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)

        bind<String>("com.dradario.beat.maker.star.gaming.GAME_PACK_NAME_EXTRA") with provider { packName() }
        // An absent accuracy extra becomes 0f.
        bind<Float>("com.dradario.beat.maker.star.gaming.GAME_ACCURACY_EXTRA") with provider { intent.getFloatExtra("com.dradario.beat.maker.star.gaming.GAME_ACCURACY_EXTRA", 0f) }
        bind<Int>("com.dradario.beat.maker.star.gaming.GAME_LEVEL_EXTRA") with provider { gameLevel() }
        // An absent maximum-score extra becomes 0.
        bind<Int>("com.dradario.beat.maker.star.gaming.GAME_SCORE_MAX_POSSIBLE_EXTRA") with provider { intent.getIntExtra("com.dradario.beat.maker.star.gaming.GAME_SCORE_MAX_POSSIBLE_EXTRA", 0) }

        import(resultsModule)
    }

    /**
     * Resolving these delegates is what builds the lazy container.
     */
    private val pm: ResultsViewModel by instance()
    private val analytics: ResultsAnalytics by instance()
    /**
     * Holds the leaderboard subscription, the user-result pipeline and the restart handler's
     * subscription. It is cleared in onStop, so none of them outlives the visible screen.
     */
    private val disposables = CompositeDisposable()
    /** The level-completed log, kept until the screen is destroyed. */
    private val createDisposables = CompositeDisposable()

    /**
     * Returns -1 when the extra is absent.
     */
    private fun gameLevel() = intent.getIntExtra("com.dradario.beat.maker.star.gaming.GAME_LEVEL_EXTRA", -1)
    private fun packName(): String = intent.getStringExtra("com.dradario.beat.maker.star.gaming.GAME_PACK_NAME_EXTRA")
    /**
     * Rebuilds the whole list on each emission, so the rows do not pile up when onStart subscribes
     * again. The list must not be empty, because last() throws on an empty list.
     */
    private fun showLeaderboard(leaderboard: List<LeaderboardEntry>) {
        val llResultsLeaderboardContent = findViewById<LinearLayout>(R.id.llResultsLeaderboardContent)
        llResultsLeaderboardContent.removeAllViews()

        // A leading divider appears only when the current user is not the last row. For example,
        // [A, me, B] yields divider, A, me, B.
        if (!leaderboard.last().currentUser) {
            llResultsLeaderboardContent.addView(createDivider())
        }

        val inflater = LayoutInflater.from(this)
        inflater.run {
            leaderboard.forEachIndexed { index, entry ->
                val view = inflate(R.layout.item_leaderboard, llResultsLeaderboardContent, false)
                val tvItemLeaderboardNumber = view.findViewById<TextView>(R.id.tvItemLeaderboardNumber)
                val tvItemLeaderboardScore = view.findViewById<TextView>(R.id.tvItemLeaderboardScore)
                val ivItemLeaderboardAvatar = view.findViewById<ImageView>(R.id.ivItemLeaderboardAvatar)

                val name = if (entry.currentUser) getString(R.string.results_username) else entry.name
                view.findViewById<TextView>(R.id.tvItemLeaderboardName).text = name
                // The rank comes from list order alone, so the incoming list must already be
                // sorted.
                tvItemLeaderboardNumber.text = (index + 1).toString()
                tvItemLeaderboardScore.text = entry.score.toString()
                // Only the first three rows get a cup, and resource 0 leaves the cup view without
                // an image.
                view.findViewById<ImageView>(R.id.ivItemLeaderboardCup).setImageResource(when (index) {
                    0 -> R.drawable.ic_results_cup_gold
                    1 -> R.drawable.ic_results_cup_silver
                    2 -> R.drawable.ic_results_cup_bronze
                    else -> 0
                })

                // The current user's row gets its own avatar, colours and row background. Other
                // rows get a plain avatar background with no image.
                if (entry.currentUser) {
                    ivItemLeaderboardAvatar.setBackgroundResource(R.drawable.leaderboard_current_user_avatar_bg)
                    ivItemLeaderboardAvatar.setImageResource(R.drawable.ic_leaderboard_current_user)
                    tvItemLeaderboardNumber.setTextColor(ContextCompat.getColor(this@ResultsActivity, R.color.results_leaderboard_current_user_number_text_color))
                    view.setBackgroundColor(ContextCompat.getColor(this@ResultsActivity, R.color.results_leaderboard_current_user_bg_text_color))
                    tvItemLeaderboardScore.setTextColor(ContextCompat.getColor(this@ResultsActivity, R.color.results_leaderboard_current_user_score_text_color))
                } else {
                    ivItemLeaderboardAvatar.setBackgroundResource(R.drawable.leaderboard_another_user_avatar_bg)
                    ivItemLeaderboardAvatar.setImageBitmap(null)
                    tvItemLeaderboardNumber.setTextColor(ContextCompat.getColor(this@ResultsActivity, R.color.results_leaderboard_number_text_color))
                    tvItemLeaderboardScore.setTextColor(ContextCompat.getColor(this@ResultsActivity, R.color.results_leaderboard_score_text_color))
                }

                llResultsLeaderboardContent.addView(view)

                // a divider goes only between two rows of other players
                if (!entry.currentUser) {
                    // getOrNull returns null past the end, so the last row never gets a trailing
                    // divider. For [A, B, me], a divider goes between A and B but not between B
                    // and me.
                    val nextEntry = leaderboard.getOrNull(index + 1)
                    nextEntry?.let {
                        if (!it.currentUser) {
                            llResultsLeaderboardContent.addView(createDivider())
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new view on each call, because a view can belong to only one parent.
     */
    private fun createDivider(): View {
        return View(this).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.results_leaderboard_divider_color))
            layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.results_leaderboard_divider_height)
            ).apply {
                leftMargin = resources.getDimensionPixelSize(R.dimen.results_leaderboard_side_margin)
                rightMargin = resources.getDimensionPixelSize(R.dimen.results_leaderboard_side_margin)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding takes pm as its results variable, so the layout's bound fields come from the
        // view model.
        val binding: ResultsBinding = DataBindingUtil.setContentView(this, R.layout.activity_results)
        binding.setResults(pm)

        // The saved state is null only on the first creation, so a recreated activity does not log
        // the level twice. The pack counts as completed when the played index is the last one, for
        // example level 4 of a levelCount of 5.
        if (savedInstanceState == null) {
            pm.analytics
                    .observeOnMainThread()
                    .subscribeNext {
                        analytics.logLevelCompleted(it.samplepack, it.level, it.stars, it.highScore, it.leaderboardPosition)
                        if (gameLevel() == it.levelCount - 1) analytics.logPackCompleted(packName())
                    }
                    .addTo(createDisposables)
        }

        // For "SCORE: 120" the title has length 5, so the span runs from 6 to 10 and colours "
        // 120". It skips the colon, and the score defaults to 0.
        val scoreTitle = getString(R.string.results_score).uppercase()
        val score = SpannableString(scoreTitle + ": ${intent.getIntExtra("com.dradario.beat.maker.star.gaming.GAME_SCORE_EXTRA", 0)}")
        score.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.results_score_value_color)), scoreTitle.length + 1, score.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvResultsScore).text = score

        findViewById<ImageButton>(R.id.ibTopBackButton).setOnClickListener {
            finish()
        }

        // The restart waits for the analytics emission before it relaunches. Because the
        // subscription sits in disposables, stopping the screen first cancels the relaunch.
        findViewById<ImageButton>(R.id.ibResultsRestart).setOnClickListener {
            pm.analytics
                    .observeOnMainThread()
                    .subscribeNext {
                        analytics.logResultReplay(it.samplepack, it.level, it.stars, it.highScore)
                        GameActivity.launch(this, gameLevel(), packName())
                        finish()
                    }
                    .addTo(disposables)
        }

        // Continue only logs and closes; no next level is launched here.
        findViewById<View>(R.id.bResultsNext).setOnClickListener {
            analytics.logResultContinue()
            finish()
        }
    }

    override fun onStart() {
        super.onStart()

        // This subscription is made again on each start, because onStop clears it.
        pm.leaderboard
                .observeOnMainThread()
                .subscribeNext { showLeaderboard(it) }
                .addTo(disposables)

        // the first [stars] icons are filled, the rest stay empty
        var stars = calculateStars(pm.accuracy)
        // Stars may go negative, and every remaining icon is then empty. With stars = 2 and three
        // icons, the result is filled, filled, empty.
        pm.starVisibilities.forEach {
            if (stars > 0) {
                it.set(pm.filledStarIcon)
            } else {
                it.set(pm.emptyStarIcon)
            }
            stars--
        }

        // Zip emits one pair only after both the level result and the pack succeed. If either
        // fails, the zipped source fails and no pair is emitted.
        val userResultSource = pm.getLevelResultUseCase.getLevelResult(LevelKey(pm.samplepack, pm.level))
        val packSource = pm.getPackUseCase.getPack(pm.samplepack)
        pm.subscribeOnSuccess(Singles.zip(userResultSource, packSource).observeOnMainThread(),
                pm.UserResultHandler())
    }

    override fun onStop() {
        super.onStop()
        // clear() rather than dispose() keeps the composite usable for the next onStart.
        disposables.clear()
        // Runs on each stop alongside the screen's own clear, before the next onStart subscribes
        // again.
        pm.clearDisposables()
    }

    override fun onDestroy() {
        // This composite is disposed only here, so the level-completed log survives stop and start
        // cycles.
        createDisposables.dispose()
        super.onDestroy()
    }
}
