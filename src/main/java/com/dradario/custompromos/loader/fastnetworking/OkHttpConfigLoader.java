/*
 * Fetches a remote JSON config over HTTP and hands the outcome to a ConfigLoaderListener, falling
 * back to the cached copy or a bundled asset. loadConfig builds a GET request, adds an
 * If-None-Match header from EtagStore for the device language, and runs the request through
 * LoaderOnSubscribe on the io scheduler. The first LoaderResult is mapped on the main thread to a
 * ConfigResponse: a 200 is parsed from the network, and any other delivered code goes to
 * getCacheOrDefault. Request errors and error-carrying responses end in useCachedResponse, which
 * reports failure only when the fallback has an error too.
 */
package com.dradario.custompromos.loader.fastnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dradario.custompromos.ConfigManager;
import com.dradario.custompromos.ConfigResponse;
import com.dradario.custompromos.loader.ConfigLoader;
import com.dradario.custompromos.loader.ConfigLoaderListener;
import com.dradario.custompromos.loader.LoadersUtils;
import com.dradario.custompromos.loader.fastnetworking.reactive.LoaderOnSubscribe;
import com.dradario.custompromos.loader.fastnetworking.reactive.LoaderResult;
import com.dradario.custompromos.loader.localization.EtagStore;
import com.dradario.custompromos.logger.LoadingAnalyticsKt;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.promos.cache.Cache;

import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Default implementation of {@link ConfigLoader} that uses JSON as config source,
 * which can be loaded from any server by specified URL.
 */

public class OkHttpConfigLoader extends ConfigLoader {

    /**
     * Base of the generated address; getUrl appends the optional dev directory, app id, build type
     * and language query to it.
     */
    private final static String CONFIG_URL = "https://config.dradario.xyz/v2/";

    private static final String TAG = "OkHttpConfigLoader";
    private static final String USER_AGENT = "User-Agent";
    private static final String EMPTY_STRING = "";
    private static final String ANDROID_POSTFIX = "android";
    private static final String DEV_DIRECTORY = "dev/";
    /**
     * Asset folder that getDefault reads the bundled config from.
     */
    private static final String DATA_DIR = "data/";
    private static final String IF_NONE_MATCH_KEY = "If-None-Match";

    private final Context mContext;
    private final Cache mCache;
    /**
     * Names both the bundled asset under DATA_DIR and the key used for this config in mCache.
     */
    private final String mConfigFile;
    private final EtagStore mEtags;
    private final Logger mLogger;
    /**
     * When non-empty, getUrl returns it unchanged, so no dev directory or language query is added.
     */
    private final String customUrl;

    private static Handler getHandler() {
        LoadersUtils.ensureMainLooper();
        return new Handler(Looper.myLooper());
    }

    public OkHttpConfigLoader(Context context, String configFile, Cache cache, EtagStore etagStore, Logger logger, String customUrl) {
        mContext = context;
        mCache = cache;
        mLogger = logger;
        mConfigFile = configFile;
        mEtags = etagStore;
        this.customUrl = customUrl;
    }

    /**
     * A new client is built on each loadConfig call; the same timeout in seconds applies to the
     * connect, read and write phases.
     */
    private static OkHttpClient getHttpClient(final String userAgent, long timeout) {
        return new OkHttpClient()
                .newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        // Removing before adding leaves exactly one User-Agent header, whatever
                        // the caller set.
                        Request newRequest = originalRequest
                                .newBuilder()
                                .removeHeader(USER_AGENT)
                                .addHeader(USER_AGENT, userAgent)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();
    }

    @Override
    public String getUrl() {
        // TextUtils.isEmpty is true for both null and "", so either value selects the generated
        // URL.
        if (!TextUtils.isEmpty(customUrl)) {
            return customUrl;
        } else {
            // For example, in debug mode with app id "app", build type "release" and language
            // "en", the result is the base plus "dev/app_release?lang=en".
            StringBuilder stringBuilder = new StringBuilder(CONFIG_URL);
            if (ConfigManager.isDebug()) {
                stringBuilder.append(DEV_DIRECTORY);
            }
            stringBuilder.append(getAppId());
            stringBuilder.append("_");
            stringBuilder.append(getBuildType());
            stringBuilder.append("?lang=");
            stringBuilder.append(getLanguage());
            return stringBuilder.toString();
        }
    }

