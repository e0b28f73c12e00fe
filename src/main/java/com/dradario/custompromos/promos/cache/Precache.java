/*
 * Contract for prefetching images by URL and later fetching them; getImage reports through
 * Callbacks and returns a Disposable that detaches the caller.
 */
package com.dradario.custompromos.promos.cache;

import android.graphics.Bitmap;

import com.dradario.custompromos.utils.Functional;

import java.util.List;

public interface Precache {

    void addToQueue(String url);

    void addToQueue(List<String> urls);

    Functional.Disposable getImage(String url, Callbacks callbacks);

    boolean checkImage(String url);

    interface Callbacks {
        void onReceive(Bitmap bitmap);
        void onError(Throwable error);
    }
}
