/*
 * Shows a full-screen spinner over an Activity's content view, and error dialogs for failed ads,
 * as the AdView the unlocker drives. Every UI change goes through runOnActivity, which holds the
 * Activity weakly, skips finishing Activities and runs the change on the UI thread. The spinner
 * view is inflated once, then attached to or detached from android.R.id.content.
 */
package com.dradario.ads3

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.dradario.ads3.api.AdView
import java.lang.ref.WeakReference

class LoadingOverlay(activity: Activity) : AdView {

    private val blockTouches = false
    private val activityRef = WeakReference(activity)
    /**
     * Inflated lazily on the first showOverlay and kept for reuse; having a parent means it is
     * currently shown.
     */
    private var overlayContainer: ViewGroup? = null

    override fun showOverlay() {
        runOnActivity { activity ->
            if (blockTouches) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
            if (overlayContainer == null) {
                overlayContainer = LayoutInflater.from(activity).inflate(R.layout.layout_spinner, null, false) as ViewGroup
                overlayContainer!!.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // The parent check stops repeated showOverlay calls from adding the view twice, which
            // would throw because a View can have only one parent.
            if (overlayContainer!!.parent == null) {
                val content = contentView
                // Defer the change while a layout pass is pending.
                if (content != null && content.isLayoutRequested) {
                    runOnActivity {
                        contentView?.addView(overlayContainer)
                    }
                } else {
                    contentView?.addView(overlayContainer)
                }
            }
        }
    }

    override fun hideOverlay() {
        runOnActivity { activity ->
            if (overlayContainer != null) {
                val content = contentView
                if (content != null && content.isLayoutRequested) {
                    runOnActivity {
                        contentView?.removeView(overlayContainer)
                    }
                } else {
                    contentView?.removeView(overlayContainer)
                }
            }
            if (blockTouches) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }
    }

    override fun showAdNotAvailable() {
        showErrorDialog(R.string.ad_is_not_available)
    }

    override fun showConnectionError() {
        showErrorDialog(R.string.check_connection)
    }

    private val contentView: ViewGroup?
        get() {
            val activity = activityRef.get()
            // Null once the Activity has been collected; the add and remove calls are then skipped
            // through the safe call.
            return activity?.findViewById(android.R.id.content)
        }

    private fun showErrorDialog(messageId: Int) {
        // A fresh dialog is built on each call; the OK button has no listener, so it only
        // dismisses the dialog.
        runOnActivity { activity ->
            android.support.v7.app.AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .create().show()
        }
    }

    private fun runOnActivity(block: (Activity) -> Unit) {
        val activity = activityRef.get()
        // The Activity is read again inside the UI-thread block because it may be collected
        // between this check and the run.
        if (activity != null && !activity.isFinishing) {
            activity.runOnUiThread {
                val act = activityRef.get()
                if (act != null) {
                    block(act)
                }
            }
        }
    }

}
