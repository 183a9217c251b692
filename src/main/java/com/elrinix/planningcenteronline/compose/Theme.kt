/*
 * Pairs a dark and a light Material 3 color scheme built from the Color getters, then wraps
 * content in MaterialTheme with the scheme that darkTheme picks and the shared typography.
 */
package com.elrinix.planningcenteronline.compose

import androidx.compose.runtime.Composable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme

/**
 * Roles not passed here keep the library's default dark values.
 */
private val darkColors = darkColorScheme(
    primary = getGray1(), onPrimary = getWhite1(),
    primaryContainer = getGray2(),
    background = getBlack1(),
    onBackground = getWhite2(),
    surface = getBlack2(),
    onSurface = getWhite3()
)

private val lightColors = lightColorScheme(
    primary = getGray3(), onPrimary = getWhite6(),
    primaryContainer = getGray4(),
    background = getWhite4(),
    onBackground = getDarkGray1(),
    surface = getWhite5(),
    onSurface = getDarkGray2()
)

/**
 * darkTheme defaults to the system setting, which is read during composition.
 */
@Composable
fun ServicesTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) darkColors else lightColors,
        typography = typography(),
        content = content
    )
}
