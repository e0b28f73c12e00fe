/*
 * Declares the "exit_dialog" feature: each property is bound to a config field by @FeatureField
 * and marked @Optional, so it stays null when that field is absent. The fields are the dialog's
 * texts, a header url and a list of apps, each given as a name and id pair.
 */
package com.dradario.exit_dialog

import com.dradario.custompromos.Feature
import com.dradario.custompromos.annotations.FeatureField
import com.dradario.custompromos.annotations.Optional

class ExitDialogFeature : Feature {
    companion object {
        const val KEY = "exit_dialog"
    }

    @FeatureField("description")
    @Optional
    var description: String? = null

    @FeatureField("header_url")
    @Optional
    var headerUrl: String? = null

    @FeatureField("positive_text")
    @Optional
    var positiveText: String? = null

    @FeatureField("negative_text")
    @Optional
    var negativeText: String? = null

    @FeatureField("neutral_text")
    @Optional
    var neutralText: String? = null

    @FeatureField("exit_apps")
    @Optional
    var exitApps: Array<ExitAppItem>? = null

    data class ExitAppItem(@FeatureField("app_name") var appName: String? = null,
                           @FeatureField("app_id") var appId: String? = null)

    /**
     * This returns the same KEY constant that others can read without an instance.
     */
    override val key: String
        get() = KEY
}
