/*
 * Adds an AlertDialogFragment to the given activity in one call. It returns the fragment's
 * Completable, which finishes when the dialog is dismissed.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dialogs

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import io.reactivex.Completable

object AlertDialogs {

    @JvmStatic
    fun show(activity: FragmentActivity, messageResId: Int, okButtonResId: Int): Completable {                             //Completes on fragment dismissed
        // The bundle is sized for the two ids that onCreateDialog reads back.
        val arguments = Bundle(2)
        arguments.putInt(AlertDialogFragment.ARG_MESSAGE, messageResId)
        arguments.putInt(AlertDialogFragment.ARG_OK_BUTTON_RES_ID, okButtonResId)

        return AlertDialogFragment()
                .apply { setArguments(arguments) }
                .apply {
                    // commitAllowingStateLoss does not throw if the activity has already saved its
                    // state. In that case, the added dialog may be lost on restore.
                    activity.supportFragmentManager.beginTransaction()
                            .add(this, AlertDialogFragment.FRAGMENT_TAG)
                            .commitAllowingStateLoss()
                }.run { dismissCompletable }
    }
}
