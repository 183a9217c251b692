package com.elrinix.planningcenteronline.compose

import androidx.compose.runtime.Composable
import o0.h0_2
import o0.m_2
import t.o_2

/**
 * Both schemes are built once, when the file loads, and reused on every ServicesTheme call.
 */
private val darkColors = m_2.e(
    primary = getGray1(), onPrimary = getWhite1(),
    primaryContainer = getGray2(),
    background = getBlack1(),
    onBackground = getWhite2(),
    surface = getBlack2(),
    onSurface = getWhite3()
)

private val lightColors = m_2.j(
    primary = getGray3(), onPrimary = getWhite6(),
    primaryContainer = getGray4(),
    background = getWhite4(),
    onBackground = getDarkGray1(),
    surface = getWhite5(),
    onSurface = getDarkGray2()
)

/**
 * The dark scheme is applied only when darkTheme is true. Otherwise the light scheme is used.
 */
@Composable
fun ServicesTheme(
    darkTheme: Boolean = o_2.a(),
    content: @Composable () -> Unit
) {
    h0_2.b(
        colorScheme = if (darkTheme) darkColors else lightColors,
        typography = typography(),
        content = content
    )
}
