/*
 * Defines fixed opaque ARGB colors as private constants and exposes each one through a public
 * getter, which Theme calls to fill its dark and light color schemes.
 */
package com.elrinix.planningcenteronline.compose

import androidx.compose.ui.graphics.Color

/**
 * Several constants share a value, such as gray1 through gray4, so editing one changes only the
 * scheme role that reads that constant.
 */
private val gray1 = Color(0xFF6DA352L)
private val gray2 = Color(0xFF6DA352L)
private val black1 = Color(0xFF000000L)
private val black2 = Color(0xFF000000L)
private val white1 = Color(0xFFFFFFFFL)
private val white2 = Color(0xFFFFFFFFL)
private val white3 = Color(0xFFFFFFFFL)
private val gray3 = Color(0xFF6DA352L)
private val gray4 = Color(0xFF6DA352L)
private val white4 = Color(0xFFFFFFFFL)
private val white5 = Color(0xFFFFFFFFL)
private val white6 = Color(0xFFFFFFFFL)
private val darkGray1 = Color(0xFF4E4E4EL)
private val darkGray2 = Color(0xFF4E4E4EL)

/**
 * Each getter returns the stored instance, so no color is built per call.
 */
fun getBlack1(): Color {
    return black1
}

fun getWhite2(): Color {
    return white2
}

fun getWhite1(): Color {
    return white1
}

fun getWhite3(): Color {
    return white3
}

fun getGray1(): Color {
    return gray1
}

fun getGray2(): Color {
    return gray2
}

fun getBlack2(): Color {
    return black2
}

fun getWhite4(): Color {
    return white4
}

fun getDarkGray1(): Color {
    return darkGray1
}

fun getWhite6(): Color {
    return white6
}

fun getDarkGray2(): Color {
    return darkGray2
}

fun getGray3(): Color {
    return gray3
}

fun getGray4(): Color {
    return gray4
}

fun getWhite5(): Color {
    return white5
}
