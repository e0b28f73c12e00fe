/*
 * Subclass of Glide's request builder that keeps the concrete GlideRequestBuilder type through
 * option application, cloning and download-only requests, so chained calls return this type.
 * GlideRequestManager creates instances through the package-private constructor. The private copy
 * constructor builds new builders from an existing one.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/** An extension of {@link RequestBuilder} created by
  * {@link GlideRequestManager}. */
public final class GlideRequestBuilder<TranscodeType>
  extends RequestBuilder<TranscodeType>
  implements Cloneable {
  private GlideRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  GlideRequestBuilder(Glide glide, RequestManager requestManager,
      Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  private GlideRequestBuilder<TranscodeType> applyOptions(RequestOptions other) {
    return (GlideRequestBuilder<TranscodeType>) super.apply(other);
  }

  @Override
  public final RequestBuilder apply(RequestOptions other) {
    return applyOptions(other);
  }

  @Override
  public final RequestBuilder<File> getDownloadOnlyRequest() {
    // Copies this builder into a new File-typed builder, then applies Glide's download-only
    // options to that copy.
    return new GlideRequestBuilder<>(File.class, this).applyOptions(DOWNLOAD_ONLY_OPTIONS);
  }

  @Override
  public final GlideRequestBuilder<TranscodeType> clone() {
    return (GlideRequestBuilder<TranscodeType>) super.clone();
  }

  }
