/*
 * Runs one rhythm-game level on top of libGDX Game: it builds the gaming screen, then wires keypad
 * taps and pause events once both the screen and the level data are ready. On each beat event it
 * plays MIDI events in 30-tick steps, and it scores hits and skipped notes into one shared
 * statistics object that the screen reads. The level data (sequencedFile, currentSequence,
 * playingGrid, tickProvider) must be assigned before initHitProcessor, startPlayback or render use
 * it. startPlayback and setPlaying do nothing until playbackStarted is true. saveResult merges a
 * finished run with the stored result and saves it.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.badlogic.gdx.Game
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult.LevelResultUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.levelresult2.LevelResultsUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelProgress
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.BeatsProvider
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.EventScheduler
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.PlaybackState
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.SequencedMidiFile
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.TrackState
import com.dradario.beat.maker.star.dancing.rhythm.game.module.sampleplayer.PdSamplePlayer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.CountdownController
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.hud.effects.TriangleEffect
import com.badlogic.gdx.Gdx
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeOnSuccess
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import java.util.Locale

import kotlin.math.max
import kotlin.math.min

/**
 * Extends libGDX Game, so render() runs every frame and forwards to the GamingScreen that create()
 * installs as screen.
 */
class GamePresenter(internal val saveLevelResultUseCase: LevelResultsUseCase,
                    internal val getLevelResultUseCase: LevelResultUseCase,
                    internal val gameResultConsumer: Consumer<LevelProgress>,
                    private val countdownController: CountdownController,
                    val beatsProvider: BeatsProvider,
                    internal val pauseClickConsumer: Consumer<Boolean>,
                    internal val perfectHitText: String,
                    internal val goodHitText: String,
                    internal val missHitText: String,
                    val gameAnalytics: GameEventListener,
                    private val currentLocale: Locale) : Game() {
    /**
     * Receives the lane index of each keypad tap, forwarded in init once the screen is wired.
     */
    internal val padClickRelay = PublishRelay.create<Int>()
    internal val sequencePlayer = PlaybackState()
    internal val tickRelay = sequencePlayer.tickRelay
    internal val subscriptions = CompositeDisposable()
    /**
     * Starts out already disposed, so the first dispose() in scheduleCountdown does nothing.
     */
    internal var startSubscription: Disposable = Disposables.disposed()
    private var playbackSubscription: Disposable = Disposables.disposed()
    private var scoreSubscription: Disposable = Disposables.disposed()
    /**
     * Seeded with empty statistics, so the screen gets a value as soon as it subscribes. After
     * initHitProcessor it keeps re-emitting the same mutated instance.
     */
    internal val scoreRelay = BehaviorRelay.createDefault(HitStatistics())
    /**
     * zip pairs each emission here with one from gameInitializedRelay, so the wiring in init runs
     * once per pair of signals.
     */
    private val screenSetRelay = PublishRelay.create<Unit>()
    internal val gameInitializedRelay = PublishRelay.create<Unit>()

    /**
     * Gates render's skip detection until playingGrid and tickProvider have been handed to the
     * screen.
     */
    internal var screenReady = false
    var playbackStarted = false
    lateinit var hitProcessor: HitProcessor
    internal lateinit var sequencedFile: SequencedMidiFile
    lateinit var packName: String
    internal lateinit var playingGrid: PatternGrid
    lateinit var tickProvider: TickSource
    internal var notesByPart: Map<Int, List<Int>>? = null
    internal var bpm: Int = 0
    internal lateinit var currentSequence: List<Int>
    var level: Int = -1

    init {
        // Wires the screen once both the screen is set and the game is initialized
        Observable.zip(screenSetRelay, gameInitializedRelay, BiFunction<Unit, Unit, Unit> { _, _ -> Unit }).subscribeNext { _ ->
            val localScreen = screen as GamingScreen
            // postRunnable defers the grid setup to the render thread, where it runs before a
            // later frame.
            Gdx.app.postRunnable(GamingScreen.GridSetupTask(localScreen, playingGrid, tickProvider))
            localScreen.keyPad.laneTaps.subscribeNext { padClickRelay.accept(it) }.addTo(subscriptions)
            // Only pause events that are true are reported; false events are ignored.
            localScreen.paused.subscribeNext {
                if (it) {
                    gameAnalytics.onPause()
                    pauseClickConsumer.accept(it)
                }
            }.addTo(subscriptions)
            // Set last, so render starts reading the grid only after the keypad and pause streams
            // are connected.
            screenReady = true
        }.addTo(subscriptions)
    }

    override fun create() {
        // Only even, rising streak values greater than zero pass. distinctUntilChanged drops a
        // value that is not above the one before it. For example, streaks 1,2,3,4,0,1,2 become
        // 2,4,0,2 after the even filter, then 2,4,2. A streak held at 10 is emitted once.
        val streaks = scoreRelay.map { it.streak }.filter { it % 2 == 0 }.distinctUntilChanged { old, new -> new <= old }.filter { it > 0 }
        screen = GamingScreen(scoreRelay, streaks, perfectHitText, goodHitText, missHitText, currentLocale)

        // The screen is shown before signalling, so the zip wiring finds a ready GamingScreen.
        screen?.show()
        screenSetRelay.accept(Unit)
    }

    /**
     * Maps each part number in currentSequence to the distinct note numbers that sequencedFile
     * holds for that part.
     */
    internal fun buildNotesByPart() {
        // A repeated part in currentSequence writes the same key again with the same notes.
        notesByPart = hashMapOf<Int, List<Int>>().apply {
            currentSequence.forEach { part ->
                put(part, sequencedFile.getDistinctNoteNumbers(part))
            }
        }
    }

    /**
     * Builds a fresh pad mapper, event scheduler and hit processor for one run. It needs
     * sequencedFile, currentSequence and playingGrid to be set, and screen must be a GamingScreen
     * by the time hits arrive.
     */
    fun initHitProcessor() {
        val padMapper = PadToNoteMapper(currentSequence, sequencedFile)
        // A replay starts with every note unplayed again.
        sequencedFile.sequenceNotes.forEach { it.played = false }
        val eventScheduler = EventScheduler(sequencedFile.sequenceNotes, tickRelay)
        hitProcessor = HitProcessor(PdSamplePlayer,
                tickRelay,
                eventScheduler,
                currentSequence,
                padMapper,
                HitWindows())
        // scan emits the seed first and then mutates and returns that same HitStatistics instance,
        // so every value sent to scoreRelay is one shared object. The previous run's scan is
        // disposed, so its statistics no longer reach scoreRelay.
        scoreSubscription.dispose()
        // Hits from the processor and SkipHits that render pushes into playingGrid.skipHits go
        // through the same scoring.
        scoreSubscription = hitProcessor.hitResults.mergeWith(playingGrid.skipHits).scan(HitStatistics()) { currentScore, hit ->
            val oldScore = currentScore.score
            // This text becomes the label drawn beside the flash; a SkipHit gets an empty string
            // and draws no label.
            val text = when (hit) {
                is PerfectHit -> perfectHitText.apply { Logger2.debug("HitDetection", "PerfectHit, note = ${hit.note?.noteNumber}") }
                is GoodHit -> goodHitText.apply { Logger2.debug("HitDetection", "GoodHit, note = ${hit.note?.noteNumber}") }
                is MissHit -> missHitText.apply { Logger2.debug("HitDetection", "MissHit") }
                is SkipHit -> "".apply { Logger2.debug("HitDetection", "SkipHit") }
            }

            // A tapped miss and an untouched note count the same: the streak drops to 0 and
            // missCount rises.
            if (hit is MissHit || hit is SkipHit) {
                currentScore.streak = 0
                currentScore.missCount++
            } else {
                // The streak is capped at 10, and the gain is the hit's type times the new streak.
                // For example, a hit of type 2 that raises the streak from 3 to 4 adds 8.
                currentScore.streak = min(currentScore.streak + 1, 10)
                currentScore.score += hit.type * currentScore.streak
                currentScore.hitCount++
                if (hit is PerfectHit) currentScore.perfectCount++ else currentScore.goodCount++
            }

            with(screen as GamingScreen) {
                with(noteBoard) {
                    // The gain is computed after the update above, so it matches what this hit
                    // added.
                    val scoreGain = currentScore.score - oldScore
                    when (hit) {
                        is PerfectHit, is GoodHit -> {
                            val column = hit.pad
                            val x = cellOffsets[column]
                            val color = cellColorProvider.getCellColor(column)
                            addFlash(x, color)
                            // The colour is copied for the two alpha variants, so the colour from
                            // the provider is not mutated. The effect is placed at the vertical
                            // middle of the note board.
                            flashes.add(TriangleEffect(color,
                                    color.cpy().apply { a = 0.7f },
                                    color.cpy().apply { a = 0f },
                                    Vector2(x, y + height / 2)))
                            addLabel(x, 26f, 104f, text, color)
                            addLabel(x, 200f, 316f, "+$scoreGain", Color.WHITE)
                        }
                        is MissHit -> {
                            val column = hit.pad
                            val x = cellOffsets[column]
                            // A miss flashes the provider's default colour and shows no score
                            // gain.
                            val color = cellColorProvider.defaultColor
                            addFlash(x, color)
                            addLabel(x, 26f, 104f, text, color)
                        }
                        else -> return@with
                    }
                }
            }

            // The same accumulator instance is returned, so the mutations above carry into the
            // next hit.
            return@scan currentScore
        }.subscribeNext { newScore ->
            Logger2.debug("HitDetection", "Current score: ${newScore.score}, streak: ${newScore.streak}")
            // Each value pushes the shared statistics to the screen through scoreRelay.
            scoreRelay.accept(newScore)
        }.addTo(subscriptions)
    }

    /**
     * Resets the sequencer, loads the file into a fresh, unmuted TrackState and marks it playing.
     * setPlaying(false) then schedules playback at once, without waiting for the countdown.
     */
    fun startPlayback() {
        if (playbackStarted) {
            sequencePlayer.apply {
                checkAndReset()
                midiFile = sequencedFile
                trackState = TrackState(eventHandler).apply {
                    events = sequencedFile.notes
                    muted = false
                }
                playing = true
            }
            setPlaying(false)
        }
    }

    /**
     * Passing true waits for the countdown to finish before playback, and passing false schedules
     * playback right away. Both paths start the countdown controller with bpm and start the tick
     * provider.
     */
    fun setPlaying(isPlaying: Boolean) {
        if (playbackStarted) {
            if (isPlaying) {
                scheduleCountdown()
                gameAnalytics.onResume()
            } else {
                scheduleTrackPlayback()
            }
            countdownController.start(bpm)
            tickProvider.start()
        }
    }

    /**
     * The previous subscription is disposed first, so only one beat stream advances the sequencer.
     */
    internal fun scheduleTrackPlayback() {
        playbackSubscription.dispose()
        playbackSubscription = beatsProvider.events.subscribeNext {
            with(sequencePlayer) {
                if (playing) {
                    val startTick = position
                    // trackState and its events must already be set, as startPlayback does;
                    // otherwise the !! throws.
                    val state = trackState!!
                    val events = state.events!!
                    // Plays every event that falls within the next 30-tick step
                    if (state.index < events.size) {
                        // For example, with position 60 and events at ticks 50, 70 and 95, this
                        // plays 50 and 70 (both below 90), leaves index on 95, publishes 60 and
                        // moves position to 90.
                        var midiEvent = events[state.index]
                        // Each beat plays all events whose tick is below startTick + 30, then moves
                        // the window 30 ticks ahead.
                        while (midiEvent.tick < startTick + 30L) {
                            state.midiEventPlayer.onEvent(midiEvent)
                            state.eventRelay.accept(midiEvent)
                            state.index++
                            if (state.index >= events.size) {
                                break
                            }
                            midiEvent = events[state.index]
                        }
                    }
                    // The step's start tick is published before the position advances.
                    tickRelay.accept(position)
                    position += 30L

                    // Playback stops itself once the tick reaches the file's duration; that last
                    // tick is published too, as it marks the level's end.
                    if (position >= midiFile!!.lengthInTicks) {
                        // For example, with lengthInTicks 100 and position 90, the step publishes
                        // 90, position becomes 120, and 120 is published before the reset.
                        tickRelay.accept(position)
                        checkAndReset()
                    }
                }
            }
        }
    }

    private fun scheduleCountdown() {
        startSubscription.dispose()
        // ignoreElements waits for the countdown's tick stream to complete and then starts track
        // playback.
        startSubscription = countdownController.ticks.ignoreElements().subscribeOnSuccess { scheduleTrackPlayback() }
    }

    /**
     * Keeps the better of this run and the stored result (the stored seed stays), marks the level
     * played, stores it with the pack's new star total, and answers this run's progress.
     */
    internal fun saveResult(levelKey: LevelKey, score: HitStatistics, stored: LevelResult): Single<LevelProgress> {
        // The reported progress always holds this run's score and the level's computed maximum,
        // even when the stored result is kept.
        val progress = LevelProgress(levelKey, score.score, calculateMaxScore(this), score.accuracy)
        // The comparison is strict, so a tie keeps the stored score and accuracy.
        val best = if (score.score > stored.score) {
            LevelResult(score = score.score, accuracy = score.accuracy, seed = stored.seed, played = true)
        } else {
            stored.copy(played = true)
        }
        val pair = LevelResultsUseCase.LevelResultPair(levelKey, best)
        // Takes only the first emission of the pack's stored results, turns it into star counts
        // with the new pair, sums them and saves. It emits progress only after the save completes.
        return saveLevelResultUseCase.levelResultRepository.getLevelResults(levelKey.packName).firstOrError()
            .map(LevelResultsUseCase.ResultsMapper(pair))
            .flatMapCompletable { stars ->
                saveLevelResultUseCase.LevelResultSaver(pair).apply((stars as List<*>).sumOf { it as Int }) as io.reactivex.Completable
            }
            .toSingleDefault(progress)
    }

    /**
     * Stops the beat source and the countdown and ends track playback. Score and screen
     * subscriptions stay active.
     */
    fun stopGame() {
        beatsProvider.stop()
        countdownController.reset()
        if (!playbackSubscription.isDisposed) {
            playbackSubscription.dispose()
        }
    }

    override fun render() {
        if (screenReady) {
            with(playingGrid) {
                // This is the row one behind the current time, floored at 0. For example, time 250
                // with rowTicks 100 gives row 1.
                val row = max(0, (tickProvider.currentTick() / rowTicks).toInt() - 1)
                // When the row changes, each untouched note in the row just passed turns into one
                // SkipHit. The row is handled only once because lastRow is updated.
                if (row != lastRow) {
                    // Each cell that holds a note not yet marked played is reported once as a
                    // SkipHit, which the scoring scan counts as a miss.
                    rows[row].cells.filter { it.note != null && !it.isPlayed }
                            .forEach {
                                Logger2.debug("HitDetection", "Not touched note detected")
                                skipHits.accept(SkipHit)
                            }
                    lastRow = row
                }
            }
        }
        // Forwards the frame to the current screen after the skip check.
        super.render()
    }

    companion object {

        @JvmStatic
        fun calculateMaxScore(presenter: GamePresenter): Int {
            var maxScore = 0

            // This assumes 2 points per player note. The first 10 notes ramp the streak from 1 to
            // 10 (2 × 55 = 110), and every later note earns 2 × 10. For example, 15 notes gives
            // 110 + 5 × 20 = 210, and 5 notes give 2 × 15 = 30.
            with(presenter.sequencedFile.sequenceNotes.size) {
                for (streak in 1..min(this, 10)) {
                    maxScore += 2 * streak
                }

                // This adds nothing when there are 10 notes or fewer.
                maxScore += max(0, this - 10) * 2 * 10
            }

            return maxScore
        }

    }

}
