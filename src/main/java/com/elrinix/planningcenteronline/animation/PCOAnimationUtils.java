package com.elrinix.planningcenteronline.animation;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows and hides loading indicators and other views with a short fade, and turns on layout
 * change animations for containers. A null view is ignored, since indicators are optional in
 * several layouts.
 */
public final class PCOAnimationUtils {

    private static final long FADE_DURATION_MILLIS = 200;

    private PCOAnimationUtils() {
    }

    public static void showLoading(View view) {
        fadeIn(view);
    }

    public static void hideLoading(View view) {
        fadeOut(view);
    }

    public static void showView(View view) {
        fadeIn(view);
    }

    public static void hideView(View view) {
        fadeOut(view);
    }

    public static void show(View view) {
        fadeIn(view);
    }

    public static void hide(View view) {
        fadeOut(view);
    }

    public static void animateIn(View view) {
        fadeIn(view);
    }

    public static void animateOut(View view) {
        fadeOut(view);
    }

    public static void animateShow(View view) {
        fadeIn(view);
    }

    public static void animateHide(View view) {
        fadeOut(view);
    }

    /**
     * Animates children being added, removed or changing visibility inside the container.
     */
    public static void enableLayoutTransitions(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        viewGroup.setLayoutTransition(transition);
    }

    /**
     * The view is visible at once and fades to full opacity.
     */
    private static void fadeIn(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(FADE_DURATION_MILLIS).start();
    }

    /**
     * The view is gone at once (so it stops taking touches and space) and is reset to full
     * opacity for the next show.
     */
    private static void fadeOut(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setVisibility(View.GONE);
        view.setAlpha(1f);
    }
}
