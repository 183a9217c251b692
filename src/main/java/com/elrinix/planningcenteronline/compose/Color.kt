package com.elrinix.planningcenteronline.compose

import k1.b2_2

/**
 * The gray constants share one value and the white constants share another, but each is its own
 * property. Editing one changes only the getter and scheme slot that uses it.
 */
private val gray1 = b2_2.d(0xFF6DA352L)
private val gray2 = b2_2.d(0xFF6DA352L)
private val black1 = b2_2.d(0xFF000000L)
private val black2 = b2_2.d(0xFF000000L)
private val white1 = b2_2.d(0xFFFFFFFFL)
private val white2 = b2_2.d(0xFFFFFFFFL)
private val white3 = b2_2.d(0xFFFFFFFFL)
private val gray3 = b2_2.d(0xFF6DA352L)
private val gray4 = b2_2.d(0xFF6DA352L)
private val white4 = b2_2.d(0xFFFFFFFFL)
private val white5 = b2_2.d(0xFFFFFFFFL)
private val white6 = b2_2.d(0xFFFFFFFFL)
private val darkGray1 = b2_2.d(0xFF4E4E4EL)
private val darkGray2 = b2_2.d(0xFF4E4E4EL)

fun getBlack1(): Long {
    return black1
}

fun getWhite2(): Long {
    return white2
}

fun getWhite1(): Long {
    return white1
}

fun getWhite3(): Long {
    return white3
}

fun getGray1(): Long {
    return gray1
}

fun getGray2(): Long {
    return gray2
}

fun getBlack2(): Long {
    return black2
}

fun getWhite4(): Long {
    return white4
}

fun getDarkGray1(): Long {
    return darkGray1
}

fun getWhite6(): Long {
    return white6
}

fun getDarkGray2(): Long {
    return darkGray2
}

fun getGray3(): Long {
    return gray3
}

fun getGray4(): Long {
    return gray4
}

fun getWhite5(): Long {
    return white5
}
