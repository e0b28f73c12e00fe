/*
 * Turns a config JSON and request headers into a ConfigurationProvider with observables of
 * purchased item ids and their product types. process finds the purchases declared in the JSON and
 * requires some unless the default purchase provider is in use. It then asks the provider for live
 * purchases, caches the first live result in user options, and races the live source against
 * previously cached items. The winner feeds both observables. mapDependencies wraps the parent
 * provider lazily in a ConfigurationDependenciesImpl.
 */
package com.dradario.custompromos.configure;

import android.content.Context;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.di.DependenciesProvider;
import com.dradario.custompromos.exceptions.MailformedConfigException;
import com.dradario.custompromos.utils.UserOptionsUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ConfigurationModule extends com.dradario.custompromos.Module<Map<String, String>, ConfigurationProvider, ConfigurationDependencies> {

    private final static String TAG = "ConfigurationModule";

    /**
     * Seconds an empty cached set is held back, which gives the live source that long to emit
     * first in the race.
     */
    private final static int PURCHASER_TIMEOUT_SEC = 4;

    @Override
    protected ConfigurationProvider process(JSONObject data, ConfigurationDependencies dependencies, final Map<String, String> headers) {
        // The finder's result may be null or empty; checkPurchases accepts that only for the
        // default provider.
        final Set<PurchaseDescr> purchaseSet = dependencies.getPurchaseMapFinder().findPurchaseSet(data);

        final Function<Set<PurchaseDescr>, Observable<Set<String>>> provider = dependencies.getPurchasesProvider();
        // The check runs before the provider is ever called, so a bad config fails without
        // touching it.
        if (!checkPurchases(provider, purchaseSet)) {
            throw new MailformedConfigException("using not-default provider without declared purchses");
        }
        Observable<Set<String>> purchasedItemsNoCacheObs;
        try {
            // A provider that throws is treated like one that has no purchases.
            purchasedItemsNoCacheObs = provider.apply(purchaseSet);
        } catch (Exception e) {
            // a failing provider is treated as having no purchases
            purchasedItemsNoCacheObs = Observable.empty();
        }

        // The callbacks and the cache observable below capture the application context and may run
        // after this method returns.
        final Context context = dependencies.getUpper().getContext().getApplicationContext();
        // This is a subscription of its own, made only to cache the first live set; if the
        // provider's observable is cold, the race below subscribes to it again. If the source
        // completes without emitting, nothing is cached and neither callback runs.
        purchasedItemsNoCacheObs.firstElement().subscribe(new Consumer<Set<String>>() {
            @Override
            public void accept(Set<String> purchasedItems) throws Exception {
                dependencies.getUpper().getLogger().d(TAG, "caching purchased items : " + purchasedItems);
                UserOptionsUtil.cachePurchaseItems(context, purchasedItems);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                // A failed live source caches nothing; the error is not rethrown.
                dependencies.getUpper().getLogger().e(TAG, "purchased items not received : " + error);
            }
        });
        // ambWith mirrors whichever source signals first and drops the other, and cache() replays
        // that result to later subscribers. The live source is subscribed first, so it wins if it
        // signals at once. A cached empty set waits PURCHASER_TIMEOUT_SEC seconds, and with no
        // cache at all only the live source can decide.
        Observable<Set<String>> purchasedItemsObs =
                purchasedItemsNoCacheObs.ambWith(getCachedPuchasedItemsObs(context)).cache();
        Observable<Set<String>> purchasedTypesObs = getPurchasedTypes(purchaseSet, purchasedItemsObs);
        return new ConfigurationProviderImpl(headers, purchasedItemsObs, purchasedTypesObs);
    }

    private boolean checkPurchases(Function<Set<PurchaseDescr>, Observable<Set<String>>> provider, Set<PurchaseDescr> purchaseSet) {
        boolean isDefaultProvider = provider == ConfigManager.Builder.DEFAULT_PURCHASE_PROVIDER;
        boolean hasDeclaredPurchases = purchaseSet != null && !purchaseSet.isEmpty();
        return hasDeclaredPurchases || isDefaultProvider;
    }

    /**
     * Maps each purchased id to the productType of the first declared purchase with that id and
     * skips ids that were not declared. For example, declared {a→sub, b→inapp} with purchases {a,
     * z} gives {sub}.
     */
    private Observable<Set<String>> getPurchasedTypes(final Set<PurchaseDescr> purchaseSet, Observable<Set<String>> purchasedItemsObs) {
        return purchasedItemsObs.map(new Function<Set<String>, Set<String>>() {
            @Override
            public Set<String> apply(Set<String> purchasedItems) throws Exception {
                if (purchasedItems == null || purchasedItems.isEmpty()) {
                    return Collections.emptySet();
                }
                Set<String> purchasedTypes = new HashSet<>();
                for (String id : purchasedItems) {
                    for (PurchaseDescr pd : purchaseSet) {
                        if (pd.id.equals(id)) {
                            purchasedTypes.add(pd.productType);
                            break;
                        }
                    }
                }
                return purchasedTypes;
            }
        });
    }

    private Observable<Set<String>> getCachedPuchasedItemsObs(final Context context) {
        return Observable.create(new ObservableOnSubscribe<Set<String>>() {
            @Override
            public void subscribe(ObservableEmitter<Set<String>> it) throws Exception {
                Set<String> out = new HashSet<>();
                List<String> cachedPurchasedItems =
                        UserOptionsUtil.getCachedPurchasedItems(context);
                // When nothing is cached the emitter never signals, so this source neither emits
                // nor completes and cannot win the race.
                if (cachedPurchasedItems != null) {
                    for (String item : cachedPurchasedItems) {
                        out.add(item);
                    }
                    it.onNext(out);
                    it.onComplete();
                }
            }
        }).flatMap(new Function<Set<String>, ObservableSource<Set<String>>>() {
            @Override
            public ObservableSource<Set<String>> apply(Set<String> list) throws Exception {
                Observable<Set<String>> out = Observable.just(list);
                // A non-empty cached set is emitted at once, while an empty one is delayed so a
                // live result can arrive first.
                if (list.isEmpty()) {
                    out = out.delay(PURCHASER_TIMEOUT_SEC, TimeUnit.SECONDS);
                }
                return out;
            }
        });
    }

    @Override
    public Callable<ConfigurationDependencies> mapDependencies(final Callable<DependenciesProvider> provider) {
        return new Callable<ConfigurationDependencies>() {
            @Override
            public ConfigurationDependencies call() throws Exception {
                return new ConfigurationDependenciesImpl(provider.call());
            }
        };
    }
}
