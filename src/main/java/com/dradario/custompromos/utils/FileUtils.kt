package com.dradario.custompromos.utils

/**
 * Strips through the last slash, then drops everything from the first dot: "a/b.c.html" gives
 * "b".
 */
internal fun String.getFileName(): String {
    val splitSlash = "/"
    val splitDot = "."

    var url = this

    val slashLength = splitSlash.length
    val slashIndex = url.lastIndexOf(splitSlash)
    if (slashIndex != -1) url = url.substring(slashIndex + slashLength, url.length)

    val dotIndex = url.indexOf(splitDot)
    if (dotIndex == -1) return url

    return url.substring(0, dotIndex)
}
