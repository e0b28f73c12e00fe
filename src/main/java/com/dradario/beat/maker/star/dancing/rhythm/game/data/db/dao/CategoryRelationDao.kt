/*
 * A Room DAO for category links. loadCategories streams the distinct category names, and
 * saveCategories writes a whole list inside one transaction.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.SamplepackCategory
import io.reactivex.Flowable

@Dao
interface CategoryRelationDao {

    /**
     * A Room Flowable query emits the whole list again whenever the queried table changes, so
     * subscribers see each save.
     */
    @Query("SELECT DISTINCT category FROM samplepack_se")
    fun loadCategories(): Flowable<List<String>>

    /**
     * REPLACE overwrites a conflicting row instead of failing, so saving an overlapping list again
     * does not abort the insert.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveCategories(categories: List<SamplepackCategory>)
}
