/*
 * Builds the app-wide Kodein container lazily from several modules plus a tablet flag, and on
 * startup sets up crash reporting only in the main process. The main process is detected by
 * matching this process's pid against the running processes and comparing its name to the package
 * name. There, Logger2 is silenced, the errors it is handed are forwarded to Crashlytics, and the
 * ConfigHelper is resolved from the container and subscribed so its initialization is logged.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.dradario.beat.maker.star.dancing.rhythm.game.ads.AdsModule
import com.dradario.beat.maker.star.dancing.rhythm.game.analytics.analystModule
import com.dradario.beat.maker.star.dancing.rhythm.game.base.BaseKodeinModule
import com.dradario.beat.maker.star.dancing.rhythm.game.base.Logger2
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.beat.maker.star.dancing.rhythm.game.data.di.DataModule
import com.dradario.custompromos.helper.ConfigHelper
import io.fabric.sdk.android.Fabric
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.androidModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

abstract class GameApplication : Application(), KodeinAware {

    override val kodein = Kodein.lazy {
        import(androidModule(this@GameApplication))
        import(BaseKodeinModule.baseModule)
        import(DataModule.repositoryModule)
        import(AdsModule.getModule())
        import(analystModule)
        // As a singleton, the resource is read once on first request, so a later configuration
        // change does not update this value.
        bind<Boolean>("is_tablet") with singleton { applicationContext.resources.getBoolean(R.bool.is_tablet) }
        // Lets dependencies request the container itself; the provider runs at request time, when
        // the lazy container already exists.
        bind<Kodein>() with provider { kodein }
    }

    /**
     * Resolved lazily on first access, so in other processes it is never created.
     */
    private val configHelper: ConfigHelper by instance()

    override fun onCreate() {
        super.onCreate()

        // Crash reporting and logging are set up only in the main process
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = activityManager.runningAppProcesses
        val pid = Process.myPid()
        // If the process list is null or holds no entry for this pid, the name is empty, never
        // equals the package name, and all setup below is skipped.
        val processName: String = processes?.find { it.pid == pid }?.processName ?: ""
        val packageName = this.packageName

        if (processName == packageName) {
            // Crashlytics stays disabled in debug builds, so crashes during development are not
            // reported.
            Fabric.with(this, Crashlytics.Builder().core(CrashlyticsCore.Builder().disabled(BuildConfig.DEBUG).build()).build())

            Logger2.level = Logger2.LogLevel.SILENT
            // Every throwable given to this handler is recorded as a non-fatal Crashlytics
            // exception.
            Logger2.errorHandler = object : Logger2.ErrorHandler {
                override fun onError(t: Throwable) {
                    Crashlytics.logException(t)
                }
            }

            configHelper.initializeObservable.subscribeNext {
                Logger2.debug("Is config helper init: $it")
            }
        }
    }

}
