/*
 * Registers the in-app purchase objects in one Kodein module, every one a singleton. When
 * PurchaseManager is first built, it subscribes to PremiumProductsUseCase's cached premium
 * subscription and pushes each product list into its productsSubject, so products can arrive after
 * construction. BillingPurchaseService and PremiumSubscriptionChecker get that same
 * PurchaseManager. The checker also shares the PremiumProductsUseCase instance that feeds it.
 */
@file:JvmName("PurchasesModule")

package com.dradario.beat.maker.star.dancing.rhythm.game.iap

import android.app.Application
import com.dradario.analytics.Analyst
import com.dradario.analytics.DeviceInfoAnalyst
import com.dradario.beat.maker.star.dancing.rhythm.game.base.subscribeNext
import com.dradario.custompromos.helper.ConfigHelper
import com.dradario.inapplibrary.IaProduct
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

/**
 * Application, Analyst, DeviceInfoAnalyst and ConfigHelper must be bound in the same Kodein
 * container, or retrieving these bindings fails.
 */
val purchasesModule = Kodein.Module("PurchasesModule") {
    // Singleton, so BillingPurchaseService and PremiumSubscriptionChecker share one
    // PurchaseManager.
    // The products to load are the app's own list, the "inapps" feature.
    bind<PurchaseManager>() with singleton {
        PurchaseManager(
            instance<Application>()
        ).apply {
            // Each emitted dictionary becomes one IaProduct per sku-to-type entry, and a null map
            // gives an empty list. Empty lists are dropped, so productsSubject never receives one.
            instance<PremiumProductsUseCase>().cachedPremiumSubscription
                .map { dictionary -> dictionary.toMap().orEmpty().map { (sku, type) -> IaProduct(sku, type) } }
                .filter { it.isNotEmpty() }
                .subscribeNext { productsSubject.onNext(it) }
        }
    }
    bind<PurchaseAnalytics>() with singleton {
        PurchaseAnalytics(
            instance<Analyst>(),
            instance<DeviceInfoAnalyst>()
        )
    }
    bind<AnalyticsWrapper>() with singleton { AnalyticsWrapper(instance<Analyst>()) }
    bind<PurchaseService>() with singleton {
        BillingPurchaseService(
            instance<PurchaseManager>(),
            instance<PurchaseAnalytics>()
        )
    }
    bind<PremiumSubscriptionChecker>() with singleton {
        PremiumSubscriptionChecker(
            instance<PurchaseManager>(),
            instance<PremiumProductsUseCase>()
        )
    }
    // Kodein resolves singletons lazily on first retrieval, so binding this after its consumer is
    // fine.
    bind<PremiumProductsUseCase>() with singleton { PremiumProductsUseCase(instance<ConfigHelper>()) }
}
