/*
 * Records a purchase cancel request from its launch intent into SharedPrefsCancelStorage, shows a
 * toast and closes at once.
 */
package com.dradario.inapplibrary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

class CancelPurchaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(intent) {
            handleIntent(this)
        }
    }

    /**
     * Intents sent to an already running instance are handled the same way.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * If both extras are present, the cancel-all branch runs second and its reset erases the sku,
     * leaving only cancel-all stored. finish runs whether or not any extra matched.
     */
    private fun handleIntent(intent: Intent) {

        with(SharedPrefsCancelStorage(context = this)) {

            val skuExtraKey = getString(R.string.inapp_library_sku_key)
            val skuAllExtraKey = getString(R.string.inapp_library_all_sku_key)

            if (intent.hasExtra(skuExtraKey)) {
                resetCancelFlags(this)
                setSkuForCancel(intent.getStringExtra(skuExtraKey))
                showConfirmation()
            }

            if (intent.hasExtra(skuAllExtraKey)) {
                resetCancelFlags(this)
                requestCancelAll()
                showConfirmation()
            }

        }

        finish()

    }

    private fun showConfirmation() {
        Toast.makeText(
                this,
                "Well done! Launch the app for finish canceling.",
                Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Erases any earlier request, then sets the general flag that needsCancel checks.
     */
    private fun resetCancelFlags(storage: CancelPurchaseStorage) {
        storage.apply {
            clearCancelState()
            requestCancel()
        }
    }
}
