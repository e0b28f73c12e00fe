package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.badlogic.gdx.Game
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult.LevelResultUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.domain.model.GameResult
import com.dradario.beat.maker.star.dancing.rhythm.game.domain.save.SaveLevelResultUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.SampleTrigger
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.EventScheduler
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.PlaybackState
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.SequencedMidiFile
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.TrackState
import com.dradario.beat.maker.star.dancing.rhythm.game.module.sampleplayer.PdSamplePlayer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.CountdownFacade
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects.TriangleEffect
import com.dradario.beat.maker.star.dancing.rhythm.game.util.Logger
import com.dradario.beat.maker.star.dancing.rhythm.game.util.`in`
import com.dradario.beat.maker.star.dancing.rhythm.game.util.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.util.subscribeOnSuccess
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import java.util.Locale

import kotlin.math.max
import kotlin.math.min

class GamePresenter(internal val saveLevelResultUseCase: SaveLevelResultUseCase,
                    internal val getLevelResultUseCase: LevelResultUseCase,
                    internal val gameResultConsumer: Consumer<GameResult>,
                    private val countdownFacade: CountdownFacade,
                    val beatsProvider: SampleTrigger,
                    internal val pauseClickConsumer: Consumer<Boolean>,
                    internal val perfectHitText: String,
                    internal val goodHitText: String,
                    internal val missHitText: String,
                    val gameAnalytics: GameEventListener,
                    private val currentLocale: Locale) : Game() {
    internal val padClickRelay = PublishRelay.create<Int>()
    internal val sequencePlayer = PlaybackState()
    internal val tickRelay = sequencePlayer.tickRelay
    internal val subscriptions = CompositeDisposable()
    internal var startSubscription: Disposable = Disposables.disposed()
    private var playbackSubscription: Disposable = Disposables.disposed()
    internal val scoreRelay = BehaviorRelay.createDefault(HitStatistics())
    private val screenSetRelay = PublishRelay.create<Unit>()
    internal val gameInitializedRelay = PublishRelay.create<Unit>()

    internal var screenReady = false
    var playbackStarted = false
    lateinit var padsPlayer: HitProcessor
    internal lateinit var sequencedFile: SequencedMidiFile
    var screenName: String? = null
    internal lateinit var playingGrid: PatternGrid
    lateinit var tickProvider: TickSource
    internal var sequenceByNote: Map<Int, List<Int>>? = null
    internal var countdownDelay: Int = 0
    internal lateinit var currentSequence: List<Int>
    var lastHitIndex: Int = -1

    init {
        // Wires the screen once both the screen is set and the game is initialized
        Observable.zip(screenSetRelay, gameInitializedRelay, BiFunction<Unit, Unit, Unit> { _, _ -> Unit }) subscribeNext { _ ->
            val localScreen = screen as GameScreen
            val grid = playingGrid
            val tickSource = tickProvider
            localScreen.runOnStart(grid, tickSource)
            localScreen.padsView.padClicks subscribeNext { padClickRelay.accept(it) } `in` subscriptions
            localScreen.paused subscribeNext {
                if (it) {
                    gameAnalytics.onPause()
                    pauseClickConsumer.accept(it)
                }
            } `in` subscriptions
            // render() skips miss detection until this wiring has run.
            screenReady = true
        } `in` subscriptions
    }

    override fun create() {
        val scoreStream: Observable<HitStatistics> = scoreRelay
        // Only even, positive streaks that rise above the previous value get through, so a capped
        // run at 10 is reported once. After a reset to 0, the next 2 is reported again.
        val streaks = scoreRelay.map { it.streak }.filter { it % 2 == 0 }.distinctUntilChanged { old, new -> new <= old }.filter { it > 0 }
        screen = GameScreen(scoreStream, streaks, perfectHitText, goodHitText, missHitText, currentLocale)

        screen?.show()
        screenSetRelay.accept(Unit)
    }

    internal fun buildSequenceByNote() {
        // A repeated note in currentSequence writes the same key again with the same indices.
        sequenceByNote = hashMapOf<Int, List<Int>>().apply {
            currentSequence.forEach { note ->
                put(note, sequencedFile.noteIndices(note))
            }
        }
    }

    fun initPadsPlayer() {
        val padMapper = PadToNoteMapper(currentSequence, sequencedFile)
        val eventScheduler = EventScheduler(sequencedFile.notes, tickRelay)
        padsPlayer = HitProcessor(PdSamplePlayer,
                tickRelay,
                eventScheduler,
                currentSequence,
                padMapper,
                HitWindows())
        // scan emits the seed first and then mutates and returns that same HitStatistics instance,
        // so every value sent to scoreRelay is one shared object.
        padsPlayer.hits.mergeWith(playingGrid.hitRelay).scan(HitStatistics()) { currentScore, hit ->
            val oldScore = currentScore.score
            val text = when (hit) {
                is PerfectHit -> perfectHitText.apply { Logger.debug("HitDetection", "PerfectHit, note = ${hit.note?.noteNumber}") }
                is GoodHit -> goodHitText.apply { Logger.debug("HitDetection", "GoodHit, note = ${hit.note?.noteNumber}") }
                is MissHit -> missHitText.apply { Logger.debug("HitDetection", "MissHit") }
                is SkipHit -> "".apply { Logger.debug("HitDetection", "SkipHit") }
            }

            // A SkipHit, an untouched note, counts the same as a miss: it resets the streak and
            // adds to missCount.
            if (hit is MissHit || hit is SkipHit) {
                currentScore.streak = 0
                currentScore.missCount++
            } else {
                // The streak is the score multiplier, capped at 10. For example, a hit worth 2
                // points on a streak of 3 adds 6.
                currentScore.streak = min(currentScore.streak + 1, 10)
                currentScore.score += hit.points * currentScore.streak
                currentScore.hitCount++
            }

            with(screen as GameScreen) {
                with(multiplierPanel) {
                    // For example, a score of 40 before and 46 after shows "+6".
                    val scoreGain = currentScore.score - oldScore
                    when (hit) {
                        is PerfectHit, is GoodHit -> {
                            val column = hit.column
                            val x = columnCenters[column]
                            val color = font.columnColor(column)
                            addEffect(x, color)
                            effects.add(TriangleEffect(color,
                                    color.cpy().apply { a = 0.7f },
                                    color.cpy().apply { a = 0f },
                                    Vector2(x, baselineY + lineOffset)))
                            addFlyUpEffect(x, 26f, 104f, text, color)
                            addFlyUpEffect(x, 200f, 316f, "+$scoreGain", Color.WHITE)
                        }
                        is MissHit -> {
                            val column = hit.column
                            val x = columnCenters[column]
                            val color = font.missColor()
                            addEffect(x, color)
                            addFlyUpEffect(x, 26f, 104f, text, color)
                        }
                        else -> return@with
                    }
                }
            }

            return@scan currentScore
        } subscribeNext { newScore ->
            Logger.debug("HitDetection", "Current score: ${newScore.score}, streak: ${newScore.streak}")
            scoreRelay.accept(newScore)
        } `in` subscriptions
    }

    fun startPlayback() {
        // This does nothing until playbackStarted is set. It restarts the sequence from a fresh
        // TrackState.
        if (playbackStarted) {
            sequencePlayer.apply {
                stop()
                fileToPlay = sequencedFile
                trackPlayer = TrackState(eventPlayer).apply {
                    eventsToPlay = fileToPlay.events
                    isPlaying = true
                }
                isPlaying = true
            }
            // Passing false starts track playback right away, without the countdown.
            setPlaying(false)
        }
    }

    fun setPlaying(isPlaying: Boolean) {
        if (playbackStarted) {
            if (isPlaying) {
                // On resume, playback waits for the countdown to complete.
                scheduleCountdown()
                gameAnalytics.onResume()
            } else {
                scheduleTrackPlayback()
            }
            countdownFacade.start(countdownDelay)
            tickProvider.start()
        }
    }

    internal fun scheduleTrackPlayback() {
        // The previous subscription is disposed first so that two subscriptions never advance
        // currentTick on the same beat.
        playbackSubscription.dispose()
        playbackSubscription = beatsProvider.beats() subscribeNext {
            with(sequencePlayer) {
                if (isPlaying) {
                    val startTick = currentTick
                    val state = trackPlayer
                    val events = state.eventsToPlay
                    // Plays every event that falls within the next 30-tick step
                    if (state.position < events.size) {
                        var midiEvent = events[state.position]
                        // Each beat plays all events whose b() is below startTick + 30, then moves
                        // the window 30 ticks ahead.
                        while (midiEvent.b() < startTick + 30L) {
                            state.eventPlayer.play(midiEvent)
                            state.eventRelay.accept(midiEvent)
                            state.position++
                            if (state.position >= events.size) {
                                break
                            }
                            midiEvent = events[state.position]
                        }
                    }
                    // The tick is published before it advances, so listeners see the start of the
                    // window just played.
                    tickRelay.accept(currentTick)
                    currentTick += 30L

                    // Playback stops itself once the tick reaches the file's duration.
                    if (currentTick >= fileToPlay.duration) {
                        stop()
                    }
                }
            }
        }
    }

    private fun scheduleCountdown() {
        startSubscription.dispose()
        // Only completion matters here, so track playback starts when the countdown finishes.
        startSubscription = countdownFacade.countdownEvents().ignoreElements() subscribeOnSuccess { scheduleTrackPlayback() }
    }

    fun stopGame() {
        beatsProvider.stop()
        countdownFacade.cancel()
        if (!playbackSubscription.isDisposed) {
            playbackSubscription.dispose()
        }
    }

    override fun render() {
        if (screenReady) {
            with(playingGrid) {
                val ticks = tickProvider
                // This is the row one behind the current time, floored at 0. For example, time 250
                // with rowDuration 100 gives row 1.
                val minTime = max(0, (ticks.currentTime() / rowDuration).toInt() - 1)
                // When the row changes, each untouched note in the row just passed turns into one
                // SkipHit. The row is handled only once because currentRow is updated.
                if (minTime != currentRow) {
                    rows[minTime].slots.filter { it.note != null && !it.isTouched() }
                            .forEach {
                                Logger.debug("HitDetection", "Not touched note detected")
                                hitRelay.accept(SkipHit)
                            }
                    currentRow = minTime
                }
            }
        }
        super.render()
    }

    companion object {

        @JvmStatic
        fun calculateMaxScore(presenter: GamePresenter): Int {
            var maxScore = 0

            // This assumes 2 points per note. The first 10 notes ramp the streak from 1 to 10 (2 ×
            // 55 = 110), and every later note earns 2 × 10. For example, 15 notes gives 110 + 5 ×
            // 20 = 210.
            with(presenter.sequencedFile.notes.size - 10) {
                for (streak in 1..10) {
                    maxScore += 2 * streak
                }

                maxScore += this * 2 * 10
            }

            return maxScore
        }

    }

}
