/*
 * Builds and runs a config loading pipeline for promos. The Builder keeps options with defaults
 * and, in build, wraps them into one dependency provider. If no loader was given it creates an
 * OkHttp loader, installs a retrying error strategy on the modules pipe, and wires loader and pipe
 * into a new manager. Calling load asks the loader for config, and the loader answers through
 * onConfigUpdated or onConfigUpdateFailed, which push a ConfigResponse into the pipe. The pipe's
 * completion stream is observed twice: setModules caches each error-free result under the config
 * name, and load saves the ETag from network results and maps each result to a success flag. The
 * debug flag is static, so every manager shares it.
 */
package com.dradario.custompromos;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.dradario.custompromos.compat.ErrorStrategyWithRetry;
import com.dradario.custompromos.compat.LoggerWithMode;
import com.dradario.custompromos.configure.PurchaseDescr;
import com.dradario.custompromos.di.DependenciesProvider;
import com.dradario.custompromos.di.DependenciesProviderImpl;
import com.dradario.custompromos.exceptions.ModuleNotFoundException;
import com.dradario.custompromos.loader.ConfigLoader;
import com.dradario.custompromos.loader.ConfigLoaderListener;
import com.dradario.custompromos.loader.VersionManager;
import com.dradario.custompromos.loader.fastnetworking.OkHttpConfigLoader;
import com.dradario.custompromos.loader.localization.EtagStore;
import com.dradario.custompromos.logger.Analytics;
import com.dradario.custompromos.logger.LoadingAnalyticsKt;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.logger.PromoAnalytics;
import com.dradario.custompromos.rxbinding.ActivityObservable;
import com.dradario.custompromos.rxbinding.ActivityState;
import com.dradario.custompromos.utils.CollectionsUtils;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Provide methods to do the main actions
 */
public class ConfigManager implements ConfigLoaderListener {

    private static final String TAG = "ConfigManager";

    /**
     * Preferable file name
     */
    private static final String CONFIG_FILE = "promos.json";

    /**
     * Represents State of logging
     */
    private static boolean isDebug = false;

    /**
     * Represents State of updating
     */
    private boolean isFirstUpdate = true;

    /**
     * Represents dependencies that we need
     */
    private DependenciesProvider mDependencies;

    /**
     * Represents file name of config
     */
    private String mConfigName;

    /**
     * Represents Pipe of modules
     */
    private ModulesPipe mModules;

    /**
     * Set by build through setLoader; load calls updateConfig on it, so it must be set before load
     * runs.
     */
    private ConfigLoader mLoader;

    /**
     * Created in the constructor. build passes this same instance to the default OkHttp loader,
     * and load writes network ETags into it, keyed by language.
     */
    private EtagStore mEtagStore;

    /**
     * Looked up with get on the header map of network responses, so the key must match as that map
     * compares keys.
     */
    private static final String ETAG_KEY = "Etag";

    private static final String VERSION_KEY = ConfigManager.class.getSimpleName() + ".AppVersion";

    /**
     * Creating builder
     */
    public static Builder create(Application context) {
        // Rejecting null here lets every later Builder step, including build and getVersion, use
        // mmContext without checks.
        if (context == null) {
            throw new IllegalArgumentException("Application can't be null!");
        }
        return new Builder(context);
    }

    /**
     * Getting dependencies
     */
    public DependenciesProvider getDependencies() {
        return mDependencies;
    }

    /**
     * Getting logger
     */
    public Logger getLogger() {
        // Goes through the provider, so callers get the level-filtering LoggerWithMode made in
        // build, not the raw logger given to the Builder.
        return mDependencies.getLogger();
    }

    /**
     * Getting context
     */
    private Context getContext() {
        return mDependencies.getContext();
    }

    /**
     * Setter of loader
     */
    public void setLoader(ConfigLoader loader) {
        // Replaces the loader that the next call to load triggers; build calls this before
        // setModules.
        mLoader = loader;
    }

