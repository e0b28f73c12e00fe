/*
 * Prefetches images into a Cache through ImageLoader and hands them to callers by URL. addToQueue
 * posts its work to the UI handler, and a download starts only when the cache has no entry for the
 * URL's cache key; the download's DecoratedCallbacks is then kept in runningRequests under that
 * URL. getImage, which must run on the main looper, either attaches the caller to an in-flight
 * download or answers at once from the cache or with an error. When a download finishes either
 * way, its DecoratedCallbacks forwards to whichever caller is attached, if any, and drops its own
 * map entry.
 */
package com.dradario.custompromos.promos.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dradario.custompromos.loader.ImageLoader;
import com.dradario.custompromos.loader.LoadersUtils;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.utils.Functional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class DiskPrecacheImpl implements Precache {
    private static final String TAG = "DiskPrecacheImpl";
    private static DiskPrecacheImpl sInstance;
    private Cache mCache;
    private Handler mUIHandler;
    private Context mContext;
    /**
     * Keyed by URL, not by cache key; an entry is added when a download starts and removed when
     * its bitmap or its error arrives.
     */
    private Map<String, DecoratedCallbacks> runningRequests = new HashMap<>();
    private Logger mLogger;

    public DiskPrecacheImpl(Context context, Handler uiHandler, Cache cache, Logger logger) {
        mUIHandler = uiHandler;
        mContext = context.getApplicationContext();
        mCache = cache;
        mLogger = logger;
    }

    /**
     * Used by the three-argument constructor, so queued work from that instance runs on the main
     * looper.
     */
    private static Handler getUIHandler() {
        LoadersUtils.ensureMainLooper();
        return new Handler(Looper.getMainLooper());
    }

    public DiskPrecacheImpl(Context context, Cache cache, Logger logger) {
        this(context, getUIHandler(), cache, logger);
    }

    @Override
    public void addToQueue(String url) {
        mLogger.d(TAG, "addToQueue url : " + url);

        // The cache check and the map insert happen when the handler runs this post, not during
        // the call, so right after addToQueue returns the URL may not yet be in runningRequests.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                String cacheKey = ImageLoader.getCacheKey(url);
                DecoratedCallbacks callbacks = new DecoratedCallbacks();
                // Only the cache is consulted here; ensureRequestInQueue is the path that first
                // checks runningRequests before queuing.
                if (!mCache.hasCache(cacheKey)) {
                    new ImageLoader(mContext, mCache).load(url, callbacks);
                    // Registering under the URL is what lets getImage find this download and
                    // attach a caller to it.
                    runningRequests.put(url, callbacks);
                }
            }
        });
    }

    @Override
    public void addToQueue(List<String> urls) {
        for (String url : urls) {
            addToQueue(url);
        }
    }

    @Override
    public boolean checkImage(String url) {
        // True if the image is already cached, or if the network is available, in which case a
        // download is queued unless one is already running; false only when it is uncached and
        // offline.
        boolean result = mCache.hasCache(ImageLoader.getCacheKey(url)) || ensureRequestInQueue(url);
        mLogger.d(TAG, "checkImage url : " + url + " result : " + result);
        return result;
    }

    public boolean ensureRequestInQueue(String url) {
        // Offline, nothing is queued, so checkImage reports false for an uncached image instead of
        // waiting on a download that cannot run.
        if (!LoadersUtils.isNetworkAvailable(mContext)) {
            return false;
        }
        if (!runningRequests.containsKey(url)) {
            addToQueue(url);
        }
        return true;
    }

    @Override
    public Functional.Disposable getImage(String url, final Callbacks callbacks) {
        LoadersUtils.ensureMainLooper();
        String cacheKey = ImageLoader.getCacheKey(url);
        // In-flight case: the result arrives later through DecoratedCallbacks rather than
        // synchronously.
        if (runningRequests.containsKey(url)) {
            final DecoratedCallbacks decorated = runningRequests.get(url);
            // impl is a single field, so this replaces any caller attached earlier; only the most
            // recently attached caller receives the result.
            decorated.injectImpl(callbacks);
            return new Functional.Disposable() {
                @Override
                public void dispose() {
                    // Detaching only clears the forwarding target; the download keeps running and
                    // still removes its map entry when it ends.
                    decorated.injectImpl(null);
                }
            };
        } else if (!mCache.hasCache(cacheKey)) {
            mLogger.e(TAG, "can't find image cacheKey : " + cacheKey);
            callbacks.onError(new IllegalStateException("can't find image"));
        } else {
            mLogger.d(TAG, "onReceive cacheKey : " + cacheKey);
            // Cached case: the bitmap is read from the cache and delivered synchronously.
            callbacks.onReceive(ImageLoader.getFromCache(mCache, cacheKey));
        }
        return Functional.Disposable.EMPTY;
    }

    /**
     * Adapter between ImageLoader and Precache.Callbacks whose target can be swapped or cleared
     * while the download runs; it forwards first, then unregisters itself.
     */
    class DecoratedCallbacks implements ImageLoader.LoaderCallback {
        private Callbacks impl;

        private DecoratedCallbacks() {}

        public void injectImpl(Callbacks impl) {
            this.impl = impl;
        }

        @Override
        public void onReceive(Bitmap bitmap) {
            if (impl != null) {
                impl.onReceive(bitmap);
            }
            removeFromMap();
        }

        /**
         * The adapter does not store its URL, so it searches the map values by identity; if a
         * newer adapter has since replaced it under the same URL, nothing matches and the newer
         * entry stays.
         */
        private void removeFromMap() {
            Map.Entry<String, DecoratedCallbacks> decoratedCallbacksEntry = null;
            for (Map.Entry<String, DecoratedCallbacks> entry : runningRequests.entrySet()) {
                if (entry.getValue() == this) {
                    decoratedCallbacksEntry = entry;
                    break;
                }
            }
            if (decoratedCallbacksEntry != null) {
                runningRequests.remove(decoratedCallbacksEntry.getKey());
            }
        }

        @Override
        public void onError(Throwable error) {
            if (impl != null) {
                impl.onError(error);
            }
            removeFromMap();
        }
    }
}
