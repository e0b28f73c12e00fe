/*
 * Holds one ContentRepository and exposes it unchanged through the public repository property.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.packs

import com.dradario.beat.maker.star.dancing.rhythm.game.preview.service.ContentRepository

class PackRepositoryHolder(val repository: ContentRepository)
