package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2

import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.CategoryRelationDao

/**
 * Holds the DAO. Categories are saved through categoryDao directly.
 */
class CategoryRepository(val categoryDao: CategoryRelationDao) {

    fun getCategoryNames() = categoryDao.loadCategories()
}
