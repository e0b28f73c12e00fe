/*
 * Holds the settings for one MoPub SDK start-up in a single process-wide object. Callers set
 * contextRef, adUnitId and initCallback and add consent-aware networks, then call initializeSdk,
 * which builds an SdkConfiguration from them and subscribes to consent changes. When MoPub reports
 * that initialization has finished, initCallback runs and reset drops the start-up settings. Each
 * later consent change is passed to the registered networks, and the consent dialog is then
 * offered again if the personal info manager asks for it.
 */
package com.dradario.mopub

import android.content.Context
import com.dradario.mopub.ads.ConsentAwareNetwork
import com.mopub.common.MediationSettings
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.common.privacy.ConsentDialogListener
import com.mopub.common.privacy.ConsentStatus
import com.mopub.common.privacy.ConsentStatusChangeListener
import com.mopub.mobileads.MoPubErrorCode
import java.lang.ref.WeakReference

object MopubSdk {

    enum class ConsentDialogResult(private val message: String) {
        MOPUB_NOT_INITED("Mopub Sdk hasn't been inited yet"),
        PERSONAL_MANAGER_IS_NULL("PersonalInfoManager is null"),
        LOADING_ERROR("Failed to load with some error"),
        NO_NEED("No need to show dialog");
    }

    /**
     * One shared listener is passed to MoPub.initializeSdk. It reads initCallback only when
     * initialization finishes, so a callback set after initializeSdk but before completion still
     * runs.
     */
    private object SdkInitListener : SdkInitializationListener {

        /**
         * initCallback must run before reset(), which clears it along with the context, ad unit id
         * and mediation settings. Networks are kept. The consent dialog is the caller's to request
         * there, once.
         */
        override fun onInitializationFinished() {
            initCallback?.invoke()
            reset()
        }
    }

    /**
     * Subscribed in initializeSdk. On each change it passes consentGiven to every network in the
     * order they were added, then checks again whether the dialog should be shown.
     */
    private object ConsentChangeListener : ConsentStatusChangeListener {

        override fun onConsentStateChange(
            oldStatus: ConsentStatus,
            newConsentStatus: ConsentStatus,
            consentGiven: Boolean
        ) {
            MoPubLog.d("Consent: ${newConsentStatus.name}")
            // networks stays null if addNetwork was never called before initialization, and then
            // no network is told.
            networks?.forEach { network -> network.onConsentChanged(consentGiven) }

            showConsentDialog()
        }
    }

    /**
     * A weak reference keeps this process-wide object from holding a Context alive; if that
     * Context is collected before initializeSdk, MoPub is not started.
     */
    var contextRef: WeakReference<Context>? = null
    var adUnitId: String? = null
    var initCallback: (() -> Unit)? = null
    /**
     * Filled only before initialization. It supplies the adapter class names for
     * withNetworksToInit and later receives consent changes.
     */
    private var networks: MutableList<ConsentAwareNetwork>? = null
    private var mediationSettings: MutableList<MediationSettings>? = null
    private var consentRequired: Boolean = true

    val isInitialized: Boolean
        inline get() = MoPub.isSdkInitialized()

    /**
     * Returns this object so calls can be chained. Once MoPub reports it is initialized, additions
     * are ignored.
     */
    fun addNetwork(network: ConsentAwareNetwork): MopubSdk = apply {
        if (!MoPub.isSdkInitialized()) {
            if (networks == null) {
                networks = arrayListOf()
            }

            networks!!.add(network)
        }
    }

    /**
     * Needs adUnitId and contextRef set, or it throws IllegalStateException. A call after
     * initialization only logs a warning.
     */
    fun initializeSdk() {
        if (MoPub.isSdkInitialized()) {
            MoPubLog.w("No need to initialize MopubSdk twice")
            return
        }

        if (adUnitId == null) {
            throw IllegalStateException("adUnitId is null, make sure you invoke method with(Context, String) first!")
        }

        // Null mediation settings become an empty vararg array; a null network list is passed
        // through as null.
        val sdkConfiguration = SdkConfiguration.Builder(adUnitId!!)
            .withMediationSettings(*(mediationSettings?.toTypedArray() ?: arrayOf()))
            .withNetworksToInit(networks?.map { it.networkClassName })
            .build()
        val personalInfoManager = MoPub.getPersonalInformationManager()

        val reference = contextRef
            ?: throw IllegalStateException("context reference is null, make sure you invoke method with(Context, String) first!")
        // If the Context has been collected, MoPub.initializeSdk is skipped without error, yet the
        // consent listener below is still subscribed.
        reference.get()?.let { context ->
            MoPub.initializeSdk(context, sdkConfiguration, SdkInitListener)
        }

        personalInfoManager?.subscribeConsentStatusChangeListener(ConsentChangeListener)
    }

    /**
     * Loads the dialog only when the manager says it should be shown, and shows it from the load
     * callback; load failures are logged.
     */
    fun showConsentDialog() {
        if (!MoPub.isSdkInitialized()) {
            MoPubLog.w("Cannot show consent dialog, Mopub Sdk hasn't been inited yet")
            return
        }

        val manager = MoPub.getPersonalInformationManager()

        if (manager == null) {
            MoPubLog.w("Cannot show consent dialog, PersonalInfoManager is null")
            return
        }

        // No load or failure callbacks are supplied for this dialog
        val onLoaded: (() -> Unit)? = null
        val onFailed: ((ConsentDialogResult) -> Unit)? = null

        if (manager.shouldShowConsentDialog()) {
            manager.loadConsentDialog(object : ConsentDialogListener {

                override fun onConsentDialogLoaded() {
                    onLoaded?.invoke()
                    manager.showConsentDialog()
                }

                override fun onConsentDialogLoadFailed(moPubErrorCode: MoPubErrorCode) {
                    onFailed?.invoke(ConsentDialogResult.LOADING_ERROR)
                    MoPubLog.w("Consent dialog failed to load with error code = $moPubErrorCode")
                }
            })
        }
    }

    /**
     * Leaves networks and consentRequired as they are.
     */
    fun reset() {
        contextRef = null
        initCallback = null
        adUnitId = null
        mediationSettings?.clear()
        mediationSettings = null
    }
}
