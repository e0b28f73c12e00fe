/*
 * Defines the remote side: the pack catalogue as one Single, and sample or preview files as
 * streams fetched by URL path.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PacksResponse
import io.reactivex.Single
import java.io.InputStream

interface PackRemoteSource {

    fun fetchPacks(): Single<PacksResponse>

    fun fetchPackSamples(url: String): Single<InputStream>

    fun fetchPackPreview(url: String): Single<InputStream>
}
