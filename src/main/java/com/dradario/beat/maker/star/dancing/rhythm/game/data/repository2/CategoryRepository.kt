package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2

import com.dradario.beat.maker.star.dancing.rhythm.game.data.db.dao.SampleDao

/**
 * Holds only the DAO. Categories are read and saved through categoryDao directly.
 */
class CategoryRepository(val categoryDao: SampleDao)
