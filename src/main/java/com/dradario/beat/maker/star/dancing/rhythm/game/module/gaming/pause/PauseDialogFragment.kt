/*
 * Full-screen, non-cancelable pause dialog offering resume, replay and exit. Button clicks are
 * pushed into relays on a PausePM, which is resolved from a Kodein container that extends the
 * nearest parent container with the pause module. Handlers on those relays first emit hideDialog,
 * which dismisses the dialog on the main thread, and then update the shared PauseStateHolder and
 * its GamePresenter. Exit bypasses the relays and calls the host activity's DismissListener. All
 * subscriptions are made in onViewCreated and released in onDestroyView.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming.pause

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.module.R
import io.reactivex.disposables.CompositeDisposable
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.support.closestKodein
import org.kodein.di.generic.instance

class PauseDialogFragment : DialogFragment(), KodeinAware {

    private val parentKodein by closestKodein()
    /**
     * The container is built on first access, which happens when pm is first read in
     * onViewCreated. By then the fragment is attached, so closestKodein can reach its parent.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(getModule())
    }

    /**
     * PauseModule binds PausePM with a provider. This delegate resolves it once and keeps it, so
     * each fragment uses a single PausePM.
     */
    private val pm: PausePM by instance()

    private var disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(R.style.PauseDialog, 0)
        // Back presses and outside touches cannot close the dialog. It closes only through
        // hideDialog or the host's dismiss.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_game_pause, container, false)
    }

    /**
     * On dialog creation turn off statusbar
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The no-title feature must be requested before content is set, and DialogFragment
        // attaches the view only after this method returns.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvPauseResume).setOnClickListener { pm.resumeClick.accept(Unit) }
        view.findViewById<TextView>(R.id.tvPauseReplay).setOnClickListener { pm.replayClick.accept(Unit) }
        // The host activity must implement DismissListener, otherwise this cast throws when Exit
        // is tapped.
        view.findViewById<TextView>(R.id.tvPauseExit).setOnClickListener { (activity as DismissListener).dismiss() }

        // dismiss touches views, so it is moved onto the main thread. This subscription lives in
        // the fragment's own set.
        pm.hideDialog
                .observeOnMainThread()
                .subscribeNext { dismiss() }
                .addTo(disposables)

        // The resume and replay handlers go into pm.disposables rather than the local set. Both
        // sets are cleared in onDestroyView.
        pm.resumeClick.subscribeNext {
            pm.hideDialog.accept(Unit)
            pm.pauseStateHolder.let {
                it.isPaused = false
                it.game.setPlaying(true)
            }
        }.addTo(pm.disposables)

        pm.replayClick.subscribeNext {
            pm.hideDialog.accept(Unit)
            pm.pauseStateHolder.let {
                it.isPaused = false
                val game = it.game
                // If playback never started, replay only hides the dialog and clears isPaused.
                // Nothing is stopped or restarted.
                if (game.playbackStarted) {
                    // Order matters: stop all three, rebuild the hit processor, then restart
                    // playback.
                    game.beatsProvider.stop()
                    game.hitProcessor.stop()
                    game.tickProvider.stop()

                    game.initHitProcessor()

                    game.startPlayback()

                    // The analytics call runs after the restart and reads level at that
                    // point.
                    game.gameAnalytics.onReplay(game.packName, game.level)
                }
            }
        }.addTo(pm.disposables)
    }

    override fun onStart() {
        // Flags and size are applied before super.onStart, which is where DialogFragment shows the
        // dialog, so the dialog appears already immersive and full-screen.
        dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN

        val dialogWindow = dialog?.window
        val layoutParams = dialogWindow?.attributes
        // Matching the parent in both directions stretches the dialog window over the whole screen
        // instead of its default wrapped size.
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = layoutParams

        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onViewCreated subscribes again for every new view, so each view's subscriptions are
        // released here. clear, unlike dispose, leaves the local set reusable.
        pm.clearDisposables()
        disposables.clear()
    }

    /**
     * Implemented by the host activity and called directly by the Exit button.
     */
    interface DismissListener {
        fun dismiss()
    }
}
