/*
 * Builds a drag shadow of fixed thumbnail size by scaling the dragged view's drawing cache to fit,
 * centred and with its aspect ratio kept, and puts the touch point at the shadow's centre.
 */
package com.elrinix.planningcenteronline.views;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

@TargetApi(11)
public class DragShadowBuilder extends View.DragShadowBuilder
{
    public final String TAG = DragShadowBuilder.class.getSimpleName();

    private final int thumbWidth;
    private final int thumbHeight;

    public DragShadowBuilder(View v, int thumbW, int thumbH)
    {
        super(v);
        this.thumbWidth = thumbW;
        this.thumbHeight = thumbH;
    }

    /**
     * Empty hook called before the view bitmap is drawn, so anything a subclass paints here lies
     * underneath the bitmap.
     */
    public void onDrawOverlay(Canvas canvas)
    {
    }

    @Override
    public void onDrawShadow(Canvas canvas)
    {
        View view = getView();
        if (view != null) {
            RectF from = new RectF(0, 0, view.getWidth(), view.getHeight());
            RectF to = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            Matrix m = new Matrix();
            // Example: a 200 by 100 view on a 100 by 100 canvas is scaled by 0.5 to 100 by 50 and
            // offset 25 pixels down.
            m.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache();
            onDrawOverlay(canvas);
            canvas.drawBitmap(bitmap, m, null);
        }
        else {
            Log.e(TAG, "Asked to draw drag shadow but no view");
        }
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch)
    {
        View view = getView();
        if (view != null) {
            // The size and touch point are set only when a view exists; otherwise both points keep
            // the values they were passed with.
            size.set(this.thumbWidth, this.thumbHeight);
            touch.set(size.x / 2, size.y / 2);
        }
        else {
            Log.e(TAG, "Asked for drag thumb metrics but no view");
        }
    }
}
