/*
 * The lock states of a pack, each with the string name that fromValue matches against.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.model

enum class LockType(val lockName: String) {
    PREMIUM("premium"),
    LOCKED("locked"),
    INVITE("invite"),
    UNLOCKED("unlocked");

    companion object {
        fun fromValue(value: String): LockType {
            // Matching is exact and case-sensitive. Unknown strings fall back to UNLOCKED, so
            // "Premium" gives UNLOCKED.
            return LockType.values().firstOrNull { it.lockName == value } ?: UNLOCKED
        }
    }
}
