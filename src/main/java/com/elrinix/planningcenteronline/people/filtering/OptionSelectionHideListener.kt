/*
 * Second stage of the option selection animation. When the animation this listens to ends, the
 * view is removed from layout and the button shrinks from 1.3 to 1.0 scale over 50 ms.
 * OptionSelectionEndListener changes the fragment's flags only after that shrink ends.
 */
package com.elrinix.planningcenteronline.people.filtering

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.google.android.material.floatingactionbutton.FloatingActionButton

internal class OptionSelectionHideListener(
    private val view: View,
    private val button: FloatingActionButton,
    private val fragment: PeopleFilterTeamsDetailsFragment
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        val animationScaleDown = ValueAnimator.ofFloat(1.3f, 1.0f)
        animationScaleDown.interpolator = DecelerateInterpolator()
        animationScaleDown.duration = 50
        animationScaleDown.addUpdateListener { scaleButton(button, it) }
        animationScaleDown.addListener(OptionSelectionEndListener(fragment))
        animationScaleDown.start()
    }

    companion object {
        /**
         * Sets the current animated value on both axes so the button scales evenly. The value is a
         * Float because the animator was built with ofFloat.
         */
        private fun scaleButton(button: FloatingActionButton, animationScaleDown: ValueAnimator) {
            button.scaleX = animationScaleDown.animatedValue as Float
            button.scaleY = animationScaleDown.animatedValue as Float
        }
    }
}
