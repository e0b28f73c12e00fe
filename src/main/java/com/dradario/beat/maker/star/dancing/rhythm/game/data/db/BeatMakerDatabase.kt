/*
 * Declares the Room database as an abstract class whose DAO accessors Room fills in with generated
 * code; the Kodein module builds it once and hands out these four DAOs.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.db

import android.arch.persistence.room.RoomDatabase
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackMetaDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.LevelResultDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.PackDao
import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.CategoryRelationDao

abstract class BeatMakerDatabase : RoomDatabase() {
    abstract fun getPackDao(): PackDao
    abstract fun getPackMetaDao(): PackMetaDao
    abstract fun getCategoryRelationDao(): CategoryRelationDao
    abstract fun getLevelResultDao(): LevelResultDao
}
