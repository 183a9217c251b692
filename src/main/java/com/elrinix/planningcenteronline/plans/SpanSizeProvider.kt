/*
 * Reports a span size, as an Int, for the item at a given position.
 */
package com.elrinix.planningcenteronline.plans

interface SpanSizeProvider {
    fun getSpanSize (position : Int) : Int
}
