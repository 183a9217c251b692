/*
 * Supplies one shared Material 3 Typography for the theme.
 */
package com.elrinix.planningcenteronline.compose

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Only bodyLarge is customised, and every other text style keeps the Typography constructor
 * defaults.
 */
private val defaultTypography: Typography = Typography(
    bodyLarge = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp
    )
)

/**
 * Returns the same instance on each call.
 */
fun typography(): Typography = defaultTypography
