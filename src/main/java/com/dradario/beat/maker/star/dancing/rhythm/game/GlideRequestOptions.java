package com.dradario.beat.maker.star.dancing.rhythm.game;

import com.bumptech.glide.request.RequestOptions;

/** An extension of {@link RequestOptions} that
  * {@link GlideRequestManager} uses for its request options. */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
      /**
       * The cast assumes super.apply returns this same instance, so the result keeps the subclass
       * type.
       */
      public final GlideRequestOptions applyOptions(RequestOptions other) {
        return (GlideRequestOptions) super.apply(other);
      }

          /**
           * Routes through applyOptions so callers keep the subclass type.
           */
          @Override
      public final RequestOptions apply(RequestOptions other) {
        return applyOptions(other);
      }

          @Override
      public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
      }

      }
