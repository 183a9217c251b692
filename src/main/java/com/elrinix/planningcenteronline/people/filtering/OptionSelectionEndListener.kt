/*
 * Runs when the button's final scale-down ends. It clears the option-animation flag, marks the
 * position list revealed and the team list not revealed, then has the fragment refresh its option
 * lists.
 */
package com.elrinix.planningcenteronline.people.filtering

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class OptionSelectionEndListener(
    private val fragment: PeopleFilterTeamsDetailsFragment
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        fragment.optionAnimationRunning = false
        fragment.teamListRevealed = false
        fragment.positionListRevealed = true
        fragment.refreshOptionLists()
    }
}
