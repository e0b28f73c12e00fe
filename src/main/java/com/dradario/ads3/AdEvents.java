/*
 * Callbacks an ad source reports through an AdListener, with AdError naming three failure kinds.
 */
package com.dradario.ads3;

public interface AdEvents {
  public interface AdListener {
    void onAdRewarded();

    void onAdClosed();

    void onAdFailed(AdError adError);

    void onAdReady();

    void onAdShown();
  }

  enum AdError {
    NO_FILL, VIDEO_ERROR, NETWORK_ERROR
  }
}
