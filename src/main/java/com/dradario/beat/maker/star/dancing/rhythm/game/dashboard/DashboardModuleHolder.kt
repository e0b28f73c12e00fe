/*
 * Declares the dashboard's DI bindings, which DashboardFragment imports into its own container.
 * The use cases are bound with providers, so each lookup creates a new instance. The view model is
 * a singleton, so there is one instance per container that imports the module. Constructor
 * arguments are resolved by type from this container or the containers it extends.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.dashboard

import com.dradario.crosspromo.OpenCrossPromoUseCase
import com.dradario.pagerbanner.GetPagerBannerFeatureUseCase
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

object DashboardModuleHolder {
    val module = Kodein.Module(name = "DashboardModule") {
        // Categories
        bind<ObserveCategoriesUseCase>() with provider {
            ObserveCategoriesUseCase(
                instance()
            )
        }

        // Presentation model
        bind<DashboardViewModel>() with singleton {
            // The three instance() calls are resolved by the types of DashboardViewModel's
            // constructor parameters.
            DashboardViewModel(
                    instance(),
                    instance(),
                    instance()
            )
        }

        // PagerBanner
        bind<GetPagerBannerFeatureUseCase>() with provider {
            GetPagerBannerFeatureUseCase(instance())
        }

        // Cross promo
        bind<OpenCrossPromoUseCase>() with provider {
            OpenCrossPromoUseCase(instance())
        }
    }
}
