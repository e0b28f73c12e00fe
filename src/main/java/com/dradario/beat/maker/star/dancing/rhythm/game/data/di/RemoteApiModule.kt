/*
 * Builds the network stack for the pack API: an OkHttpClient, then Retrofit using that client and
 * the GsonModule converter, and finally the PacksApi proxy Retrofit generates. Both are
 * singletons, so PacksApi and any other consumer share the same client.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.di

import com.dradario.beat.maker.star.dancing.rhythm.game.BuildConfig
import com.dradario.beat.maker.star.dancing.rhythm.game.data.api.PacksApi
import com.google.gson.Gson
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RemoteApiModule {

    val module = Kodein.Module(name = "RemoteApiModule") {
        import(GsonModule.module)

        // A default-configured client shared as a singleton, so all requests reuse one connection
        // pool. A build with SERVER_URL sends every request to that server, keeping path and query.
        bind<OkHttpClient>() with singleton {
            OkHttpClient
                    .Builder()
                    .apply {
                        // HttpUrl.parse returns null for an empty or malformed SERVER_URL; then no
                        // interceptor is added and requests keep the Retrofit base URL.
                        HttpUrl.parse(BuildConfig.SERVER_URL)?.let { server ->
                            addInterceptor { chain ->
                                val url = chain.request().url().newBuilder()
                                        .scheme(server.scheme()).host(server.host()).port(server.port()).build()
                                // The path of SERVER_URL itself is dropped, and a SERVER_URL with
                                // scheme http and no port yields port 80 for every request.
                                chain.proceed(chain.request().newBuilder().url(url).build())
                            }
                        }
                    }
                    .build()
        }

        bind<PacksApi>() with singleton {
            Retrofit.Builder().apply {
                baseUrl("https://api.example")
                client(instance<OkHttpClient>())
                // Using the container's Gson means PacksResponse bodies go through the custom
                // deserializer registered in GsonModule.
                addConverterFactory(GsonConverterFactory.create(instance<Gson>()))
            }
            .build()
            .create(PacksApi::class.java)
        }
    }

}
