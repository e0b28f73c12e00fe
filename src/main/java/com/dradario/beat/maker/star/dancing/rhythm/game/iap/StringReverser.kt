package com.dradario.beat.maker.star.dancing.rhythm.game.iap

internal object StringReverser {

	/**
	 * For odd lengths the middle index swaps with itself, so "abc" gives "cba".
	 */
	fun reverse(src: String): String {
		val lengthDivided = src.length / 2
		val builder = StringBuilder(src)
		// The range includes the middle index, so for even lengths the two middle characters are swapped back
		for (i in 0..lengthDivided) {
			val c = builder[i]
			builder.setCharAt(i, builder[src.length - i - 1])
			builder.setCharAt(src.length - i - 1, c)
		}
		return builder.toString()
	}
}
