package com.dradario.beat.maker.star.dancing.rhythm.game.data.onboarding

import android.content.SharedPreferences
import com.dradario.beat.maker.star.dancing.rhythm.game.preview.storage.Storage

class SharedPrefsOnboardingStorage(private val sharedPrefs: SharedPreferences) : Storage {

    /**
     * Reads false when the key is absent, so it stays false until setOnboardingShown() has run once.
     */
    override fun isOnboardingShown() =
            sharedPrefs.getBoolean("com.dradario.beat.maker.star.dancing.rhythm.game.ONBOARDING_SHOWN_KEY", false)

    /**
     * Sets the flag to true; apply() writes to disk asynchronously.
     */
    override fun setOnboardingShown() {
        sharedPrefs.edit().putBoolean("com.dradario.beat.maker.star.dancing.rhythm.game.ONBOARDING_SHOWN_KEY", true)
                .apply()
    }
}
