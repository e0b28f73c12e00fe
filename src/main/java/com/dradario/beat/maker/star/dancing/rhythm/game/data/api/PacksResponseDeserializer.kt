/*
 * Gson deserializer that turns a packs JSON document into a PacksResponse. It reads categories
 * from the "meta" array and pack entries from the "packs" array. Each pack starts as an empty
 * PackApiEntity and is filled in by copy, one field at a time, mostly from the first element of
 * its "items" array. The useBigImages flag, fixed at construction, decides which image URL key is
 * read.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.data.api

import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PackApiEntity
import com.dradario.beat.maker.star.dancing.rhythm.game.data.dao.PacksResponse
import com.dradario.beat.maker.star.dancing.rhythm.game.model.Category
import com.dradario.beat.maker.star.dancing.rhythm.game.model.LockType

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

class PacksResponseDeserializer(private val useBigImages: Boolean)
    : JsonDeserializer<PacksResponse> {

    @Suppress("NAME_SHADOWING")
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PacksResponse {
        // If json is not a JsonObject, which includes null, this default PacksResponse is returned
        // unchanged.
        var packsResponse = PacksResponse()

        if (json is JsonObject) {
            // Only the meta entry named "categories" is used and other names are skipped. A later
            // "categories" entry replaces an earlier one. An absent "meta" key gives null here, so
            // the safe calls skip the loop.
            json.get("meta")?.asJsonArray?.forEach { jsonElement ->
                val nameValueObject = jsonElement.asJsonObject

                val name = nameValueObject["name"].asString
                val value = nameValueObject["value"]

                if (name == "categories") {
                    packsResponse = packsResponse.copy(categories = value.asJsonArray.map {
                        parseCategory(it.asJsonObject)
                    })
                }
            }

            // Unlike "meta", "packs" must be present as an array, otherwise this call throws.
            packsResponse = packsResponse.copy(packs = json["packs"].asJsonArray.map {
                parsePack(it.asJsonObject)
            })
        }

        return packsResponse
    }

    @Suppress("NAME_SHADOWING")
    private fun parsePack(packJson: JsonObject): PackApiEntity {
        // Keys absent from the JSON leave the PackApiEntity defaults in place.
        var pack = PackApiEntity()

        if (packJson.has("url"))
            pack = pack.copy(url = packJson["url"].asString)

        if (packJson.has("hash"))
            pack = pack.copy(hash = packJson["hash"].asString)

        // The fields below come only from the first element of "items", and any further items are
        // ignored. A missing or empty array leaves only url and hash set.
        if (packJson.has("items") && packJson["items"].asJsonArray.size() > 0) {
            val firstItem = packJson["items"].asJsonArray[0].asJsonObject

            if (firstItem.has("ads_lock"))
                pack = pack.copy(adsLock = LockType.fromValue(firstItem["ads_lock"].asString))

            if (firstItem.has("badge_new"))
                pack = pack.copy(badgeNew = firstItem["badge_new"].asBoolean)

            if (firstItem.has("bpm"))
                pack = pack.copy(bpm = firstItem["bpm"].asInt)

            if (firstItem.has("featured"))
                pack = pack.copy(featured = firstItem["featured"].asBoolean)

            if (firstItem.has("genre"))
                pack = pack.copy(genre = firstItem["genre"].asString)

            // For example, useBigImages = true reads only "image_big_url" and does not fall back
            // to "image_small_url" when the big one is missing.
            val imageUrlField = if (useBigImages) "image_big_url" else "image_small_url"
            if (firstItem.has(imageUrlField))
                pack = pack.copy(imageUrl = firstItem[imageUrlField].asString)

            if (firstItem.has("preview_url"))
                pack = pack.copy(previewUrl = firstItem["preview_url"].asString)

            if (firstItem.has("samplepack"))
                pack = pack.copy(samplepack = firstItem["samplepack"].asString)

            if (firstItem.has("title"))
                pack = pack.copy(title = firstItem["title"].asString)

            if (firstItem.has("midi"))
                pack = pack.copy(midi = firstItem["midi"].asJsonArray.map { it.asString })

            if (firstItem.has("sequences")) {
                // Sequences are a nested array of ints, so [[1,2],[3]] becomes listOf(listOf(1,2),
                // listOf(3)).
                pack = pack.copy(sequences = firstItem["sequences"].asJsonArray.map {
                    it.asJsonArray.map { it.asInt }
                })
            }
        }

        return pack
    }

    /**
     * Builds a Category from its name and the strings in its "packs" array. Both keys must be
     * present or the accessors throw.
     */
    private fun parseCategory(category: JsonObject): Category {
        val name = category["name"].asString
        val packs = category["packs"].asJsonArray.map { packJson ->
            packJson.asString
        }
        return Category(name, packs)
    }
}
