package com.elrinix.planningcenteronline.animation;

import android.view.View;

/**
 * Short view animations: fades and slides from the top edge. Each call takes the duration and the
 * start delay in milliseconds. Views shown by these calls end VISIBLE; views hidden end INVISIBLE,
 * so they keep their place in the layout, as the screens' non-animated paths do. A null view is
 * ignored.
 */
public final class AnimationFactory {

    private AnimationFactory() {
    }

    public static void fadeIn(View view, long duration, long delay) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).withEndAction(null);
    }

    public static void fadeOut(View view, long duration, long delay) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).setStartDelay(delay)
                .withEndAction(() -> {
                    view.setVisibility(View.INVISIBLE);
                    view.setAlpha(1f);
                });
    }

    /**
     * The view starts one own height above its place and moves down into it.
     */
    public static void slideInFromTop(View view, long duration, long delay) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setTranslationY(-view.getHeight());
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0f).setDuration(duration).setStartDelay(delay).withEndAction(null);
    }

    /**
     * The view moves up by its own height, then is hidden and put back in place.
     */
    public static void slideOutToTop(View view, long duration, long delay) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().translationY(-view.getHeight()).setDuration(duration).setStartDelay(delay)
                .withEndAction(() -> {
                    view.setVisibility(View.INVISIBLE);
                    view.setTranslationY(0f);
                });
    }
}
