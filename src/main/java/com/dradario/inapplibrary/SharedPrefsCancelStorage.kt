/*
 * Keeps the cancel request in a private SharedPreferences file under three keys; flags that were
 * never written read as false.
 */
package com.dradario.inapplibrary

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class SharedPrefsCancelStorage(context: Context) : CancelPurchaseStorage {

    private companion object {
        private const val PREFS_FILE_NAME = "CANCEL_PURCHASE_PREFS"
        private const val NEED_TO_CANCEL_KEY = "NEED_TO_CANCEL"
        private const val NEED_TO_CANCEL_ALL_KEY = "NEED_TO_CANCEL_ALL"
        private const val SKU_FOR_CANCEL_KEY = "SKU_FOR_CANCEL"
    }

    @SuppressLint("CommitPrefEdits")
    private val prefs: SharedPreferences =
            context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)

    override fun needsCancel() = prefs.getBoolean(NEED_TO_CANCEL_KEY, false)

    override fun needsCancelAll() = prefs.getBoolean(NEED_TO_CANCEL_ALL_KEY, false)

    override fun getSkuForCancel(): String = prefs.getString(SKU_FOR_CANCEL_KEY, "")

    /**
     * apply updates memory at once and writes to disk in the background, so reads in this process
     * see the value immediately.
     */
    override fun requestCancel() {
        prefs.edit().putBoolean(NEED_TO_CANCEL_KEY, true).apply()
    }

    /**
     * Sets only its own key; CancelPurchaseActivity also calls requestCancel, because needsCancel
     * decides whether any cancel is handled.
     */
    fun requestCancelAll() {
        prefs.edit().putBoolean(NEED_TO_CANCEL_ALL_KEY, true).apply()
    }

    fun setSkuForCancel(sku: String) {
        prefs.edit().putString(SKU_FOR_CANCEL_KEY, sku).apply()
    }

    /**
     * All three keys are reset in one edit, so they are committed together.
     */
    override fun clearCancelState() {
        prefs.edit().apply {
            putBoolean(NEED_TO_CANCEL_KEY, false)
            putBoolean(NEED_TO_CANCEL_ALL_KEY, false)
            putString(SKU_FOR_CANCEL_KEY, "")
        }.apply()
    }

}
