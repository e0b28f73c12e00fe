package com.dradario.beat.maker.star.dancing.rhythm.game.module.gaming

import com.badlogic.gdx.f
import com.badlogic.gdx.graphics.g2d.b
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.graphics.g2d.h
import com.badlogic.gdx.graphics.m
import java.util.Locale

class FontProvider(private val currentLocale: Locale) {
    /**
     * generatorCreated tells whether this lazy generator was ever built, without building it.
     */
    val generator by lazy {
        generatorCreated = true
        FreeTypeFontGenerator(f.d.b("fonts/Roboto-Bold.ttf"))
    }

    var generatorCreated = false
        private set

    fun getFont(charset: String): b {
        val lang = currentLocale.language
        // Japanese, Chinese and Korean load prebuilt .fnt bitmap fonts and ignore charset; other
        // languages generate glyphs only for charset from the TTF.
        return when (lang) {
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
                val parameter = FreeTypeFontGenerator.b()
                parameter.let {
                    it.a = 40
                    it.p = charset
                    it.d = com.badlogic.gdx.graphics.b.c
                }
                val font = generator.generateFont(parameter)
                font.b.c().f.b(m.a_2.Linear, m.a_2.Linear)
                font
            }
        }
    }

    private fun createFont(name: String): b {
        return b(f.d.b("fonts/$name.fnt"), h(m(f.d.b("fonts/$name.png"))))
    }

    /**
     * Always generated from the TTF whatever the locale, so charset must cover every glyph shown.
     */
    fun getMultiplierFont(charset: String): b {
        val parameter = FreeTypeFontGenerator.b()
        parameter.let {
            it.a = 50
            it.p = charset
            it.d = com.badlogic.gdx.graphics.b.c
        }
        return generator.generateFont(parameter)
    }
}