    /**
     * Setting modules
     */
    private void setModules(ModulesPipe modules) {
        mModules = modules;
        // Subscribes at once and stays subscribed. Results with errors are dropped, and the rest
        // are handled on the io scheduler and stored in the cache under mConfigName, replacing any
        // earlier entry.
        mModules.getCompletion()
                .filter(new Predicate<ModuleData<?>>() {
                    @Override
                    public boolean test(ModuleData<?> res) {
                        return !res.hasError();
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<ModuleData<?>>() {
                    @Override
                    public void accept(ModuleData<?> dataChecked) throws Exception {
                        mDependencies.getLogger().v(TAG, "source of config : " + dataChecked.getResponse().getSource());
                        //caching
                        final ConfigResponse out = dataChecked.response.copyWithSource(ConfigResponse.Source.CACHE);
                        mDependencies.getLogger().d(TAG, "caching data : " + dataChecked.getJSON().toString());
                        mDependencies.getCache().put(mConfigName, out);
                    }
                });
    }

    /**
     * Checking flag
     */
    public static boolean isVerboseMode() {
        // Returns the same static flag as isDebug; the two are not separate settings.
        return isDebug;
    }

    /**
     * Checking flag for debugging
     */
    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * Checking mode
     */
    private boolean checkMode(Context context) {
        // Tests only the FLAG_DEBUGGABLE bit of the application flags, so a debuggable build gives
        // true whatever other flags are set.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)
                != 0;
    }

    /**
     * Loading data
     */
    public io.reactivex.Observable<Boolean> load() {
        // The loader is triggered here, before the returned observable is subscribed, so the fetch
        // starts even if nobody subscribes.
        startLoader();
        // Each result passes through ETag saving, then becomes true for success or false for an
        // error, and is logged. One load call can therefore emit several flags if the pipe
        // completes more than once.
        return mModules.getCompletion()
                .doOnNext(new Consumer<ModuleData<?>>() {
                    @Override
                    public void accept(ModuleData<?> dataChecked) throws Exception {
                        if (!dataChecked.hasError()) {
                            ConfigResponse out = dataChecked.response;
                            // Only network results carry fresh server headers. Skipping cache and
                            // default results keeps them from overwriting the stored ETag.
                            if (out.getSource() == ConfigResponse.Source.NETWORK) {
                                Map<String, String> headers = out.getHeaders();
                                // If the header is missing, eTag is null, and that null is passed
                                // on to the store as it is.
                                String eTag = headers.get(ETAG_KEY);
                                mDependencies.getLogger().d(TAG, "handling ETag : " + eTag);
                                // The ETag is stored per UI language code of the current
                                // configuration, for example "en". A later load under another
                                // locale therefore looks at a different entry.
                                mEtagStore.saveEtag(eTag, getLanguage());
                            }
                        }
                    }
                })
                .map(new Function<ModuleData<?>, Boolean>() {
                    @Override
                    public Boolean apply(ModuleData<?> res) {
                        final boolean result = !res.hasError();
                        if (!result) {
                            if (res.getError() != null) {
                                mDependencies.getLogger().d(TAG, "parsing failed, error : " + res.getError().getMessage());
                            }
                        }
                        // The parsing-end event gets the response source on success, or a null
                        // source with the error message on failure. For example, a NETWORK success
                        // sends (NETWORK, ""), and a failed update sends (null, "Can't get valid
                        // response").
                        LoadingAnalyticsKt.sendEndParsingConfig(
                                res.getError() == null ? res.response.getSource() : null,
                                res.getError() != null ? res.getError().getMessage() : ""
                        );
                        return result;
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        mDependencies.getLogger().d(TAG, "load onNext : " + String.valueOf(aBoolean));
                    }
                });
    }

    /**
     * needed for getting Etag
     */
    private String getLanguage() {
        final Configuration conf = mDependencies.getContext().getResources().getConfiguration();
        return conf.locale.getLanguage();
    }

    /**
     * Starting loading data
     */
    private void startLoader() {
        // The manager passes itself as listener, so the loader's outcome comes back through
        // onConfigUpdated or onConfigUpdateFailed.
        mLoader.updateConfig(this);
    }

    /**
     * Subscribing callback
     */
    @Override
    public void onConfigUpdated(ConfigResponse config) {
        // The response goes to the pipe before the start-of-parsing event is sent.
        mModules.accept(config);
        // The flag lets the start event go out only once per manager, even if load is called
        // repeatedly.
        if (isFirstUpdate) {
            LoadingAnalyticsKt.sendStartParsingConfig();
            isFirstUpdate = false;
        }
    }

    /**
     * Subscribing callback
     */
    @Override
    public void onConfigUpdateFailed() {
        mDependencies.getLogger().e(TAG, "onConfigUpdateFailed");
        // A failed update becomes an error response labelled CACHE and goes through the same pipe.
        // load then emits false, and the caching subscriber in setModules skips it.
        mModules.accept(ConfigResponse.withError(ConfigResponse.Source.CACHE, new IllegalStateException("Can't get valid response")));
    }

    /**
     * Getting Module output
     */
    public <O> O getModuleOutput(Class<? extends Module> module)
            throws ModuleNotFoundException {
        // Unchecked cast to the caller's type O. A wrong type shows up as ClassCastException where
        // the caller uses the result, not here.
        return (O) mModules.getModuleOutput(module);
    }

    /**
     * Private constructor
     */
    private ConfigManager(DependenciesProvider provider, String configFileName) {
        mDependencies = provider;
        // isDebug is static, so the manager constructed last decides the debug mode for all
        // managers and for the static accessors.
        isDebug = checkMode(mDependencies.getContext());
        mConfigName = configFileName;
        mEtagStore = new EtagStore(provider.getContext());
    }

    /**
     * Fields start at the defaults below, and each setter returns this for chaining. build reads
     * them all at once.
     */
    public static class Builder {

        /**
         * Ignores the descriptors and emits a single empty set, meaning nothing counts as
         * purchased.
         */
        public static final Function<Set<PurchaseDescr>, io.reactivex.Observable<Set<String>>> DEFAULT_PURCHASE_PROVIDER = new Function<Set<PurchaseDescr>, io.reactivex.Observable<Set<String>>>() {
            @Override
            public final io.reactivex.Observable<Set<String>> apply(Set<PurchaseDescr> v) {
                return io.reactivex.Observable.just(Collections.<String>emptySet());
            }
        };

        private static final Function<Application, io.reactivex.Observable<ActivityState>> DEFAULT_LIFECYCLE_PROVIDER =
                new Function<Application, io.reactivex.Observable<ActivityState>>() {
                    @Override
                    public final io.reactivex.Observable<ActivityState> apply(Application v) {
                        return ActivityObservable.create(v);
                    }
                };

        /**
         * For a retry count of 1 it asks the loader for cached config or the default; for any
         * other count, such as 2, only the default. A null Integer would throw
         * NullPointerException when unboxed for the comparison.
         */
        private static final BiFunction<ConfigLoader, Integer, ConfigResponse> DEFAULT_ERROR_STRATEGY =
                new BiFunction<ConfigLoader, Integer, ConfigResponse>() {
                    @Override public final ConfigResponse apply(ConfigLoader loader, Integer retryCount) {
                        if (retryCount == 1) {
                            return loader.getCacheOrDefault();
                        }
                        return loader.getDefault();
                    }
                };


        /**
         * Accepts every activity, including null.
         */
        private static final Function<Activity, Boolean> DEFAULT_ACTIVITY_PROMO_FILTER =
                new Function<Activity, Boolean>() {
                    @Override public final Boolean apply(Activity v) {
                        return Boolean.TRUE;
                    }
                };

        /**
         * EMPTY is a sentinel compared by identity in build, which replaces it with an OkHttp
         * loader.
         */
        private ConfigLoader mmLoader = ConfigLoader.EMPTY;
        /**
         * Handed to ErrorStrategyWithRetry in build together with mmErrorHandler.
         */
        private int mmRetryCount = 2;
        private LogLevel mmMode = LogLevel.VERBOSE;
        private BuildType mmType = BuildType.GOOGLE;
        private Analytics mmAnalytics = Analytics.EMPTY_IMPL;
        private Logger mmLogger = Logger.DEFAULT_ANDROID_IMPL;
        private PlatformType mmPlatformType = PlatformType.PHONE;
        private String mmConfigPath = ConfigManager.CONFIG_FILE;
        private PromoOrientation mmPromoOrientation = PromoOrientation.SENSOR;
        private BiFunction<ConfigLoader, Integer, ConfigResponse> mmErrorHandler = DEFAULT_ERROR_STRATEGY;
        private Application mmContext;
        private Function<Activity, Boolean> mmActivityPromoFilter = DEFAULT_ACTIVITY_PROMO_FILTER;
        private Function<Set<PurchaseDescr>, io.reactivex.Observable<Set<String>>> mmPurchasedProvider = DEFAULT_PURCHASE_PROVIDER;
        private long mmTimeout = ConfigLoader.DEFAULT_TIMEOUT;
        private ModulesPipe mmModules = ModulesPipe.EMPTY;
        private Function<Application, io.reactivex.Observable<ActivityState>> mmLifecycleProvider = DEFAULT_LIFECYCLE_PROVIDER;
        private String mmCustomUrl = "";

        /**
         * Flag for IAB feature validation
         */
        private boolean withoutIabFeatureValidation = false;

        /**
         * Checking activity
         */
        private static Function<Activity, Boolean> generatePromoActivityWhitelisted(
                final String... activityPromoClass) {
            // Package fragments are collected into a set, so duplicates collapse.
            final Set<String> values = CollectionsUtils.newHashSet(activityPromoClass);
            return new Function<Activity, Boolean>() {
                @Override
                public final Boolean apply(Activity v) {
                    // A null activity is never whitelisted.
                    if (v == null) return false;
                    // The match is a substring test on the activity class's package. For example,
                    // the entry "com.app" matches "com.app.ui" and also "org.com.app.x"; the first
                    // hit returns true.
                    final String activityPackageName = v.getClass().getPackage().getName();
                    for (String s : values) {
                        if (activityPackageName.contains(s)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }

        /**
         * Private builder constructor
         */
        private Builder(Application context) {
            mmContext = context;
        }

        /**
         * Setter of log's level
         */
        public Builder logLevel(LogLevel mode) {
            mmMode = mode;
            return this;
        }

        /**
         * Setter of loaders
         */
        public Builder loader(ConfigLoader loader) {
            mmLoader = loader;
            return this;
        }

        /**
         * Setter of retry mode
         */
        public Builder retryCount(int retryCount) {
            mmRetryCount = retryCount;
            return this;
        }

        /**
         * Setter of promo orientation
         */
        public Builder promoOrientation(PromoOrientation promoOrientation) {
            mmPromoOrientation = promoOrientation;
            return this;
        }

        /**
         * Setter of filter
         */
        public Builder activityFilter(Function<Activity, Boolean> filter) {
            mmActivityPromoFilter = filter;
            return this;
        }

        /**
         * Setter of filter
         */
        public Builder promoActivities(String... activitiesPackages) {
            // Replaces any filter given to activityFilter, and the reverse is true too: whichever
            // setter runs last wins.
            mmActivityPromoFilter = Builder.generatePromoActivityWhitelisted(activitiesPackages);
            return this;
        }

        /**
         * Setter of error strategy
         */
        public Builder errorStrategy(BiFunction<ConfigLoader, Integer, ConfigResponse> strategy) {
            mmErrorHandler = strategy;
            return this;
        }

        /**
         * Setter of build type
         */
        public Builder buildType(BuildType type) {
            mmType = type;
            return this;
        }

        /**
         * Setter of name of config
         */
        public Builder configName(String configName) {
            mmConfigPath = configName;
            return this;
        }

        /**
         * Setter of analytics
         */
        public Builder analytics(Analytics analytics) {
            mmAnalytics = analytics;
            // Also installed into the static PromoAnalytics right away, at builder time, whether
            // or not build is ever called.
            PromoAnalytics.injectImpl(analytics);
            return this;
        }

        /**
         * Setter of timeout
         */
        public Builder timeout(long timeout) {
            mmTimeout = timeout;
            return this;
        }

        /**
         * Setter of app's state
         */
        public Builder lifecycle(Function<Application, io.reactivex.Observable<ActivityState>> provider) {
            mmLifecycleProvider = provider;
            return this;
        }

        /**
         * Setter of pipe of modules
         */
        public Builder modules(ModulesPipe modulesPipe) {
            mmModules = modulesPipe;
            return this;
        }

        /**
         * Setter of purchase
         */
        public Builder purchaseProvider(Function<Set<PurchaseDescr>, io.reactivex.Observable<Set<String>>> provider) {
            mmPurchasedProvider = provider;
            return this;
        }

        /**
         * Setter of logger
         */
        public Builder logger(Logger logger) {
            mmLogger = logger;
            return this;
        }

        /**
         * Setter of platform
         */
        public Builder platform(PlatformType type) {
            mmPlatformType = type;
            return this;
        }

        /**
         * Setter of custom url
         */
        public Builder customUrl(final String url) {
            mmCustomUrl = url;
            return this;
        }

        /**
         * Skip subscription verification on IAB server
         */
        public Builder withoutIabFeatureValidation() {
            withoutIabFeatureValidation = true;
            return this;
        }

        /**
         * Wrapper of logger
         */
        private static Logger wrap(Logger logger, LogLevel level) {
            return new LoggerWithMode(level, logger);
        }

        /**
         * Building
         */
        public ConfigManager build() {
            // BehaviorSubject keeps the latest activity state, so consumers that subscribe later
            // get the current state at once, not only future changes.
            final io.reactivex.subjects.BehaviorSubject<ActivityState> processor = io.reactivex.subjects.BehaviorSubject.create();
            try {
                // Subscribing here starts lifecycle tracking at build time. A provider that throws
                // makes build fail with IllegalStateException wrapping the cause.
                mmLifecycleProvider
                        .apply(mmContext)
                        .subscribe(processor);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            final DependenciesProvider dependencies = new DependenciesProviderImpl(
                    mmContext,
                    mmAnalytics,
                    wrap(mmLogger, mmMode),
                    mmPromoOrientation,
                    mmPlatformType,
                    processor,
                    mmPurchasedProvider,
                    mmActivityPromoFilter
            );
            // The manager is created before the loader so that its EtagStore can be shared with
            // the default loader.
            final ConfigManager manager = new ConfigManager(dependencies, mmConfigPath);
            if (mmLoader == ConfigLoader.EMPTY) {
                // The default loader gets the raw mmLogger, not the wrapped one, so its output is
                // not filtered by mmMode. Because mmLoader is overwritten, a second build on the
                // same Builder reuses this loader.
                mmLoader = new OkHttpConfigLoader(mmContext, mmConfigPath, dependencies.getCache(), manager.mEtagStore, mmLogger, mmCustomUrl);
            }
            // The build type chooses the store variant the version manager works with, for example
            // GOOGLE with postfix "android".
            VersionManager versionManager = new VersionManager(mmContext, mmType);
            mmLoader.setVersionManager(versionManager);
            mmLoader.setTimeout(mmTimeout);
            // This wrapper joins manager, loader, strategy and retry count into the pipe's error
            // policy, so failed module steps are handled by it.
            final ErrorStrategyWithRetry strategyWithRetry = new ErrorStrategyWithRetry(manager, mmLoader, mmErrorHandler, mmRetryCount);
            mmModules.setErrorPolicy(strategyWithRetry);
            // The Callable defers the lookup, so the pipe reads the manager's dependencies when it
            // needs them, not at build time.
            mmModules.setDependenciesImpl(new Callable<DependenciesProvider>() {
                @Override
                public DependenciesProvider call() {
                    return manager.mDependencies;
                }
            });
            // The loader is set before setModules subscribes the cache writer. Nothing is fetched
            // until the caller runs load.
            manager.setLoader(mmLoader);
            manager.setModules(mmModules);
            return manager;
        }

        private static String getPackageName(Context context) {
            return context.getPackageName();
        }

        /**
         * Version name
         */
        public String getVersion() {
            final String packageName = getPackageName(mmContext);
            try {
                // Reads versionName for the app's own package. The NameNotFoundException branch
                // gives "undefined".
                return mmContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // No such package.
                return "undefined";
            }
        }

        public boolean isWithoutIabFeatureValidation() {
            return withoutIabFeatureValidation;
        }
    }

    /**
     * State levels of logs
     */
    public enum LogLevel {
        DEBUG, VERBOSE, ERROR, SILENT
    }

    /**
     * Device type. Supported values: tablet, phone
     */
    public enum PlatformType {
        TABLET("tablet"),
        PHONE("phone");

        private String platform;

        PlatformType(String platform) {
            this.platform = platform;
        }
    }

    /**
     * Orientation of promo
     */
    public enum PromoOrientation {
        LANDSCAPE,
        PORTRAIT,
        SENSOR
    }

    /**
     * Build type. Supported values: android, amazon, samsung
     */
    public enum BuildType {
        GOOGLE("android"),
        AMAZON("amazon"),
        SAMSUNG("samsung");
        /**
         * Store-specific suffix string; note that GOOGLE maps to "android", not to its constant
         * name.
         */
        public final String postfix;

        BuildType(String postfix) {
            this.postfix = postfix;
        }
    }
}
