/*
 * Creates counters that all share the app-private "PROMO_PREFS" preferences file, each keyed by
 * its own name. This factory holds the preferences strongly, which keeps them alive for counters
 * that only hold them weakly.
 */
package com.dradario.custompromos.promos.counter;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradario.custompromos.Counter;
import com.dradario.custompromos.CounterFactory;

public class PreferencesCounterFactory extends CounterFactory {

    private static final String PROMO_PREFS = "PROMO_PREFS";
    private SharedPreferences mSharedPreferences;

    public PreferencesCounterFactory(Context ctx) {
        mSharedPreferences = getSharedPreferences(ctx);
    }

    public static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(PROMO_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Counter create(String name) {
        return new PreferencesCounter(mSharedPreferences, name);
    }
}
