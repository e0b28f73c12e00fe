/*
 * Delegates prefetching and loading to Glide, relying on Glide's own caches instead of a Cache
 * instance. addToQueue starts a Glide load and discards the handle, while getImage loads the URL
 * as a Bitmap with DiskCacheStrategy.ALL and forwards success or failure to the callbacks. No
 * request state is tracked between calls.
 */
package com.dradario.custompromos.promos.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dradario.custompromos.logger.Logger;
import com.dradario.custompromos.utils.Functional;

import java.util.List;

public class GlidePrecacheImpl implements Precache {
    private Context mContext;
    private Logger mLogger;

    public GlidePrecacheImpl(Context context, Logger logger) {
        mContext = context;
        mLogger = logger;
    }

    @Override
    public void addToQueue(String url) {
        // submit() starts the load without a target; the returned future is dropped, so the load
        // is neither observed nor cancelled here.
        Glide.with(mContext).load(url).submit();
    }

    @Override
    public void addToQueue(List<String> urls) {
        for (String url : urls) {
            addToQueue(url);
        }
    }

    @Override
    public Functional.Disposable getImage(String url, final Callbacks callbacks) {
        // Results arrive later from Glide through this target: the bitmap on success, or an
        // IllegalStateException on failure, because the failure drawable carries no cause.
        Glide.with(mContext).asBitmap().load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callbacks.onReceive(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callbacks.onError(new IllegalStateException("can't load image"));
            }
        });
        // The returned handle is EMPTY, so disposing it does not cancel the Glide request and the
        // callbacks can still fire.
        return Functional.Disposable.EMPTY;
    }

    @Override
    public boolean checkImage(String url) {
        // this method has no use in glide
        // just return true
        return true;
    }
}
