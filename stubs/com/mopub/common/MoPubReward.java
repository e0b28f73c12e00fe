// Stand-in for MoPub's MoPubReward (com.mopub:mopub-sdk), which can't be had here.
package com.mopub.common;

public class MoPubReward {
}
