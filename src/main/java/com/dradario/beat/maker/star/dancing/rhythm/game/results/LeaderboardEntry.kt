/*
 * One leaderboard row; the two-argument constructor sets currentUser to false.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.results

class LeaderboardEntry(
        val name: String,
        val score: Int,
        val currentUser: Boolean) {
    constructor(name: String, score: Int) : this(name, score, false)
}
