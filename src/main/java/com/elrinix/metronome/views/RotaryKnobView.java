package com.elrinix.metronome.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that turns about its center to follow a one-finger drag. Angles are screen angles in
 * degrees: 0 is at 3 o'clock, and they grow clockwise because y grows downward.
 */
public class RotaryKnobView extends AppCompatImageView {

    private int width;
    private int height;

    private float angle = 0;
    private float lastAngle = 0;
    private float wrapThreshold = 180f;

    private RotaryKnobListener knobListener;

    /**
     * After the wrap correction, angleDelta lies within [-180, 180]. knobPosition lies in [0,
     * 360), measured clockwise from 12 o'clock.
     */
    public interface RotaryKnobListener {
        void onKnobTouched();
        void onKnobRotated(float angleDelta,float knobPosition);
        void onKnobReleased();
    }

    public RotaryKnobView(Context context) {
        super(context);
    }


    public RotaryKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public RotaryKnobView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces the previous touch listener. onSizeChanged also calls this, so every
     * constructor path ends up with one once the view is laid out.
     */
    public void initTouchListener() {
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                // Masking strips the pointer index bits, so a second finger's down or up never
                // matches ACTION_DOWN or ACTION_UP. Only pointer 0 is tracked.
                action = action & MotionEvent.ACTION_MASK;

                /**
                 * Start Touch
                 */
                if (action == event.ACTION_DOWN)
                {
                    float x = event.getX(0);
                    float y = event.getY(0);
                    // Need to test whether this touch was anywhere other than the metronome image
                    // Make the image the inscribed circle
                    // formula is (x - x_center)^2 + (y - y_center)^2 > r^2
                    float radius = width / 2f;
                    float dx = x - radius;
                    float dy = y - radius;

                    // The radius comes from width only, so the hit area is the inscribed circle
                    // only when the view is square. Returning false on a down outside it means
                    // this view gets no further events from that gesture.
                    if (dx * dx + dy * dy > radius * radius) {
                        return false;
                    }

                    lastAngle = angleAt(x, y);
                    // A touch at 12 o'clock (270) gives angle 0, so the top of the image points at
                    // the finger.
                    angle = lastAngle - 270f;  // rotate so that 0/360 is centerpoint down
                    if (null != knobListener) {
                        knobListener.onKnobTouched();
                    }
                    invalidate();
                }

                /**
                 * Moving
                 */
                else if (action == event.ACTION_MOVE)
                {
                    if (getParent() != null) {
                        // Keeps a scrolling parent from taking over the drag. This is cleared
                        // again on ACTION_UP.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    float x = event.getX(0);
                    float y = event.getY(0);
                    float thisAngle = angleAt(x, y);
                    // A jump larger than the threshold means the angle crossed the 0/360 boundary
                    float deltaAngle = thisAngle - lastAngle;
                    // For example, lastAngle 350 and thisAngle 10 give a raw delta of -340, which
                    // becomes +20.
                    if (Math.abs(deltaAngle) > wrapThreshold) {
                        if (deltaAngle < 0){ // has wrapped from 360 to 0
                            deltaAngle = 360 + deltaAngle;
                        } else {             // has wrapped from 0 to 360
                            deltaAngle = deltaAngle - 360;
                        }
                    }
                    lastAngle = thisAngle;
                    angle = lastAngle - 270f; // rotate so that 0/360 is centerpoint down
                    if (null != knobListener) {
                        // Shifting by 90 makes 12 o'clock report 0: 270 -> 0, 0 -> 90, 90 -> 180.
                        knobListener.onKnobRotated(deltaAngle, (lastAngle + 90f) % 360);
                    }
                    invalidate();
                }

                /**
                 * Stop Touch
                 */
                else if (action == event.ACTION_UP)
                {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (null != knobListener) {
                        knobListener.onKnobReleased();
                    }
                }
                return true;
            }
        });
    }

     /**
      * Only the drawn angle resets. lastAngle needs no reset because every ACTION_DOWN sets it
      * before a move uses it.
      */
     public void resetRotation() {
        angle = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating the canvas before super.onDraw draws the image turned about the view's center.
        canvas.rotate(this.angle, width / 2, height / 2);
        super.onDraw(canvas);
    }

    /**
     * Calculate the angle in which has been touched by
     * the user on the circle.
     *
     * @param x x-coordinate of the event
     * @param y y-coordinate of the event
     * @return angle in degree
     */
    private float angleAt(float x, float y)
    {
        // Coordinates are taken relative to the view center, so width and height must already be
        // set by onSizeChanged.
        float cx = x - width / 2f;
        float cy = y - height / 2f;
        float length = (float) Math.sqrt(cx * cx + cy * cy);
        float nx = cx / length;
        float ny = cy / length;
        float ang = (float) Math.atan2(ny, nx);

        /* Result is in range [-180, 180] degrees. Transform it to [0, 360) */
        final float RAD2DEG = (float) (180.0 / Math.PI);
        float result2 = ang * RAD2DEG;
        // For example, -90 (finger straight above the center) becomes 270.
        if (result2 < 0) result2 += 360;
        return result2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // remember the size; its center is the rotation point
        width = w;
        height = h;
        initTouchListener();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled knob is drawn at half opacity.
        float opacity = enabled ? 1f : 0.5f;
        setAlpha(opacity);
    }

    public void setKnobListener(RotaryKnobListener knobListener) {
        this.knobListener = knobListener;
    }
}
