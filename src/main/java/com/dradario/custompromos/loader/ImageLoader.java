/*
 * Loads bitmaps by URL on a background thread and delivers them through a per-load callback on the
 * handler's thread. getBitmap first tries the cache, keyed by the last URL path segment. It then
 * checks connectivity and downloads up to RETRY_COUNT times. A downloaded bitmap is stored as a
 * Base64 PNG string by a second background thread. Network and I/O errors are posted to the
 * callback, and a null result also produces onError, unless the returned Disposable has cleared
 * the callback.
 */
package com.dradario.custompromos.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.dradario.custompromos.promos.cache.Cache;
import com.dradario.custompromos.utils.Functional;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class ImageLoader {

    private static final String TAG = "ImageLoader";
    public static final int RETRY_COUNT = 3;
    private Cache mCache;
    private Handler mHandler;
    private Context mContext;
    public static final int EMPTY_RESULT = 12;
    public static final int NO_CONNECTION = 13;

    /**
     * Must run on the main thread, so the handler it builds posts results there.
     */
    private static Handler getHandler() {
        LoadersUtils.ensureMainLooper();
        return new Handler(Looper.myLooper());
    }

    public ImageLoader(Context context, Cache cache) {
        // Throws IllegalStateException through getHandler when called off the main thread.
        this(context, getHandler(), cache);
    }

    /**
     * Results and errors are posted to handler, so callbacks run on its looper's thread.
     */
    public ImageLoader(Context context, Handler handler, Cache cache) {
        mHandler = handler;
        mContext = context;
        mCache = cache;
    }

    public Functional.Disposable load(final String url, LoaderCallback callback) {
        if (url == null) {
            throw new IllegalArgumentException();
        }

        // Each load keeps its own callback, so loads on one instance report to their own callers
        // and disposing one silences only that load.
        final AtomicReference<LoaderCallback> loadCallback = new AtomicReference<>(callback);

        LoadersUtils.runInThread(mHandler, new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return getBitmap(url, loadCallback);
            }
        }, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                LoaderCallback current = loadCallback.get();
                if (current != null) {
                    if (bitmap != null) {
                        current.onReceive(bitmap);
                    } else {
                        // A null bitmap here covers download failure, no network, and a cached
                        // entry that failed to decode.
                        current.onError(new IllegalStateException("Can't load bitmap in " + url));
                    }
                }
            }
        });

        return new Functional.Disposable() {
            @Override
            public void dispose() {
                loadCallback.set(null);
            }
        };
    }

    public interface LoaderCallback {
        void onReceive(Bitmap bitmap);

        void onError(Throwable throwable);
    }

    public static String getCacheKey(String url) {
        String[] split = url.split("/");
        if (split == null || split.length == 0) {
            return url;
        }
        return split[split.length - 1];
    }

    /**
     * Reverses bitmapToString: reads the cached stream as text, Base64-decodes it, and decodes the
     * bytes into a bitmap. It returns null when reading fails.
     */
    public static Bitmap getFromCache(Cache cache, String cacheKey) {
        InputStream cached = cache.get(cacheKey, InputStream.class);
        try {
            String cachedString = LoadersUtils.getString(cached);
            byte[] decode = Base64.decode(cachedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap getFromCache(String cacheKey) {
        return getFromCache(mCache, cacheKey);
    }

    /**
     * Makes one attempt: opens the connection, decodes the stream, and closes both in finally.
     * decodeStream returns null for content it cannot decode, which drives the retry loop. An HTTP
     * error status makes getInputStream throw IOException.
     */
    private Bitmap loadBitmap(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();
        if (input == null) {
            Log.e(TAG, "loadBitmap: input stream is null");
            connection.disconnect();
            return null;
        }
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
            connection.disconnect();
        }
    }

    private Bitmap getBitmap(final String urlString, AtomicReference<LoaderCallback> loadCallback) {
        final String cacheKey = getCacheKey(urlString);

        if (mCache.hasCache(cacheKey)) {
            return getFromCache(cacheKey);
        }

        if (!LoadersUtils.isNetworkAvailable(mContext)) {
            propagateError(new UnknownHostException(), loadCallback);
            return null;
        }

        Bitmap bitmap = null;
        try {
            // Retries only on a null decode; an IOException leaves the loop at once and skips the
            // remaining attempts.
            for (int i = 0; i < RETRY_COUNT; i++) {
                bitmap = loadBitmap(urlString);
                if (bitmap != null) {
                    break;
                }
            }
            if (bitmap == null) {
                Log.e(TAG, "getBitmap: not received");
                return null;
            }

            final Bitmap copiedBitmap = Bitmap.createBitmap(bitmap);
            // The cache write runs on another thread with no consumer, so its completion is never
            // reported and its failures are only printed.
            LoadersUtils.runInThread(mHandler, new Callable<Void>() {
                        @Override
                        public Void call() {
                            mCache.put(cacheKey, bitmapToString(copiedBitmap));
                            return null;
                        }
                    },
                    null);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            propagateError(e, loadCallback);
            return null;
        }
    }

    /**
     * Posts to the handler so errors reach the callback on the same thread as results. The
     * reference is read when the post runs, so a load disposed before then stays silent.
     */
    private void propagateError(final Throwable e, final AtomicReference<LoaderCallback> loadCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LoaderCallback current = loadCallback.get();
                if (current != null) {
                    current.onError(e);
                }
            }
        });
    }

    /**
     * PNG keeps the cached form lossless; the quality argument 100 does not affect PNG output.
     */
    private static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
    }
}
