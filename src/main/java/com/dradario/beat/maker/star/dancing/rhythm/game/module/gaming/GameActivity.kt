/*
 * Hosts one rhythm level. It sets up the Pure Data patch and the native resampler once per
 * process, builds a GamePresenter from injected parts, and shows it as a libGDX view with a
 * progress overlay and countdown text on top. The pack named in the launch intent is fetched and a
 * PlaybackController is built for it. Only after that controller's playState first emits true is
 * the level wired: MIDI sequence, pattern grid, clock, hit processor and result pipeline. Back
 * presses and pause clicks share one relay that pauses the game and shows the pause dialog.
 * Lifecycle callbacks start and stop the patch through the patchPlaying flag.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.FragmentActivityApplication
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeOnSuccess
import com.dradario.beat.maker.star.dancing.rhythm.game.data.packs.GetPackUseCase
import com.dradario.beat.maker.star.dancing.rhythm.game.dialogs.AlertDialogs
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelProgress
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Pack
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository
import com.dradario.beat.maker.star.dancing.rhythm.game.module.R
import com.dradario.beat.maker.star.dancing.rhythm.game.module.data.PackLoader
import com.dradario.beat.maker.star.dancing.rhythm.game.module.data.WorkspaceConfig
import com.dradario.beat.maker.star.dancing.rhythm.game.module.data.packs.MidiLoader
import com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample.NativeResampler
import com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample.PdAudioConfig
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.CountdownBinder
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.CountdownTextPresenter
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.countdown.countdownModule
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.pause.PauseDialogFragment
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.pause.PauseDialogHost
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.pause.PauseStateHolder
import com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.time.module as timeModule
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.pd.PdPlayer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.sampleplayer.PdSamplePlayer
import com.dradario.beat.maker.star.dancing.rhythm.game.module.sampleplayer.PlaybackController
import com.dradario.beat.maker.star.dancing.rhythm.game.module.playback.sequencing.SequencedMidiFile
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.puredata.core.PdBase
import org.puredata.core.utils.IoUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Acts as the libGDX application host, the pause-dialog host and the dismiss listener at once, and
 * supplies its own Kodein container to both injected fields and GamePresenter.
 */
class GameActivity : FragmentActivityApplication(), PauseDialogHost, PauseDialogFragment.DismissListener, KodeinAware {

    /**
     * Container found from the surrounding context; the activity's own container extends it, so
     * parent bindings stay visible.
     */
    private val parentKodein: Kodein by closestKodein()

    /**
     * Built lazily, so the PauseStateHolder provider reads the lateinit field only when requested;
     * a request before pauseStateHolder is assigned in onCreate throws
     * UninitializedPropertyAccessException.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(gameModule)
        import(countdownModule)
        import(timeModule)

        // A provider rather than a singleton, but each request still returns this same activity.
        bind<PauseDialogHost>() with provider { this@GameActivity }
        bind<PauseStateHolder>() with provider { pauseStateHolder }
        bind<String>(tag = "COUNTDOWN_TEXT") with provider { getString(R.string.countdown_finished_text) }
    }

    /**
     * Injected fields are resolved from the container above on first access.
     */
    private val getPacksUseCase: GetPackUseCase by instance()
    private val packsRepository: ContentRepository by instance()
    private val gameAnalytics: GameEventListener by instance()
    private val countdownPM: CountdownTextPresenter by instance()

