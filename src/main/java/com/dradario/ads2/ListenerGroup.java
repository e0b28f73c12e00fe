/*
 * Passes each ad callback on to every listener in a set, after the base class logs it when debug
 * is on. AdvtManager installs it as the listener of rewarded-video ads and fills the set through
 * addListener and removeListener. Each callback iterates over a fresh copy of the set. A listener
 * can therefore add or remove listeners, including itself, during a callback without a
 * ConcurrentModificationException. Such changes take effect from the next event. Delivery order
 * follows HashSet iteration and is not fixed.
 */
package com.dradario.ads2;

import java.util.HashSet;
import java.util.Set;

public final class ListenerGroup extends AdvtListener {

    /**
     * Duplicates collapse, so each listener gets an event once however often it was added.
     */
    Set<AdvtListener> listeners = new HashSet<>();

    @Override
    public final void onAdLoaded(Advt advt) {
        super.onAdLoaded(advt);
        final Set<AdvtListener> copy = new HashSet<>(listeners);
        for (AdvtListener listener : copy) {
            listener.onAdLoaded(advt);
        }
    }

    @Override
    public final void onAdFailedToLoad(Advt advt, AdvtError error) {
        super.onAdFailedToLoad(advt, error);
        final Set<AdvtListener> copy = new HashSet<>(listeners);
        for (AdvtListener listener : copy) {
            listener.onAdFailedToLoad(advt, error);
        }
    }

    @Override
    public final void onAdOpened(Advt advt) {
        super.onAdOpened(advt);
        final Set<AdvtListener> copy = new HashSet<>(listeners);
        for (AdvtListener listener : copy) {
            listener.onAdOpened(advt);
        }
    }

    @Override
    public final void onAdClosed(Advt advt) {
        super.onAdClosed(advt);
        final Set<AdvtListener> copy = new HashSet<>(listeners);
        for (AdvtListener listener : copy) {
            listener.onAdClosed(advt);
        }
    }

    @Override
    public final void onAdFailedToShow(Advt advt, AdvtError error) {
        super.onAdFailedToShow(advt, error);
        final Set<AdvtListener> copy = new HashSet<>(listeners);
        for (AdvtListener listener : copy) {
            listener.onAdFailedToShow(advt, error);
        }
    }

    @Override
    public final void onAdClicked(Advt advt) {
        super.onAdClicked(advt);
        final Set<AdvtListener> copy = new HashSet<>(listeners);
        for (AdvtListener listener : copy) {
            listener.onAdClicked(advt);
        }
    }

    @Override
    public final void setDebug(boolean debug) {
        // Sets the group's own flag first, then passes the same value to each member.
        super.setDebug(debug);
        final Set<AdvtListener> copy = new HashSet<>(listeners);
        for (AdvtListener listener : copy) {
            listener.setDebug(debug);
        }
    }
}
