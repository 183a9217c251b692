package com.elrinix.planningcenteronline.compose

import j2.q0_2
import o0.y1_2
import o2.l_2
import o2.z_2
import v2.y_2

/**
 * Only bodyLarge is set. Its lineHeight of 24 is 1.5 × the fontSize of 16.
 */
private val defaultTypography: y1_2 = y1_2(
    bodyLarge = q0_2(
        fontFamily = l_2.s.a(),
        fontWeight = z_2.s.c(),
        fontSize = y_2.f(16),
        lineHeight = y_2.f(24),
        letterSpacing = y_2.d(0.5)
    )
)

fun typography(): y1_2 = defaultTypography