    private String getLanguage() {
        Context context = mContext;
        // Only the language part is kept, so en_US and en_GB both give "en"; the same value keys
        // the stored ETag, so each language keeps its own.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * @return default {@link ConfigResponse}
     */
    @Override
    public ConfigResponse getDefault() {
        try {
            // Reads the asset data/ plus mConfigFile as text and builds the default response from
            // it.
            String data = LoadersUtils.getString(mContext.getAssets().open(DATA_DIR + mConfigFile));
            return ConfigResponse.takeDefault(data);
        } catch (IOException e) {
            // If the asset can't be opened or read, the default is built from an empty string
            // instead of the exception being thrown.
            return ConfigResponse.takeDefault(EMPTY_STRING);
        }
    }

    /**
     * Starts loading the remote config file from specified URL and delivers
     * result to {@link ConfigLoaderListener#onConfigUpdated(ConfigResponse)}
     * if everything went well or falls back to the cached or default config
     * ({@link ConfigLoaderListener#onConfigUpdateFailed()} if that has an error too).
     *
     * @param url      String containing remote config URL
     * @param timeout  not used, {@link #getTimeout()} is used instead
     * @param listener to listener {@link ConfigLoaderListener} for the result.
     */
    @Override
    public void loadConfig(String url, long timeout, final ConfigLoaderListener listener) {
        LoadingAnalyticsKt.sendStartLoadingConfig();
        // With no listener there is nothing to deliver the result to, so the analytics session is
        // closed and no request is made.
        if (listener == null) {
            LoadingAnalyticsKt.sendEndLoadingConfig("no listener");
            return;
        }
        // When offline, the cached or default config is delivered right away and no request is
        // made.
        if (!LoadersUtils.isNetworkAvailable(mContext)) {
            listener.onConfigUpdated(getCacheOrDefault());
            LoadingAnalyticsKt.sendEndLoadingConfig("network is not available");
            return;
        }
        Request.Builder request = new Request.Builder()
                .url(url)
                .get();

        log("Making request to " + url);
        // hasEtagFor is false after getCacheOrDefault has fallen back to the default, so that
        // request asks for a full body instead of a 304.
        if (mEtags.hasEtagFor(getLanguage())) {
            final String etag = mEtags.getEtagFor(getLanguage());
            if (mLogger != null) {
                mLogger.d(TAG, "added ETag to request : " + etag);
            }
            request.addHeader(IF_NONE_MATCH_KEY, etag);
        }

        // Uses getTimeout() rather than the timeout parameter.
        OkHttpClient httpClient = getHttpClient(getUserAgent(), getTimeout());
        // first result of the request, switched to the given schedulers and mapped to a ConfigResponse
        Maybe loaderMaybe = LoaderOnSubscribe.deferObservable(request.build(), httpClient).firstElement();
        Scheduler scheduler = Schedulers.io();
        // subscribeOn keeps the blocking call.execute() off the main thread; observeOn moves the
        // mapper and the observer callbacks onto the main thread.
        Maybe scheduledMaybe = loaderMaybe.subscribeOn(scheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        Function mapper = new Function<LoaderResult, ConfigResponse>() {
            @Override
            public ConfigResponse apply(LoaderResult result) {
                // Only a 200 carries a body; a 304 (or another 2xx code, which LoaderRxAdapter
                // emits with null headers and body) falls back to the stored config.
                if (result.code == 200) {
                    return ConfigResponse.fromNetwork(result.headers, result.body);
                } else {
                    return getCacheOrDefault();
                }

            }
        };
        // firstElement yields at most the one LoaderResult emitted; an empty completion reaches
        // onComplete, which does not call the listener.
        scheduledMaybe.map(mapper).subscribe(new DisposableMaybeObserver<ConfigResponse>() {

            @Override
            public void onSuccess(ConfigResponse configResponse) {
                LoadingAnalyticsKt.sendEndLoadingConfig();
                processResponse(listener, configResponse);
            }

            @Override
            public void onError(Throwable e) {
                // A null throwable or a null message is logged and reported as "undefined".
                String error = e != null ? e.getMessage() : "undefined";
                log("onError " + error);
                useCachedResponse(listener);
                LoadingAnalyticsKt.sendEndLoadingConfig("error: " + error);
            }

            @Override
            public void onComplete() {
            }
        });
    }


    @Override
    public void cleanCache() {
        mCache.clean(mConfigFile);
    }

    private String getUserAgent() {
        // Joins the system http.agent property, the app id and the app version with slashes.
        return System.getProperty("http.agent") + "/" + getAppId() + "/" + getAppVersion();
    }

    /**
     * Reports failure only when neither the cache nor the bundled default produced a usable
     * config.
     */
    void useCachedResponse(ConfigLoaderListener listener) {
        ConfigResponse cacheOrDefault = getCacheOrDefault();
        if (cacheOrDefault.hasError()) {
            listener.onConfigUpdateFailed();
        } else {
            listener.onConfigUpdated(cacheOrDefault);
        }
    }

    /**
     * A network response that parsed with an error is replaced by the cached or default config.
     */
    void processResponse(ConfigLoaderListener listener, ConfigResponse result) {
        if (result.hasError()) {
            useCachedResponse(listener);
        } else {
            log("Config received: " + result.getJSON().toString());
            listener.onConfigUpdated(result);
        }
    }

    @Override
    public ConfigResponse getCacheOrDefault() {
        // A cached entry with an error counts as no cache, so the default is used in its place.
        ConfigResponse result = null;
        if (mCache.hasCache(mConfigFile)) {
            log("receive in cache");
            result = mCache.get(mConfigFile, ConfigResponse.class);
            if (result != null && result.hasError()) {
                result = null;
            }
        }
        if (result == null) {
            log("use default config");
            result = getDefault();
            // Marks the stored ETags as reset, so the next request sends no If-None-Match and gets
            // a full 200 instead of a 304 that would point back to this default.
            mEtags.cleanEtag();
        }
        return result;
    }

    private void log(String message) {
        if (mLogger != null) {
            mLogger.d("PromoConfigLoader", message);
        }
    }


}
