/*
 * Supplies one shared Gson configured for the pack API's JSON: PacksResponse goes through a custom
 * deserializer, and reflection-mapped fields read snake_case keys.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.di

import com.dradario.beat.maker.star.dancing.rhythm.game.data.api.PacksResponseDeserializer
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PacksResponse
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

object GsonModule {
    val module = Kodein.Module(name = "GsonModule") {
        bind<Gson>() with singleton {
            GsonBuilder().apply {
                // The deserializer gets the value bound under the tag "is_tablet", so the
                // container must provide that tagged binding.
                registerTypeAdapter(
                        PacksResponse::class.java,
                            PacksResponseDeserializer(instance("is_tablet"))
                )
                // For example, a field named packId is read from the JSON key pack_id.
                setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            }.create()
        }
    }
}
