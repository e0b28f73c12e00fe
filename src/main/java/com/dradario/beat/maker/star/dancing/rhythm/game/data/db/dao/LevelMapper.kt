package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.LevelResultEntity
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import java.util.Random

/**
 * A zero seed is stored as a random non-zero fakeDataSeed, so a stored fakeDataSeed is never zero.
 * Non-zero seeds pass through unchanged.
 */
fun LevelResult.toLevelEntity(levelKey: LevelKey): LevelResultEntity {
    return LevelResultEntity(
        samplepack = levelKey.packName,
        level = levelKey.level,
        highScore = score,
        accuracy = accuracy,
        fakeDataSeed = randomNonZeroId(seed),
        played = played
    )
}

/**
 * The stored fakeDataSeed comes back as the seed, so a result saved with seed 0 reads back with a
 * random non-zero value.
 */
fun LevelResultEntity.toLevelResult(): LevelResult {
    return LevelResult(
        score = highScore,
        accuracy = accuracy,
        seed = fakeDataSeed,
        played = played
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
