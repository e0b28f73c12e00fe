/*
 * Fetches the pack catalogue and pack files through Retrofit calls. fetchPacks first reads the
 * content URL from remote feature config and then runs the request. File downloads put a fixed
 * base URL in front of the given path. Each request runs blocking inside Single.create on the
 * thread that subscribes. executeRequest turns I/O failures, HTTP errors and empty bodies into
 * NetworkException.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.repository2

import com.dradario.beat.maker.star.dancing.rhythm.game.data.api.NetworkException
import com.dradario.beat.maker.star.dancing.rhythm.game.data.api.PacksApi
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.ContentConfig
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PacksResponse
import com.dradario.custompromos.helper.ConfigHelper
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import java.io.IOException
import java.io.InputStream

class NetworkPackSource(
    private val configHelper: ConfigHelper,
    private val api: PacksApi
) : PackRemoteSource {

    override fun fetchPacks(): Single<PacksResponse> {
        return configHelper.onFeature("apprelated_params", ContentConfig::class.java)
            .observeOn(Schedulers.io())
            .first(ContentConfig.instance)
            .flatMap(FetchPacksMapper(this))
    }

    private class FetchPacksMapper(private val source: NetworkPackSource) : Function<ContentConfig, Single<PacksResponse>> {
        @Throws(Exception::class)
        override fun apply(config: ContentConfig): Single<PacksResponse> {
            return Single.create(SingleOnSubscribe { subscriber ->
                try {
                    subscriber.onSuccess(source.executeRequest(source.api.fetchPacks(config.contentUrl),
                        "Failed to load packs list"))
                } catch (networkException: Throwable) {
                    // After disposal, a late onError would go to RxJava's global error handler, so
                    // the failure is dropped here.
                    if (!subscriber.isDisposed) {
                        subscriber.onError(networkException)
                    }
                }
            })
        }
    }

    override fun fetchPackSamples(url: String): Single<InputStream> {
        return Single.create(SingleOnSubscribe { subscriber ->
            try {
                // The caller gets the open response byte stream and must close it to release the
                // connection.
                subscriber.onSuccess(executeRequest(api.downloadPackFile(API_URL + url),
                    "Failed to load pack samples").byteStream())
            } catch (networkException: Throwable) {
                if (!subscriber.isDisposed) {
                    subscriber.onError(networkException)
                }
            }
        })
    }

    override fun fetchPackPreview(url: String): Single<InputStream> {
        return Single.create(SingleOnSubscribe { subscriber ->
            try {
                subscriber.onSuccess(executeRequest(api.downloadPreviewFile(API_URL + url),
                    "Failed to load pack preview").byteStream())
            } catch (networkException: Throwable) {
                if (!subscriber.isDisposed) {
                    subscriber.onError(networkException)
                }
            }
        })
    }

    @Throws(NetworkException::class)
    private fun <T : Any> executeRequest(call: Call<T>, message: String): T {
        val response = try {
            call.execute()
        } catch (ioe: IOException) {
            // Code 0 marks a failure that has no HTTP response, such as a dropped connection.
            throw NetworkException(0, message, ioe)
        }
        if (response.isSuccessful) {
            // A 2xx response with a null body falls through to the throw below and carries the
            // success code.
            response.body()?.let { return it }
        }
        throw NetworkException(response.code(), message)
    }

    companion object {
        private const val API_URL = "https://content.example"
    }
}
