/*
 * Declares the game's shared top-level Color values, each created once when the file's class
 * initializes, mostly through fromRgba and sometimes by aliasing another value. The colors fall
 * into tint families: base, darker, accent, faint (partly transparent) and clear (zero alpha).
 * There are also background, steel and neutral tones. libGDX Color is mutable, and every reader of
 * a val gets the same instance, so calling set or mul on one of these changes it everywhere it is
 * used.
 */
@file:JvmName("ColorPalette")

package com.dradario.beat.maker.star.dancing.rhythm.game.module

import com.badlogic.gdx.graphics.Color

val yellow = fromRgba(255, 224, 0, 1f)
val lime = fromRgba(131, 255, 36, 1f)
val sky = fromRgba(39, 217, 255, 1f)
val magenta = fromRgba(250, 0, 255, 1f)

val brown = fromRgba(142, 110, 40, 1f)
val olive = fromRgba(76, 139, 40, 1f)
val blue = fromRgba(20, 111, 162, 1f)
val purple = fromRgba(104, 17, 162, 1f)

/**
 * The accents repeat the base channel values but are separate Color instances, so changing yellow
 * leaves yellowAccent alone.
 */
val yellowAccent = fromRgba(255, 224, 0, 1f)
val limeAccent = fromRgba(131, 255, 36, 1f)
val skyAccent = fromRgba(39, 217, 255, 1f)
val magentaAccent = fromRgba(250, 0, 255, 1f)

val indigo = fromRgba(71, 62, 137, 1f)
val darkOlive = fromRgba(46, 63, 30, 1f)
val darkIndigo = fromRgba(39, 34, 77, 1f)
val blackGreen = fromRgba(10, 23, 10, 1f)

/**
 * Faint tints keep low alpha, 0.24 or 0.3 for lime; yellowFaint comes out as roughly (1, 0.678, 0,
 * 0.24).
 */
val yellowFaint = fromRgba(255, 173, 0, 0.24f)
val limeFaint = fromRgba(63, 255, 0, 0.3f)
val skyFaint = fromRgba(0, 196, 255, 0.24f)
val magentaFaint = fromRgba(255, 0, 229, 0.24f)

/**
 * Zero alpha makes these draw invisibly, so only their RGB channels tell them apart.
 */
val yellowClear = fromRgba(255, 228, 0, 0f)
val limeClear = fromRgba(140, 255, 0, 0f)
val skyClear = fromRgba(0, 228, 255, 0f)
val magentaClear = fromRgba(196, 0, 255, 0f)

val slatePurple = fromRgba(44, 38, 85, 1f)
val cyanBright = fromRgba(39, 217, 255, 1f)
val grayBlue = fromRgba(44, 41, 63, 1f)
val aqua = fromRgba(33, 213, 255, 1f)
val ice = fromRgba(65, 237, 255, 1f)
val azure = fromRgba(1, 188, 255, 1f)
val aquaLight = fromRgba(33, 213, 255, 1f)
val offWhite = fromRgba(251, 254, 255, 1f)
val paleCyan = fromRgba(134, 244, 255, 1f)
val deepBlue = fromRgba(0, 119, 207, 1f)
val slate = fromRgba(71, 69, 91, 1f)
/**
 * neutral, neutral2 and neutral3 all reference the single Color.WHITE object.
 */
val neutral: Color = Color.WHITE
/**
 * Same RGB as background but fully transparent.
 */
val backgroundClear = fromRgba(24, 21, 46, 0f)
val background = fromRgba(24, 21, 46, 1f)
val steel = fromRgba(76, 72, 99, 1f)
val steelLight = fromRgba(96, 92, 119, 1f)
val steelMuted = fromRgba(76, 72, 99, 1f)
val neutral2: Color = Color.WHITE
val silver = fromRgba(170, 168, 187, 1f)
/**
 * These alias the accent objects instead of copying them, so yellowHighlight === yellowAccent and
 * a change to one shows in both.
 */
val yellowHighlight = yellowAccent
val limeHighlight = limeAccent
val skyHighlight = skyAccent
val magentaHighlight = magentaAccent
val violetFaint = fromRgba(128, 0, 255, 0.51f)
val clearCyan = fromRgba(0, 228, 255, 0f)
val neutral3: Color = Color.WHITE
