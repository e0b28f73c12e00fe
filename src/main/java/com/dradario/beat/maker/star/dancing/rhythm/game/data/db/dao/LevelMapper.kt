package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackState
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import java.util.Random

/**
 * A zero seed is stored as a random non-zero timestamp, so a stored timestamp is never zero.
 * Non-zero seeds pass through unchanged.
 */
fun LevelResult.toLevelEntity(levelKey: LevelKey): PackState {
    return PackState(
        samplepack = levelKey.packName,
        version = levelKey.level,
        bars = score,
        volume = accuracy,
        timestamp = randomNonZeroId(seed),
        enabled = played
    )
}

/**
 * The stored timestamp comes back as the seed, so a result saved with seed 0 reads back with a
 * random non-zero value.
 */
fun PackState.toLevelState(): LevelResult {
    return LevelResult(
        score = bars,
        accuracy = volume,
        seed = timestamp,
        played = enabled
    )
}

// Keeps a non-zero id as is and replaces zero with a random non-zero value
private fun randomNonZeroId(id: Long): Long {
    val random = Random()
    var newId = id
    // nextLong can itself return zero, so it is drawn again until the value is non-zero.
    while (newId == 0L) {
        newId = random.nextLong()
    }
    return newId
}
