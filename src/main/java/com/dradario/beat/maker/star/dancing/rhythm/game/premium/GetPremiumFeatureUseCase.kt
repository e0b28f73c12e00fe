/*
 * Exposes the "premium_subscription" config feature as a Single, backed by one shared upstream
 * subscription.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PremiumSubscriptionFeature
import com.dradario.custompromos.helper.ConfigHelper
import io.reactivex.Observable
import io.reactivex.Single

class GetPremiumFeatureUseCase(configHelper: ConfigHelper) {

    /**
     * replay(1).autoConnect() subscribes upstream on the first caller and caches the latest value,
     * so later callers get it at once without another subscription.
     */
    private val premiumSubscriptionObservable: Observable<PremiumSubscriptionFeature> = configHelper
        .onFeature("premium_subscription", PremiumSubscriptionFeature::class.java)
            .replay(1)
            .autoConnect()

    /**
     * firstOrError emits an error if the stream completes without any value.
     */
    fun getFeatureOnce(param: Unit): Single<PremiumSubscriptionFeature> = premiumSubscriptionObservable.firstOrError()
}
