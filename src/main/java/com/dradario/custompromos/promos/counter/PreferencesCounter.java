/*
 * Counts an integer persisted in SharedPreferences under the given name. The preferences are held
 * weakly, so every call throws once that instance has been collected.
 */
package com.dradario.custompromos.promos.counter;

import android.content.SharedPreferences;

import com.dradario.custompromos.Counter;

import java.lang.ref.WeakReference;

public class PreferencesCounter extends Counter {

    private WeakReference<SharedPreferences> mPreferencesRef;
    private String mName;

    public PreferencesCounter(SharedPreferences preferences, String name) {
        mPreferencesRef = new WeakReference<>(preferences);
        mName = name;
    }

    private SharedPreferences ensurePreferences() {
        SharedPreferences sharedPreferences = mPreferencesRef.get();
        if (sharedPreferences == null) {
            throw new IllegalStateException("can't find SharedPreferences instance");
        }
        return sharedPreferences;
    }

    public int get() {
        // A name that has never been stored reads as 0.
        return ensurePreferences().getInt(mName, 0);
    }

    public void set(int value) {
        // commit writes synchronously and blocks until the value is persisted, unlike apply.
        ensurePreferences()
                .edit()
                .putInt(mName, value)
                .commit();
    }
}
