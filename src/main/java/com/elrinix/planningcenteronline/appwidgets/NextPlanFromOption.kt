/*
 * Pairs a menu label with the numeric id that identifies the choice.
 */
package com.elrinix.planningcenteronline.appwidgets

class NextPlanFromOption(val name: String, val id: Int) {
    override fun toString(): String {
        return "NextPlanFromOption(name='$name', id=$id)"
    }
}
