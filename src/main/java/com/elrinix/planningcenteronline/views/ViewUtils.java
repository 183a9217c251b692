/*
 * Static view helpers: typed view lookup, padding for short values, alpha fade-out and fade-in,
 * swipe-refresh colours, and checkbox updates that skip the change listener. fadeOut records each
 * running animator in a weak map keyed by view, and fadeIn cancels that animator before it checks
 * visibility, so a fade-in started during a fade-out wins.
 */
package com.elrinix.planningcenteronline.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinix.PlanningCenter.R;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewUtils {

    /**
     * Weak keys let a view that is no longer referenced elsewhere be collected along with its
     * entry.
     */
    private static final Map<View, Animator> runningFadeOuts = new WeakHashMap<>();

    public static <T extends View> T findView(View view, int resId) {

        // Unchecked cast: if T does not match the found view's class, the caller gets a
        // ClassCastException on assignment.
        return (T) view.findViewById(resId);
    }

    public static String padForDisplay(String value) {
        String displayString = value;

        // Values of one or two characters are left-padded toward three: "7" becomes "  7" and "12"
        // becomes " 12"; null, empty and longer values are returned unchanged.
        if (displayString != null && displayString.length() < 3 && displayString.length() > 0) {
            if (displayString.length() == 1) {
                displayString = "  " + displayString;
            } else {
                displayString = " " + displayString;
            }
        }
        return displayString;
    }


    public static void fadeOut(final View v) {

        // An already INVISIBLE view, or one already fading out, is skipped; a GONE view still
        // fades and ends INVISIBLE.
        if(v.getVisibility() == View.INVISIBLE || runningFadeOuts.containsKey(v)) {
            return;
        }

        v.setAlpha(1.0f);

        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(v.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener((a) -> updateFadeOutAlpha(v, a));
        runningFadeOuts.put(v, animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removed only while this animator is still the recorded one; after fadeIn has
                // removed and cancelled it, the entry is already gone.
                if (runningFadeOuts.get(v) == animation) {
                    runningFadeOuts.remove(v);
                }
                // Also runs on cancel, because a cancelled animator still reports its end; this is
                // what leaves a view that fadeIn interrupted INVISIBLE.
                v.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();

    }

    private static void updateFadeOutAlpha(View v, ValueAnimator a) {
        v.setAlpha((float) a.getAnimatedValue());
    }

    private static void updateFadeInAlpha(View v, ValueAnimator a) {
        v.setAlpha((float) a.getAnimatedValue());
    }

    public static void fadeIn(final View v) {

        // Cancelling first makes a view that was mid-fade INVISIBLE before the check below, so it
        // fades back in from 0.
        Animator runningFadeOut = runningFadeOuts.remove(v);
        if (runningFadeOut != null) {
            runningFadeOut.cancel();
        }

        if(v.getVisibility() == View.VISIBLE) {
            return;
        }

        // Starts fully transparent before being shown, so the view does not flash at its old
        // alpha.
        v.setAlpha(0);
        v.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(v.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener((a) -> updateFadeInAlpha(v, a));
        animator.start();
    }

    public static void styleSwipeRefresh(SwipeRefreshLayout swipeRefresh, Context context) {
        swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(context, R.color.swipe_refresh_background_color));
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(context, R.color.services_color_alt));
    }

    public static void setCheckedSilently(CheckBox checkBox, CompoundButton.OnCheckedChangeListener listener, boolean checked) {
        // Does nothing when the box is already in the wanted state.
        if (checkBox.isChecked() != checked) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);

            // Skips the check-mark animation so the new state appears at once.
            checkBox.jumpDrawablesToCurrentState();

            // The listener passed in is reinstalled, since the previous one is not read back.
            checkBox.setOnCheckedChangeListener(listener);
        }
    }
}
