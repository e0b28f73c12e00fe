package com.dradario.ads2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ads of one type, taken in round-robin order.
 */
final class AdvtRotation {

    List<Advt> ads = new ArrayList<>();
    // Index for current advt, starting with zero
    AtomicInteger index = new AtomicInteger(0);
    // Whether ads of this type are enabled
    boolean enabled = true;

    final boolean hasAds() {
        return !ads.isEmpty();
    }

    final Advt current() {
        return ads.get(index.get());
    }

    /**
     * Wraps to 0 after the last ad, so with 3 ads the index runs 0, 1, 2, 0.
     */
    final void advance() {
        index.set(index.get() + 1 >= ads.size() ? 0 : index.get() + 1);
    }

}
