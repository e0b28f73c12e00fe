/*
 * Ad whose rewardGranted flag, true by default, makes AdvtManager reload after close.
 */
package com.dradario.ads2;

import android.app.Activity;

public abstract class RewardedAdvt<T> extends Advt<T> {
    boolean rewardGranted = true;

    public RewardedAdvt(Activity activity, AdvtType type) {
        super(activity, type);
    }

}
