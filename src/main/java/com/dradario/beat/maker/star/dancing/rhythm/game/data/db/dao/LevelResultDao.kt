/*
 * Reads and writes the level_results table by pack name and level number. A pack's results come as
 * a live Flowable and a single level's result as a one-shot Single. Writes replace rows on
 * conflict, and deletes work per level or per set of packs.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.LevelResultEntity
import io.reactivex.Single
import io.reactivex.Flowable

@Dao
interface LevelResultDao {

    @Query("SELECT * FROM level_results WHERE pack_name = :packName")
    fun getLevelResults(packName: String): Flowable<List<LevelResultEntity>>

    /**
     * Room's Single fails with EmptyResultSetException when no row matches. It does not complete
     * empty.
     */
    @Query("SELECT * FROM level_results WHERE pack_name=:packName AND level_number=:level")
    fun getLevelResult(packName: String, level: Int): Single<LevelResultEntity>

    /**
     * A row that conflicts on a key or unique constraint is replaced whole, not merged.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLevelResult(levelResult: LevelResultEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLevelResults(levelResults: List<LevelResultEntity>)

    @Query("DELETE FROM level_results WHERE pack_name=:packName AND level_number=:level")
    fun deleteLevelResult(packName: String, level: Int)

    @Query("DELETE FROM level_results WHERE pack_name IN (:packNames)")
    fun deleteLevelResults(packNames: List<String>)

}
