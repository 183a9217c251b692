/*
 * Callback the popup invokes with the option whose row was tapped.
 */
package com.elrinix.planningcenteronline.appwidgets

fun interface NextPlanFromSelectedListener {

    fun onOptionSelected(option: NextPlanFromOption?)
}