    /**
     * True while the patch is playing; startPlayer sets it and onStop clears it, so play() runs at
     * most once between stops.
     */
    private var patchPlaying: Boolean = false
    private lateinit var game: GamePresenter
    /**
     * Null until the pack arrives, so startPlayer and onStop do nothing before then.
     */
    private var playbackController: PlaybackController? = null
    /** Runs the loaded pack's playback work; shut down with the screen. */
    private var playbackExecutor: ExecutorService? = null
    private lateinit var pauseStateHolder: PauseStateHolder
    private val disposables = CompositeDisposable()
    private val activityHelper: ActivityCallback = NoOpActivityCallback()
    /**
     * Emits on every back press and on pause clicks routed through GamePresenter; each emission
     * pauses and shows the dialog.
     */
    private val pauseClick: PublishRelay<Boolean> = PublishRelay.create()

    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Pure Data and the resampler are set up once per process
        if (!pdInitialized) {
            // Any IOException from extraction or openPatch is only logged; the bang, the library
            // load and the flag still run, so setup is not retried later in the process.
            try {
                val workspace = WorkspaceConfig(this, applicationContext.filesDir)
                try {
                    val dir = workspace.context.filesDir
                    // Adds the files directory and the native library directory to the Pure Data
                    // search path before the patch is opened.
                    PdBase.addToSearchPath(dir.absolutePath)
                    PdBase.addToSearchPath(workspace.context.applicationInfo.nativeLibraryDir)
                } catch (e: IOException) {
                    Logger2.error("unable to unpack extensions:", e)
                }
                // Unpacks the asset archive into the working space; the patch file opened next is
                // read from there.
                IoUtils.extractZipResource(workspace.context.assets.open("drumpads.zip"), workspace.workingSpace)
                val pdPatch = File(workspace.workingSpace, "drumpads.pd")
                PdBase.openPatch(pdPatch.absolutePath)
            } catch (e: IOException) {
                Logger2.error("Failed to init pd patch", e)
            }
            PdBase.sendBang("stereo")
            System.loadLibrary("resampler")

            pdInitialized = true
        }
        // Called only after the Pd setup, so the patch is open before the libGDX view is created.
        super.onCreate(savedInstanceState)

        val gameResultRelay: PublishRelay<LevelProgress> = PublishRelay.create()
        // Every result pushed into this relay opens the results screen, which also finishes this
        // activity.
        gameResultRelay.subscribeNext { openResults(it) }.addTo(disposables)

        // Arguments are positional. The last one picks the locale: below SDK 24 the single
        // configuration locale, otherwise the first entry of the locale list.
        game = GamePresenter(
            kodein.direct.instance(),
            kodein.direct.instance(),
            gameResultRelay,
            kodein.direct.instance(),
            kodein.direct.instance(),
            pauseClick,
            getString(R.string.game_hit_perfect),
            getString(R.string.game_hit_good),
            getString(R.string.game_hit_miss),
            gameAnalytics,
            if (Build.VERSION.SDK_INT < 24) resources.configuration.locale else resources.configuration.locales[0]
        )

        // Must exist before pauseClick subscribes on the next line and before anything asks the
        // container for a PauseStateHolder.
        pauseStateHolder = PauseStateHolder(game, this)
        pauseClick.subscribeNext {
            pauseStateHolder.pause()
            pauseStateHolder.pauseDialogDisplayer.showPauseDialog()
        }.addTo(disposables)

        val config = AndroidApplicationConfiguration()
        config.useAccelerometer = false
        config.useCompass = false
        // The wakelock keeps the screen on during play; accelerometer and compass are not needed.
        config.useWakelock = true
        // The game view becomes the content, and each later addContentView call stacks another
        // layer above it.
        setContentView(initializeForView(game, config))

        val progressView = LayoutInflater.from(this).inflate(R.layout.progress_view, null, false)
        // -1 is MATCH_PARENT, so the progress view covers the game until the success callback
        // removes it.
        addContentView(progressView, ViewGroup.LayoutParams(-1, -1))
        val countdownTextView = LayoutInflater.from(this).inflate(R.layout.view_countdown, null, false)
        addContentView(countdownTextView, ViewGroup.LayoutParams(-1, -1))
        CountdownBinder(countdownPM, countdownTextView.findViewById<TextView>(R.id.tvCountdown))

        val level = intent.getIntExtra(EXTRA_SELECTED_LEVEL, -1)
        // -1 is the default for a missing extra, so launching without a level throws before any
        // pack is loaded.
        if (level == -1) {
            throw IllegalArgumentException("Wrong level to start")
        }

