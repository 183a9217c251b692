/*
 * Seek bar for the end of a loop, working together with a start-loop bar and the playback bar. It
 * takes only drags that begin near its thumb. While dragging, it pushes the start bar to stay at
 * least 2000 progress units earlier and pulls the playback bar back to the end position. On
 * release, and through the wrapped change listener, its own position is kept at least 2000 above
 * the start bar and below the maximum. setStartLoopSeekBar and setAudioSeekBar must be called
 * before any move or release event.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class EndLoopSeekBar extends AppCompatSeekBar {
    private float touchWidth;
    /**
     * Set when a press lands on the thumb and cleared on release; move events are handled only
     * while it is true.
     */
    private Boolean hasFocus;
    private StartLoopSeekBar startLoopSeekBar;
    private SeekBar audioSeekBar;

    public EndLoopSeekBar(Context context) {
        super(context);
        hasFocus = false;
    }

    public EndLoopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hasFocus = false;
    }

    public EndLoopSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hasFocus = false;
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Thumb x in view coordinates, as touches come. With width 1000, offset 20 and progress 50 of
     * 100, this gives 960 * 50 / 100 + 20 = 500.
     */
    private int getAdjustedSeekBarX() {
        return (getWidth() - getThumbOffset() - getThumbOffset()) * getProgress() / getMax()
                + getThumbOffset();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Touch area of 48 dp in pixels. It is 0 until the first layout, so before then only
        // presses to the right of the thumb are claimed.
        touchWidth = dpToPx(48);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // The accepted range around the thumb is above thumbX - touchWidth / 2.5 and up to
            // thumbX + touchWidth; with 96 px and a thumb at x 500, that is above 461.6 and up to
            // 596.
            case MotionEvent.ACTION_DOWN:
                // Check for a touch near the thumb
                if (event.getX() <= getAdjustedSeekBarX() + touchWidth
                        && event.getX() > getAdjustedSeekBarX() - (touchWidth / 2.5)) {
                    setHasFocus(true);
                    super.onTouchEvent(event);
                    return true;
                }

                // Check for right side
                if (event.getX() > getAdjustedSeekBarX() + touchWidth) {
                    // Presses to the right of that range are consumed without moving the thumb,
                    // and presses to the left of it are not claimed.
                    return true;
                }

                return false;
            case MotionEvent.ACTION_MOVE:
                if (hasFocus) {
                    boolean handled = super.onTouchEvent(event);
                    // Restrict start loop seek bar position
                    startLoopSeekBar.setHasFocus(false);
                    // Example: the end moves to 10000 while the start is at 9000, so the start is
                    // set to 8000.
                    if (startLoopSeekBar.getProgress() >= getProgress() - 2000) {
                        startLoopSeekBar.setProgress(getProgress() - 2000);
                    }

                    // Restrict audio seek bar position
                    if (audioSeekBar.getProgress() >= getProgress()) {
                        audioSeekBar.setProgress(getProgress());
                    }
                    return handled;
                }

                return false;
            case MotionEvent.ACTION_UP:
                boolean upHandled = false;
                if (hasFocus) {
                    setHasFocus(false);
                    upHandled = super.onTouchEvent(event);
                }
                // Runs on every release, whether or not the thumb had focus.
                restrictEndPosition();
                return upHandled;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void restrictEndPosition() {
        // Restrict end loop seek bar position
        if (getProgress() < startLoopSeekBar.getProgress() + 2000) {
            setProgress(startLoopSeekBar.getProgress() + 2000);
        }

        // Keeps the end strictly below the maximum; with max 60000, a progress of 60000 becomes
        // 59999.
        if (getProgress() == getMax()) {
            this.setProgress(getMax() - 1);
        }
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // The caller's listener is wrapped in a RestrictingSeekBarListener that is given
        // restrictEndPosition as its callback.
        super.setOnSeekBarChangeListener(
                new RestrictingSeekBarListener(listener, this::restrictEndPosition));
    }

    public void setHasFocus(Boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public void setStartLoopSeekBar(StartLoopSeekBar startLoopSeekBar) {
        this.startLoopSeekBar = startLoopSeekBar;
    }

    public void setAudioSeekBar(SeekBar audioSeekBar) {
        this.audioSeekBar = audioSeekBar;
    }


}
