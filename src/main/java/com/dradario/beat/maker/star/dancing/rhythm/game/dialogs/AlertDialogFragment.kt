/*
 * Shows a one-button alert whose message and button text come from string resource ids in the
 * fragment arguments. It reports dismissal through a Completable. Pressing the button calls
 * dismiss(), and onDismiss then completes the subject, which finishes dismissCompletable. The
 * arguments must be set before the dialog is created.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject

class AlertDialogFragment : DialogFragment() {

    private val dialogDismissedSubject = PublishSubject.create<Unit>()

    /**
     * ignoreElements forwards only termination. A PublishSubject also hands its completion to
     * subscribers who arrive after it completed, so subscribing late still finishes.
     */
    internal val dismissCompletable: Completable = dialogDismissedSubject.ignoreElements()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getTheme()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The activity and the arguments are asserted non-null here. getInt returns 0 for a
        // missing key.
        return AlertDialog.Builder(activity!!)
                .setMessage(arguments!!.getInt(ARG_MESSAGE))
                .setPositiveButton(arguments!!.getInt(ARG_OK_BUTTON_RES_ID), DialogInterface.OnClickListener { _, _ -> dismiss() })
                .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogDismissedSubject.onComplete()
    }

    companion object {
        const val ARG_MESSAGE = "messageText"
        const val ARG_OK_BUTTON_RES_ID = "okButtonResId"
        const val FRAGMENT_TAG = "com.dradario.beat.maker.star.dancing.rhythm.game.dialogs.alertDialog"
    }
}
