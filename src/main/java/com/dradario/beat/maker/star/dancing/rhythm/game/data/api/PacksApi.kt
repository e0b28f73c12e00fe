/*
 * Retrofit interface where each call takes its full URL at call time through @Url. The two
 * @Streaming downloads hand back a body that has not been buffered in memory.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.api

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PacksResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface PacksApi {
    @GET
    fun fetchPacks(@Url url: String): Call<PacksResponse>

    @GET
    @Streaming
    fun downloadPackFile(@Url url: String): Call<ResponseBody>

    @GET
    @Streaming
    fun downloadPreviewFile(@Url url: String): Call<ResponseBody>
}
