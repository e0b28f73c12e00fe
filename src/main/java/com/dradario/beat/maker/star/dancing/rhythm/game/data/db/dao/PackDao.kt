/*
 * Reads packs joined with pack_meta through the embedded PackEntry, and filters them by category
 * through samplepack_se. Pack reads are Flowables that re-emit when the queried tables change.
 * getPackIds is a blocking one-shot read.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.DownloadedPack
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.MutablePackEntity
import io.reactivex.Flowable

@Dao
interface PackDao {

    @Transaction
    @Query("SELECT * FROM packs")
    fun getPacks(): Flowable<List<MutablePackEntity>>

    @Transaction
    @Query("SELECT * FROM packs WHERE samplepack IN (SELECT samplepack FROM samplepack_se WHERE category = :category)")
    fun getPacksByCategory(category: String): Flowable<List<PackEntry>>

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPacks(packs: List<MutablePackEntity>)

    @Transaction
    @Query("SELECT * FROM packs WHERE samplepack = :packName ")
    fun getPackWithMeta(packName: String): Flowable<PackEntry>

    /**
     * Returns synchronously, so call it off the main thread, where Room refuses queries by
     * default.
     */
    @Query("SELECT samplepack FROM packs")
    fun getPackIds(): List<String>

    @Query("DELETE FROM packs WHERE samplepack IN (:packNames)")
    fun deletePacks(packNames: List<String>)

    @Transaction
    @Query("UPDATE pack_meta SET is_new=0 WHERE samplepack IN (:packNames) AND (updated_at = created_at OR is_new=1)")
    fun updatePacks(packNames: List<String>)

    class PackEntry {
        @Embedded
        lateinit var packDb: MutablePackEntity

        @Embedded
        lateinit var packMetaDb: DownloadedPack
    }


}
