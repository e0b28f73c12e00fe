package com.dradario.beat.maker.star.dancing.rhythm.game.premium

import com.dradario.beat.maker.star.dancing.rhythm.game.iap.PremiumSubscriptionFeature
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

// Emits a single Unit once the feature's close-showing timeout (in seconds) has passed.
object FeatureTimerMapper : Function<PremiumSubscriptionFeature, Observable<Unit>> {
    /**
     * RxJava clamps a zero or negative timeout to zero, so it fires at once; 5 fires after five
     * seconds, then completes.
     */
    override fun apply(t: PremiumSubscriptionFeature) =
            Observable.timer(t.closeShowingTimeout.toLong(), TimeUnit.SECONDS)
                    .map(UnitMapper)
}
