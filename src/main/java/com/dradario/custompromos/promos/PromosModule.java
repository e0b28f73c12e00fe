/*
 * Builds the promotion controller from a JSON config. process takes the "promo_templates" object
 * and keeps only the promo names listed in the "promotions" feature. It turns each entry into a
 * typed BasePromo through createPromo and wraps the collected Promos, with the adapters, in a
 * PromoControllerImpl. Creating a promo may queue its image in the precache, and for configs that
 * ask for it, zeroes its click and impression counters after a version change. Parsing also
 * subscribes to the activity stream, so each PromoActivity created later receives the same
 * dependencies.
 */
package com.dradario.custompromos.promos;

import android.app.Activity;
import android.util.Log;

import com.dradario.custompromos.Counter;
import com.dradario.custompromos.CounterFactory;
import com.dradario.custompromos.Module;
import com.dradario.custompromos.PackageResolver;
import com.dradario.custompromos.PromoConstants;
import com.dradario.custompromos.compat.modules.FeaturesProvider;
import com.dradario.custompromos.compat.modules.features.ActivePromos;
import com.dradario.custompromos.di.DependenciesProvider;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.promos.activities.PromoActivity;
import com.dradario.custompromos.promos.cache.Precache;
import com.dradario.custompromos.promos.config.BasePromoConfig;
import com.dradario.custompromos.promos.config.CustomActionConfig;
import com.dradario.custompromos.promos.config.GraphicsPromoConfig;
import com.dradario.custompromos.promos.config.HtmlInAppPromoConfig;
import com.dradario.custompromos.promos.config.InAppPromoConfig;
import com.dradario.custompromos.promos.config.RateUsPromoConfig;
import com.dradario.custompromos.promos.config.SimpleAlertPromoConfig;
import com.dradario.custompromos.promos.config.SimpleCrossPromoConfig;
import com.dradario.custompromos.promos.config.WebGraphicsPromoConfig;
import com.dradario.custompromos.promos.promo.BasePromo;
import com.dradario.custompromos.promos.promo.CustomActionPromo;
import com.dradario.custompromos.promos.promo.GraphicsPromo;
import com.dradario.custompromos.promos.promo.HtmlInAppPromo;
import com.dradario.custompromos.promos.promo.InAppPromo;
import com.dradario.custompromos.promos.promo.InterstitialPromo;
import com.dradario.custompromos.promos.promo.InterstitialStaticPromo;
import com.dradario.custompromos.promos.promo.InterstitialVideoPromo;
import com.dradario.custompromos.promos.promo.RateUsPromo;
import com.dradario.custompromos.promos.promo.SimpleAlertPromo;
import com.dradario.custompromos.promos.promo.SimpleCrossPromo;
import com.dradario.custompromos.promos.promo.WebGraphicsPromo;
import com.dradario.custompromos.rxbinding.ActivityState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromosModule extends Module<FeaturesProvider, PromoController, PromosDependencies> {
    public static final String PROMO_FEATURE_NAME = "promotions";
    private static final String TAG = "PromosModule";
    private static final String CONFIG_KEY = "promo_templates";
    /**
     * Per-type interceptors passed unchanged to the controller; an empty map when the no-argument
     * constructor is used.
     */
    private Map<PromoConstants.PromoType, PromoActionInterceptor> mAdapters;


    public PromosModule(Map<PromoConstants.PromoType, PromoActionInterceptor> adapters) {
        mAdapters = adapters;
    }

    public PromosModule() {
        this(Collections.<PromoConstants.PromoType, PromoActionInterceptor>emptyMap());
    }

    /**
     * Keeps only the elements that are JSON objects and drops strings, numbers and nulls; for
     * [{"a":1}, 5, null] the result holds one object.
     */
    private static List<JSONObject> toList(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * Picks a config class and a promo class from the type, and any type without its own case
     * falls through to WebGraphicsPromo. InAppPromo and GraphicsPromo queue their image URL in the
     * precache at once, so the download can start before the promo is shown. Returns null only for
     * SimpleCrossPromo when checkPackages fails, and callers must skip that result.
     */
    protected static BasePromo createPromo(PromoConstants.PromoType type, JSONObject params,
                                           PromosDependencies dependencies) {
        CounterFactory counterFactory = dependencies.getCounterFactory();
        SimpleCrossPromoConfig.PackageFilter filter = dependencies.getPackageFilter();
        Precache precache = dependencies.getPrecache();
        DependenciesProvider upper = dependencies.getUpper();
        BasePromo promo;
        switch (type) {
            case RateUsPromo:
                RateUsPromoConfig rateUsPromoConfig = new RateUsPromoConfig(params, counterFactory);
                promo = new RateUsPromo(rateUsPromoConfig);
                break;
            case InAppPromo:
                InAppPromoConfig inAppPromoConfig = InAppPromoConfig.createConfig(params, counterFactory, filter);
                precache.addToQueue(inAppPromoConfig.getImageUrl());
                promo = new InAppPromo(inAppPromoConfig, precache, dependencies.getPromoOrientation());
                break;
            case GraphicsPromo:
                GraphicsPromoConfig config = GraphicsPromoConfig.createConfig(params, counterFactory, filter);
                precache.addToQueue(config.getImageUrl());
                promo = new GraphicsPromo(config, precache, dependencies.getPromoOrientation());
                break;
            case SimpleCrossPromo:
                SimpleCrossPromoConfig simpleCrossPromoConfig = SimpleCrossPromoConfig.createConfig(params,
                        counterFactory, filter);
                if (simpleCrossPromoConfig.checkPackages()) {
                    promo = new SimpleCrossPromo(simpleCrossPromoConfig);
                } else {
                    // Returning here also skips the version check below, so the counters of a
                    // dropped cross promo are not touched.
                    return null;
                }
                break;
            case SimpleAlert:
                SimpleAlertPromoConfig simpleAlertPromoConfig = new SimpleAlertPromoConfig(params, counterFactory);
                promo = new SimpleAlertPromo(simpleAlertPromoConfig);
                break;
            case CustomAction:
                CustomActionConfig customAction = new CustomActionConfig(params);
                promo = new CustomActionPromo(customAction);
                break;
            case Interstitial:
                BasePromoConfig interstitialConfig = new BasePromoConfig(params);
                promo = new InterstitialPromo(interstitialConfig);
                break;
            case INTERSTITIAL_VIDEO:
                BasePromoConfig interstitialVideoConfig = new BasePromoConfig(params);
                promo = new InterstitialVideoPromo(interstitialVideoConfig);
                break;
            case INTERSTITIAL_STATIC:
                BasePromoConfig interstitialStaticConfig = new BasePromoConfig(params);
                promo = new InterstitialStaticPromo(interstitialStaticConfig);
                break;
            case HtmlInAppPromo:
                HtmlInAppPromoConfig htmlInAppConfig = new HtmlInAppPromoConfig(params, upper.getCache(),
                        upper.getContext());
                promo = new HtmlInAppPromo(htmlInAppConfig);
                break;
            default:
                WebGraphicsPromoConfig webGraphics = new WebGraphicsPromoConfig(params, counterFactory);
                promo = new WebGraphicsPromo(webGraphics);
        }
        // Runs after the switch so the reset applies to every type whose config enables
        // resetOnUpdate.
        if (promo.getPromoConfig().resetOnUpdate()) {
            Log.d("Promo", "checking if app updated");
            PackageResolver packageResolver = dependencies.getUpper().getPackageResolver();
            resetClicksIfNeeded(promo.getPromoConfig(), packageResolver, counterFactory);
        }
        return promo;
    }

    /**
     * Walks the allowed names in their order, not the keys of the JSON. A configured promo missing
     * from the feature list is ignored, and a listed name missing from the JSON is only logged. An
     * entry whose "promoType" is absent or not a string is skipped, and a name listed twice
     * produces two promos.
     */
    private static Promos parseList(JSONObject list, List<String> validPromos,
                                    PromosDependencies dependencies) {
        // Registers the activity subscription on every parse, before any promo built here can
        // start an activity.
        injectActivityDependencies(dependencies);
        Promos promos = new Promos();
        for (String promo : validPromos) {
            JSONObject promoParams = list.optJSONObject(promo);
            if (promoParams != null) {
                PromoConstants.PromoType promoType;
                try {
                    promoType = PromoConstants.PromoType.fromString(promoParams.getString("promoType"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                BasePromo parsed = createPromo(promoType, promoParams, dependencies);
                if (parsed != null) {
                    promos.addPromo(parsed);
                }
            } else {
                dependencies.getUpper().getLogger().e(TAG, "can't find promo with name " + promo);
            }
        }
        return promos;
    }

    /**
     * Filters the activity lifecycle stream down to creation events of PromoActivity and its
     * subclasses, and hands each one the dependencies on the main thread. The activity is read
     * from state.activity separately in the filter and in the map, and the consumer checks for
     * null before injecting.
     */
    private static void injectActivityDependencies(final PromosDependencies dependencies) {
        dependencies.getUpper().getActivityListener()
                .filter(new Predicate<ActivityState>() {
                    @Override
                    public boolean test(ActivityState state) {
                        Activity activity = state.activity.get();
                        return state.state == ActivityState.State.CREATED && activity instanceof PromoActivity;
                    }
                })
                .map(new Function<ActivityState, PromoActivity>() {
                    @Override
                    public PromoActivity apply(ActivityState state) {
                        return (PromoActivity) state.activity.get();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PromoActivity>() {
                    @Override
                    public void accept(PromoActivity activity) {
                        if (activity != null) {
                            activity.injectDependencies(dependencies);
                        }
                    }
                });
    }

    /**
     * Zeroes both counters for the promo when isUpdating reports a new version, so limits based on
     * them start fresh after an update.
     */
    private static void resetClicksIfNeeded(BasePromoConfig promoConfig,
                                            PackageResolver resolver,
                                            CounterFactory factory) {
        if (isUpdating(promoConfig.getPromoName(), resolver, factory)) {
            factory.getClicksCounter(promoConfig.getPromoName()).set(0);
            factory.getImpressionsCounter(promoConfig.getPromoName()).set(0);
        }
    }

    /**
     * Compares the stored version code with the installed one and always writes the current code
     * back, so the answer is true only once per change. For example, saved 10 and current 12 gives
     * true and stores 12, and the next call with 12 gives false. If the version code cannot be
     * resolved, nothing is stored and true is returned, which makes resetClicksIfNeeded clear the
     * counters.
     */
    private static boolean isUpdating(String promoName, PackageResolver resolver, CounterFactory factory) {
        try {
            int current = resolver.getVersionCode();
            Log.d("Promo", "current version code : " + String.valueOf(current));
            Counter versionResultCounter = factory.getVersionCounter(promoName);
            int saved = versionResultCounter.get();
            Log.d("Promo", "saved version for : " + promoName + " is : " + saved);
            boolean result = saved != current;
            Log.d("Promo", "result : " + String.valueOf(result));
            versionResultCounter.set(current);
            return result;
        } catch (PackageResolver.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Without the "promotions" feature the list is empty, so parseList builds no promos and the
     * controller starts with none. The returned list is a fixed-size view over the feature's
     * array.
     */
    private static List<String> getValidPromos(FeaturesProvider featuresProvider,
                                               Logger logger) {
        if (!featuresProvider.containsFeature(PROMO_FEATURE_NAME)) {
            return Collections.emptyList();
        }
        ActivePromos promos = featuresProvider.get(PROMO_FEATURE_NAME).as(ActivePromos.class);
        return Arrays.asList(promos.getPromotions());
    }

    /**
     * A missing or non-object "promo_templates" entry is logged and turned into
     * IllegalArgumentException, so callers get an unchecked error rather than a null controller.
     */
    @Override
    protected PromoController process(JSONObject json, PromosDependencies dependencies,
                                      FeaturesProvider featuresProvider) {
        Logger logger = dependencies.getUpper().getLogger();
        try {
            Promos promos = parseList(json.getJSONObject(CONFIG_KEY),
                    getValidPromos(featuresProvider, dependencies.getUpper().getLogger()),
                    dependencies);
            CounterFactory counterFactory = dependencies.getCounterFactory();
            PromoController result = new PromoControllerImpl(promos, mAdapters, dependencies.getUpper().getAnalytics(),
                    counterFactory, logger, dependencies.getUpper().getActivityListener(),
                    dependencies.getActivityFilter());
            logger.v(TAG, "result : " + String.valueOf(result));
            return result;
        } catch (JSONException e) {
            logger.e(TAG, "Can't find promos in config : " + String.valueOf(json));
        }
        throw new IllegalArgumentException("can't find promos in json");
    }

    /**
     * Defers building PromosDependenciesImpl until the returned Callable is called. Any exception
     * from the upstream provider, checked or not, is rethrown wrapped in RuntimeException.
     */
    @Override
    public Callable<PromosDependencies> mapDependencies(final Callable<DependenciesProvider> provider) {
        return new Callable<PromosDependencies>() {
            @Override
            public PromosDependencies call() {
                try {
                    return new PromosDependenciesImpl(provider.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Registers itself as the action listener on every added promo and relays each event to the
     * single listener set through setListener. Events raised while no listener is set are dropped.
     */
    public static class Promos extends BasePromo.PromoActionListener {
        private final List<BasePromo> mPromos = new ArrayList<>();
        private BasePromo.PromoActionListener mListener;

        public void setListener(BasePromo.PromoActionListener listener) {
            mListener = listener;
        }

        public void addPromo(BasePromo promo) {
            mPromos.add(promo);
            promo.addActionListener(this);
        }

        public List<BasePromo> getPromos() {
            return mPromos;
        }

        @Override
        public void onEvent(BasePromo.EventDetails details, BasePromoConfig config) {
            if (mListener != null) {
                mListener.onEvent(details, config);
            }
        }
    }
}
