package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackState
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import java.util.Random

/**
 * A zero timestamp is stored as a random non-zero version, so a stored version is never zero.
 * Non-zero timestamps pass through unchanged.
 */
fun LevelResult.toLevelEntity(levelKey: LevelKey): PackState {
    return PackState(
        packName = levelKey.packName,
        levelNumber = levelKey.level,
        bars = bars,
        volume = volume,
        version = randomNonZeroId(timestamp),
        enabled = enabled
    )
}

/**
 * The stored version comes back as the timestamp, so a result saved with timestamp 0 reads back
 * with a random non-zero value.
 */
fun PackState.toLevelState(): LevelResult {
    return LevelResult(
        bars = bars,
        volume = volume,
        timestamp = version,
        enabled = enabled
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