        // load the pack, then wait until the player is ready before starting the level
        getPacksUseCase.getPack(intent.getStringExtra(SAMPLEPACK_KEY))
            .observeOnMainThread()
            .doOnSuccess { loadGamePack(it) }
            .flatMap { pack ->
                playbackController!!.playState.filter { it }.firstOrError().map { pack }
            }
            .observeOnMainThread()
            .subscribe({ pack ->
                startPlayer()
                // Runs on the main thread once the controller first reports playing; the
                // startPlayer call just before it plays only if the patch is not already playing.
                game.packName = pack.samplepack
                game.level = level
                game.bpm = pack.bpm
                // The level indexes both lists. For example, level 2 uses the MIDI key
                // pack.midi[2] and the sequence pack.sequences[2]. The files are read from
                // filesDir/<samplepack>.
                val midiFile = MidiLoader(File(filesDir, pack.samplepack)).loadMidiFiles(pack)[pack.midi[level]]!!
                game.currentSequence = pack.sequences[level]
                game.sequencedFile = SequencedMidiFile(midiFile, game.currentSequence)
                // Must run before PatternGrid is built, because the grid takes notesByPart with
                // !!.
                game.buildNotesByPart()
                game.playingGrid = PatternGrid(
                    game.sequencedFile.lengthInTicks,
                    game.sequencedFile.sequenceNotes,
                    game.currentSequence,
                    game.notesByPart!!
                )
                // The clock pushes ticks at the pack's bpm into tickRelay, which drives both the
                // grid and the end-of-level check.
                game.tickProvider = PlaybackClock(pack.bpm, game.tickRelay)
                // The first tick at or past the sequence length marks the end. With lengthInTicks
                // 1920, a tick of 1900 is ignored and 1925 passes.
                val lastTick = game.tickRelay.filter { it >= game.sequencedFile.lengthInTicks }
                val levelKey = LevelKey(pack.samplepack, level)
                // Waits for both the level end (then the next score) and the stored result for
                // this key. saveResult yields a Single, which flatMap unwraps. The result goes to
                // gameResultConsumer, and the subscription is cleared in onDestroy.
                Singles.zip(
                    lastTick.firstOrError().flatMap { game.scoreRelay.firstOrError() },
                    game.getLevelResultUseCase.getLevelResult(levelKey)
                ) { score, progress -> game.saveResult(levelKey, score, progress) }
                    .flatMap { it }
                    .subscribeNext { game.gameResultConsumer.accept(it) }
                    .addTo(game.subscriptions)
                // Creates the hit processor before pad clicks are forwarded, because the next
                // line's lambda reads it.
                game.initHitProcessor()
                game.padClickRelay.subscribeNext { game.hitProcessor.padsClickedRelay.accept(it) }.addTo(game.subscriptions)
                game.gameInitializedRelay.accept(Unit)
                game.gameAnalytics.onLevelStart(pack.samplepack, level)
                // dismiss reports a quit to analytics only once this is set.
                game.playbackStarted = true

                (progressView.parent as ViewGroup).removeView(progressView)

                // If the player paused while the pack was loading, pausing again right after the
                // start keeps the level from running behind the dialog.
                pauseStateHolder.game.startPlayback()
                if (pauseStateHolder.isPaused) {
                    pauseStateHolder.pause()
                }
            }, { error ->
                AlertDialogs.show(this, getErrorMessage(error), R.string.error_dialog_ok_button)
                    .subscribe { finish() }
            })
            .addTo(disposables)

