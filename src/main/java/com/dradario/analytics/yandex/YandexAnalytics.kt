package com.dradario.analytics.yandex

import android.app.Application
import com.dradario.analytics.Analyst
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import java.lang.ref.WeakReference

class YandexAnalytics(application: Application, private val id: String) : Analyst {

    /**
     * The builder of the first activation. setEnabled starts from a new builder for the same id, so
     * logs stay off unless it asks for them.
     */
    private val builder = YandexMetricaConfig.newConfigBuilder(id)
    /**
     * A weak reference, so this object does not keep the application alive; once it is cleared,
     * setEnabled does nothing.
     */
    private val appRef = WeakReference(application)

    init {
        YandexMetrica.activate(application, builder.build())
        YandexMetrica.enableActivityAutoTracking(application)
    }

    override fun logEvent(event: String) {
        YandexMetrica.reportEvent(event)
    }

    override fun logEventWithParams(event: String, params: Map<String, String>) {
        YandexMetrica.reportEvent(event, params)
    }

    override fun setEnabled(enabled: Boolean) {
        YandexMetricaConfig.newConfigBuilder(id).apply {
            if (enabled) {
                withLogs()
            }
        }.run {
            // Re-activates with the current builder only while the application is still reachable.
            appRef.get()?.apply { YandexMetrica.activate(this, this@run.build()) }
        }
    }
}
