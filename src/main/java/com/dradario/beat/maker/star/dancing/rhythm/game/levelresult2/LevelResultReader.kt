/*
 * Wraps a LevelResultsRepository given at construction and declares no methods of its own.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.levelresult2

import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.LevelResultsRepository

class LevelResultReader(val levelResultRepository: LevelResultsRepository)
