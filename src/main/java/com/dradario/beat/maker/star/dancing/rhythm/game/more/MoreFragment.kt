/*
 * Shows a screen of text rows whose clicks restore purchases, open web pages or compose a support
 * email. Dependencies come from a fragment-local Kodein container that extends the closest parent
 * container and builds one MorePM per fragment. The fragment calls the billing service and the use
 * cases directly through that PM's internal fields. Every Rx subscription started by a click goes
 * into one CompositeDisposable, which is cleared when the view is destroyed.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.more

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.dradario.beat.maker.star.dancing.rhythm.game.R
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.beat.maker.star.dancing.rhythm.game.base.addTo
import com.dradario.beat.maker.star.dancing.rhythm.game.base.observeOnMainThread
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.premium.GetPremiumFeatureUseCase
import io.reactivex.disposables.CompositeDisposable
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.support.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import java.util.Locale

class MoreFragment : Fragment(), KodeinAware {

    private val parentKodein: Kodein by closestKodein()
    /**
     * Built lazily, so the parent container is only looked up when a binding is first requested.
     * Anything not bound here, such as the billing service and the premium checker, must be
     * resolvable from the parent.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        // A provider binding builds a new use case on every lookup, and its single dependency is
        // taken from the parent container.
        bind<GetPremiumFeatureUseCase>() with provider { GetPremiumFeatureUseCase(instance()) }
        // The singleton is scoped to this fragment's own container, so each fragment instance gets
        // its own MorePM.
        bind<MorePM>() with singleton {
            MorePM(
                billingService = instance(),
                checkPremiumUseCase = instance(),
                getPremiumFeatureUseCase = instance()
            )
        }
    }

    private val pm: MorePM by instance()
    /**
     * Collects the click subscriptions. Clearing rather than disposing it keeps it usable if the
     * view is created again.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_more, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restoring means connecting to the billing service again. The outcome is shown only as a
        // long toast, and an error is also logged.
        view.findViewById<TextView>(R.id.tvMoreRestore).setOnClickListener { clickedView ->
            pm.billingService.connect()
                .subscribe({
                    showToast(clickedView.context, R.string.more_purchases_restored)
                }, { error ->
                    showToast(clickedView.context, R.string.error_dialog_unknown_error)
                    Logger2.error("Can't restore purchases", error)
                }).addTo(disposables)
        }

        // Takes the premium feature once, maps it to its policy URL and opens that URL on the main
        // thread.
        view.findViewById<TextView>(R.id.tvMoreSubscriptions).setOnClickListener { clickedView ->
            pm.getPremiumFeatureUseCase.getFeatureOnce(Unit)
                .map { it.policyUrl }
                .observeOnMainThread()
                .subscribeNext { url ->
                    openUrl(clickedView.context, url)
                }.addTo(disposables)
        }

        view.findViewById<TextView>(R.id.tvMorePolicy).setOnClickListener { clickedView ->
            openUrl(clickedView.context, "http://company.example/privacy-policy/")
        }

        view.findViewById<TextView>(R.id.tvMoreTerms).setOnClickListener { clickedView ->
            openUrl(clickedView.context, "http://company.example/terms-of-service/")
        }

        // Reads the premium status once, then builds a mailto intent whose body carries device
        // details and that status.
        view.findViewById<TextView>(R.id.tvMoreContactUs).setOnClickListener { clickedView ->
            pm.checkPremiumUseCase.isPremiumSubscribed(Unit)
                .observeOnMainThread()
                .subscribeNext { premium ->
                    val intent = Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "support@company.example", null))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Beat Maker Star")
                    intent.putExtra(Intent.EXTRA_TEXT, buildContactMessage(clickedView.context, premium))
                    // Without an app for the intent, startActivity throws
                    // ActivityNotFoundException. It is only logged, so the click has no visible
                    // effect.
                    try {
                        clickedView.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Logger2.error("Can't send message", e)
                    }
                }.addTo(disposables)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending restore, lookup or contact work, so no toast or activity launch
        // follows once the view is gone.
        disposables.clear()
    }

    companion object {
        private fun showToast(context: Context, @StringRes messageRes: Int) {
            Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show()
        }

        /**
         * A missing handler for ACTION_VIEW is only logged together with the URL, and nothing is
         * shown to the user.
         */
        private fun openUrl(context: Context, url: String) {
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                context.startActivity(webIntent)
            } catch (e: ActivityNotFoundException) {
                Logger2.error("Can't open web url: $url", e)
            }
        }

        /**
         * Fills the message template's placeholders in order: manufacturer and model joined by a
         * dash (for example "X" and "Y" give "X-Y"), the OS release, two fixed values, the default
         * locale's country code and the premium flag.
         */
        private fun buildContactMessage(context: Context, isPremium: Boolean): String {
            val deviceName = Build.MANUFACTURER + "-" + Build.MODEL
            val androidVersion = Build.VERSION.RELEASE
            val languageCode = Locale.getDefault().country
            return context.getString(R.string.more_contact_us_message,
                deviceName, androidVersion, "1.0", 18,
                languageCode, isPremium)
        }
    }
}