        // Receives the activity only after the whole setup has been queued.
        activityHelper.onActivity(this)
    }

    override fun onStart() {
        super.onStart()
        // Resumes the patch after onStop; does nothing before the pack has loaded.
        startPlayer()
    }

    override fun onResume() {
        super.onResume()

        // Re-shows the dialog after returning; showPauseDialog's tag check prevents a second copy.
        pauseStateHolder.apply {
            if (isPaused) {
                pauseDialogDisplayer.showPauseDialog()
            }
        }
    }

    override fun onPause() {
        // Every pause of the activity pauses the game, so the dialog appears on return.
        pauseStateHolder.pause()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Sends the stop bang and stops PdPlayer only if playing; clearing the flag lets onStart
        // play again.
        if (playbackController != null && patchPlaying) {
            PdBase.sendBang("stopplay")
            PdPlayer.stop()
            patchPlaying = false
        }
    }

    override fun onBackPressed() {
        // Back never finishes directly; it goes through the pause relay like an in-game pause
        // click.
        pauseClick.accept(true)
    }

    override fun onDestroy() {
        game.run {
            // The tick provider and hit processor are assigned only in the pack callback, so they
            // are touched only after playback started.
            if (playbackStarted) {
                tickProvider.stop()
                hitProcessor.stop()
            }
            subscriptions.clear()
            playbackController?.release()
            startSubscription.dispose()
        }
        countdownPM.disposables.clear()
        // The controller is released inside the block above; its disposables and executor are
        // ended here.
        playbackController?.disposables?.dispose()
        playbackExecutor?.shutdown()
        game.beatsProvider.release()
        // Also cancels the pack load if it is still in flight.
        disposables.dispose()
        super.onDestroy()
    }

    private fun startPlayer() {
        playbackController?.let {
            if (!patchPlaying) {
                it.play()
                patchPlaying = true
            }
        }
    }

    override fun showPauseDialog() {
        // The tag lookup keeps at most one pause dialog attached.
        if (supportFragmentManager.findFragmentByTag(PAUSE_FRAGMENT_TAG) == null) {
            val pauseDialogFragment = PauseDialogFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(pauseDialogFragment, PAUSE_FRAGMENT_TAG)
            transaction.commit()
        }
    }

    override fun dismiss() {
        game.run {
            // Quit is reported only after the level actually started, so leaving during loading is
            // not counted.
            if (playbackStarted) {
                gameAnalytics.onQuit(packName, level)
            }
        }
        finish()
    }

    private fun openResults(result: LevelProgress) {
        // Implicit intent resolved by its action; the extras carry pack, level, score, max score
        // and accuracy, and finish drops the game from the back stack.
        val intent = Intent("com.dradario.beat.maker.star.gaming.OPEN_RESULTS")
        intent.putExtra("com.dradario.beat.maker.star.gaming.GAME_PACK_NAME_EXTRA", result.levelKey.packName)
        intent.putExtra("com.dradario.beat.maker.star.gaming.GAME_LEVEL_EXTRA", result.levelKey.level)
        intent.putExtra("com.dradario.beat.maker.star.gaming.GAME_SCORE_EXTRA", result.score)
        intent.putExtra("com.dradario.beat.maker.star.gaming.GAME_SCORE_MAX_POSSIBLE_EXTRA", result.maxScore)
        intent.putExtra("com.dradario.beat.maker.star.gaming.GAME_ACCURACY_EXTRA", result.progress)
        startActivity(intent)
        finish()
    }

    private fun loadGamePack(pack: Pack) {
        val resampler = NativeResampler()
        val audioConfig = PdAudioConfig(this)
        val samplePlayer = PdSamplePlayer
        val packProvider = PackLoader(this, resampler, audioConfig, packsRepository)
        // Each call makes a new single-thread executor and keeps it so onDestroy can shut it down.
        val scheduler = Schedulers.from(Executors.newSingleThreadExecutor().also { playbackExecutor = it })
        playbackController = PlaybackController(this, pack, samplePlayer, packProvider, scheduler)
    }

    companion object {

        private const val EXTRA_SELECTED_LEVEL = "selectedLevel"
        private const val SAMPLEPACK_KEY = "samplepack"
        private const val PAUSE_FRAGMENT_TAG = "com.dradario.beat.maker.star.PAUSE_FRAGMENT_TAG"

        /**
         * Lives in the companion object, so it persists across activity instances for the life of
         * the process.
         */
        private var pdInitialized = false

        /**
         * The pack short name is the key later passed to getPack; the level must not be -1.
         */
        fun launch(activity: Activity, level: Int, packShortName: String) {
            val intent = Intent(activity, GameActivity::class.java)
            intent.putExtra(EXTRA_SELECTED_LEVEL, level)
            intent.putExtra(SAMPLEPACK_KEY, packShortName)
            activity.startActivity(intent)
        }
    }
}
