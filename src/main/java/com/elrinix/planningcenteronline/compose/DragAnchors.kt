/*
 * Declares two anchor constants, Center then End, whose ordinals follow this order.
 */
package com.elrinix.planningcenteronline.compose

enum class DragAnchors {
    Center,
    End,
}
