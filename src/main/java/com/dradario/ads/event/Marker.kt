/*
 * Declares an empty interface with no members, used only for tagging types.
 */
package com.dradario.ads.event

interface Marker
