/*
 * Builds libGDX bitmap fonts for in-game text. Japanese, Chinese and Korean locales load prebuilt
 * CJK font files. Every other locale renders the bundled Roboto Bold TrueType font at runtime, for
 * only the characters passed in. The FreeType generator is created lazily on first use and sets
 * generatorCreated, so outside code can check whether it exists without creating it. Multiplier
 * fonts use the generator for every locale.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import java.util.Locale

class FontProvider(private val currentLocale: Locale) {
    val generator by lazy {
        // Set inside the lazy block, so reading the flag never creates the generator.
        generatorCreated = true
        FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto-Bold.ttf"))
    }

    var generatorCreated = false
        private set

    fun getFont(charset: String): BitmapFont {
        val lang = currentLocale.language
        return when (lang) {
            // The prebuilt fonts ignore charset; their glyphs are fixed by the .fnt file.
            Locale.JAPANESE.language -> {
                createFont("noto-cjk-ja")
            }
            Locale.CHINESE.language -> {
                createFont("noto-cjk-zh")
            }
            Locale.KOREAN.language -> {
                createFont("noto-cjk-ko")
            }
            else -> {
                val parameter = FreeTypeFontGenerator.FreeTypeFontParameter()
                parameter.let {
                    it.size = 40
                    it.characters = charset
                    it.color = Color.WHITE
                }
                val font = generator.generateFont(parameter)
                // Linear filtering keeps generated glyphs smooth when they are scaled.
                font.region.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
                font
            }
        }
    }

    private fun createFont(name: String): BitmapFont {
        return BitmapFont(Gdx.files.internal("fonts/$name.fnt"), TextureRegion(Texture(Gdx.files.internal("fonts/$name.png"))))
    }

    fun getMultiplierFont(charset: String): BitmapFont {
        val parameter = FreeTypeFontGenerator.FreeTypeFontParameter()
        parameter.let {
            it.size = 50
            it.characters = charset
            it.color = Color.WHITE
        }
        return generator.generateFont(parameter)
    }
}
