/*
 * Helpers for the exit dialog's app list. They check whether a promoted app is installed and find
 * the CrossPromoApp whose package on a given market matches.
 */
package com.dradario.exit_dialog

import android.content.Context
import android.content.pm.PackageManager

/**
 * Only NameNotFoundException maps to false. A null appId is queried as an empty name rather than
 * returning early.
 */
fun ExitDialogFeature.ExitAppItem.isInstalled(context: Context): Boolean {
    return try {
        val pm: PackageManager = context.packageManager
        // The returned PackageInfo is unused. Only whether the lookup throws decides the answer.
        pm.getPackageInfo(appId ?: "", PackageManager.GET_ACTIVITIES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Returns the first entry in declaration order whose package for the market matches. A null
 * pkgName never matches, so the result is then null.
 */
fun findByPackage(pkgName: String?, market: Market): CrossPromoApp? {
    for (promoApp in CrossPromoApp.values()) {
        if (promoApp.getPackageFor(market) == pkgName) {
            return promoApp
        }
    }
    return null
}
