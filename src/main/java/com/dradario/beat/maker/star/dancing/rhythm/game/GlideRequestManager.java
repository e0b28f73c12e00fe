/*
 * Glide request manager that hands out GlideRequestBuilder instances and stores its default
 * options as GlideRequestOptions. as() passes this manager's glide and context to each new
 * builder.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/** An extension of {@link RequestManager} that creates
  * {@link GlideRequestBuilder} requests. */
public final class GlideRequestManager extends RequestManager {
  public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @Override
  public final void setRequestOptions(RequestOptions options) {
        // Options of any other type are copied into a fresh GlideRequestOptions, so options stored
        // through this method are always that subclass.
        if (options instanceof GlideRequestOptions) {
          super.setRequestOptions(options);
        } else {
          super.setRequestOptions(new GlideRequestOptions().applyOptions(options));
        }
  }

      @Override
  public final RequestBuilder as(Class clazz) {
    return new GlideRequestBuilder(glide, this, clazz, context);
  }

  }
