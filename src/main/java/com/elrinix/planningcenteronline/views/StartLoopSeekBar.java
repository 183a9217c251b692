/*
 * Seek bar for the start of a loop, linked to an end seek bar and an audio seek bar that must be
 * set through setEndLoopSeekBar and setAudioSeekBar before it is touched or its listener fires. A
 * drag starts only when the touch lands near the thumb. While dragging, the end bar is pushed to
 * stay at least 2000 progress units ahead and the audio bar follows the start. On release the
 * start is pulled back to at least 2000 below the end.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class StartLoopSeekBar extends AppCompatSeekBar {

    private EndLoopSeekBar endSeekBar;
    private SeekBar audioSeekBar;
    private float touchSlop;
    /**
     * True while this bar owns the current drag; move and up events reach the superclass only
     * then.
     */
    private Boolean hasFocus = false;


    public StartLoopSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StartLoopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartLoopSeekBar(Context context) {
        super(context);
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                         dp,
                                         getResources().getDisplayMetrics());
    }

    private int getAdjustedSeekBarX() {
        // Thumb x in view coordinates: the track between the thumb offsets, scaled by progress
        // over max. Width 1000, offset 20 and progress 50 of 100 give 960*50/100 + 20 =
        // 500.
        return (getWidth() - getThumbOffset() - getThumbOffset()) * getProgress() / getMax() + getThumbOffset();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed,
                       left,
                       top,
                       right,
                       bottom);
        // Recomputed on each layout as 48 dp in pixels.
        this.touchSlop = dpToPx(48);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                // The accepted window reaches a full slop left of the thumb but only a quarter
                // slop right: at density 2 the slop is 96 px, so a thumb at x 500 accepts 404 < x
                // < 524.
                if (event.getX() < getAdjustedSeekBarX() + this.touchSlop/4 &&
                    event.getX() > getAdjustedSeekBarX() - this.touchSlop) {
                    this.setHasFocus(true);
                    return super.onTouchEvent(event);
                } else if (event.getX() < getAdjustedSeekBarX() - this.touchSlop) {
                    // Touches further left are consumed without seeking; touches to the right
                    // return false and are not handled here.
                    return true;
                } else {
                    return false;
                }
            case (MotionEvent.ACTION_MOVE):
                if (hasFocus) {
                    boolean handled = super.onTouchEvent(event);
                    // Clears the end bar's drag flag so only this bar follows the finger.
                    this.endSeekBar.setHasFocus(false);

                    // With max 10000 and end at 10000, dragging start to 9000 asks for end 11000,
                    // which the seek bar caps at 10000.
                    if (endSeekBar.getProgress() <= this.getProgress() + 2000) {
                        endSeekBar.setProgress(this.getProgress() + 2000);
                    }

                    audioSeekBar.setProgress(this.getProgress());

                    return handled;
                } else {
                    return false;
                }
            case (MotionEvent.ACTION_UP):
                boolean upHandled = false;
                if (hasFocus) {
                    setHasFocus(false);
                    upHandled = super.onTouchEvent(event);
                }
                // Runs even without a drag, so any release leaves the range valid.
                restrictStartPosition();
                return upHandled;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void restrictStartPosition() {
        // In the capped case above, start 9000 exceeds 10000 - 2000, so it is set to 8000.
        if (this.getProgress() > endSeekBar.getProgress() - 2000) {
            this.setProgress(endSeekBar.getProgress() - 2000);
        }
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // The caller's listener is not registered directly; it is wrapped together with
        // restrictStartPosition.
        super.setOnSeekBarChangeListener(
                new RestrictingSeekBarListener(listener, this::restrictStartPosition));
    }

    public void setAudioSeekBar(SeekBar audioSeekBar) {
        this.audioSeekBar = audioSeekBar;
    }

    public void setEndLoopSeekBar(EndLoopSeekBar endSeekBar) {
        this.endSeekBar = endSeekBar;
    }

    public void setHasFocus(Boolean hasFocus) {
        this.hasFocus = hasFocus;
    }
}
