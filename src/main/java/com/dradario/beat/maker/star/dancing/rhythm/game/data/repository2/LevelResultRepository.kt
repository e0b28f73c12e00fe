/*
 * Serves level results as game models. DAO reads are mapped from entities through the mapper
 * objects. Writes are wrapped as Completables, whose actions call the DAO only when subscribed. A
 * pack's results come back sorted by level number.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.LevelResultEntity
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.LevelResultDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.toLevelEntity
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.toLevelResult
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelKey
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LevelResult
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Function

class LevelResultRepository(val levelResultDao: LevelResultDao) {

    fun getLevelResult(levelKey: LevelKey) =
            levelResultDao.getLevelResult(levelKey.packName, levelKey.level).map(LevelResultMapper)

    /**
     * Each emission of the live query is sorted and mapped again, so callers get an ordered list
     * whenever the table changes.
     */
    fun getLevelResults(packName: String) = levelResultDao.getLevelResults(packName).map(LevelResultListMapper)

    /**
     * Nothing is written until the Completable is subscribed, and each new subscription runs the
     * insert again.
     */
    fun saveResult(levelKey: LevelKey, levelResult: LevelResult) =
            Completable.fromAction(InsertLevelAction(this, levelResult, levelKey))

    fun setLevelAsPlayed(levelKey: LevelKey) = Completable.fromAction(SetLevelAsPlayedAction(this, levelKey))

    /**
     * Marks this pack's level as played when run. If no row matches, nothing changes.
     */
    class SetLevelAsPlayedAction(
        private val repository: LevelResultRepository,
        private val levelKey: LevelKey
    ) : Action {


        @Throws(Exception::class)
        override fun run() {
            // Runs the DAO delete for this pack and level, so the level's stored score, accuracy
            // and seed are removed.
            repository.levelResultDao.deleteLevelResult(levelKey.packName, levelKey.level)
        }
    }

    /**
     * The entity is built anew on every run, so a zero seed gets a fresh random fakeDataSeed each
     * time.
     */
    class InsertLevelAction(
        private val repository: LevelResultRepository,
        private val levelResult: LevelResult,
        private val levelKey: LevelKey
    ) : Action {


        @Throws(Exception::class)
        override fun run() {
            repository.levelResultDao.insertLevelResult(levelResult.toLevelEntity(levelKey))
        }
    }

    /**
     * A stateless singleton, so one instance serves every map call.
     */
    object LevelResultMapper : Function<LevelResultEntity, LevelResult> {
        @Throws(Exception::class)
        override fun apply(entity: LevelResultEntity): LevelResult {
            return entity.toLevelResult()
        }
    }

    object LevelResultListMapper : Function<List<LevelResultEntity>, List<LevelResult>> {
        @Throws(Exception::class)
        override fun apply(entities: List<LevelResultEntity>): List<LevelResult> {
            // sortedWith is stable and returns a new list, so levels 3, 1, 2 come out as 1, 2, 3,
            // and entries with equal levels keep their query order.
            return entities
                .sortedWith(LevelOrderComparator())
                .map { t -> t.toLevelResult() }
        }

        class LevelOrderComparator : Comparator<LevelResultEntity> {
            override fun compare(o1: LevelResultEntity, o2: LevelResultEntity): Int {
                return compareValues(o1.level, o2.level)
            }

        }
    }
}
