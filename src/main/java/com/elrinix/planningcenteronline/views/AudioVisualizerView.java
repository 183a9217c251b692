/*
 * Draws four vertical bars whose heights follow levels produced on a background thread while the
 * view is visible. A private Runnable fills a four-byte level array every 100 ms. While input is
 * active the levels wander randomly between 25 and 127; when it is not, they drop to zero once.
 * The array is handed to the view through VisualizationDataListener, and the view copies it into
 * waveformData and posts an invalidate so that onDraw turns the levels into line segments on the
 * UI thread. Visibility changes start and stop the producer, and detaching also drops the view as
 * listener so the loop exits.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elrinix.PlanningCenter.R;

import java.util.Random;

public class AudioVisualizerView extends View implements VisualizationDataListener {

    private VisualizerDataProducerRunnable dataProducer;
    private Thread producerThread;

    /**
     * Four entries, one per bar, matching the producer's level array; onVisualizationData copies
     * into this array in place.
     */
    private byte[] waveformData;
    /**
     * Horizontal pitch of one bar, a quarter of the width, set in onSizeChanged; it stays 0 until
     * the first size change.
     */
    private float barSpacing;
    private Paint paint;
    /**
     * Reused segment buffers for Canvas.drawLines, four floats (x0, y0, x1, y1) per bar,
     * reallocated only when the bar count changes.
     */
    private float[] lines;
    private float[] baselineLines;
    private Rect visualizerBounds;
    /**
     * Height in pixels of the short stub drawn at each bar's foot, read from a dimension resource.
     */
    private float baselineOffset;

    /**
     * Remembered so each new producer created in startVisualizer starts in the current mode.
     */
    private boolean inputActive = false;

    public AudioVisualizerView(Context context) {
        super(context);
        visualizerBounds = new Rect();
        init();
    }

    public AudioVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        visualizerBounds = new Rect();
        init();
    }

    public AudioVisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        visualizerBounds = new Rect();
        init();
    }

    private void init() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.audio_player_visualizer_color));

        waveformData = new byte[4];

        baselineOffset = getResources().getDimension(R.dimen.audio_player_now_playing_baseline_size);

    }

    /**
     * Does nothing while a producer is running. A new producer and a new thread are started every
     * time.
     */
    private void startVisualizer() {

        if (dataProducer != null && dataProducer.isRunning()) {
            return;
        }

        // A stopped producer may still be leaving its loop, so it is never restarted.
        dataProducer = new VisualizerDataProducerRunnable(this);

        dataProducer.setRunning(true);
        dataProducer.setInputActive(inputActive);

        producerThread = new Thread(dataProducer);
        producerThread.start();

    }

    private void stopVisualizer() {

        if (dataProducer != null) {
            dataProducer.setRunning(false);
        }

        if (producerThread != null) {
            // Interrupting wakes the producer from its 100 ms sleep, so it sees running as false
            // at once instead of after the sleep.
            producerThread.interrupt();
        }

    }

    private void invalidateView() {
        postInvalidate();
    }

    @Override
    public void onVisualizationData(byte[] data) {

        byte[] dst = waveformData;
        System.arraycopy(data, 0, dst, 0, data.length);

        invalidateView();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisualizer();

        // Clearing the listener ends the producer loop even if it has not yet seen the running
        // flag, and releases its reference to this view.
        if (dataProducer != null) {
            dataProducer.setListener(null);
            dataProducer = null;
            producerThread = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (waveformData == null || paint == null) {
            return;
        }

        // Four floats per bar, so four bars need a 16-float array.
        if (lines == null || lines.length != waveformData.length * 4) {
            lines = new float[waveformData.length * 4];
        }

        if (baselineLines == null || baselineLines.length != lines.length) {
            baselineLines = new float[lines.length];
        }

        visualizerBounds.set(0, 0, getWidth(), getHeight());

        for (int i = 0; i < waveformData.length; i++) {
            // Example: width 400 and height 200 give barSpacing 100, so bars sit at x = 50, 150,
            // 250 and 350; a level of 127 reaches y = 0 and a level of 25 reaches y = 200 - 200 *
            // 25 / 127, about 160.6.
            lines[i * 4] = barSpacing / 2 + ((visualizerBounds.width() * i) / 4f);
            lines[(i * 4) + 1] = visualizerBounds.height();
            lines[(i * 4) + 2] = barSpacing / 2 + ((visualizerBounds.width() * i) / 4f);
            lines[(i * 4) + 3] = visualizerBounds.height() - ((visualizerBounds.height() *
                    waveformData[i]) / 127f);

            baselineLines[i * 4] = barSpacing / 2 + ((visualizerBounds.width() * i) / 4f);
            baselineLines[(i * 4) + 1] = visualizerBounds.height();
            baselineLines[(i * 4) + 2] = barSpacing / 2 + ((visualizerBounds.width() * i) / 4f);
            baselineLines[(i * 4) + 3] = visualizerBounds.height() - baselineOffset;
        }

        // The baseline stubs are drawn first, so the level bars paint over them with the same
        // paint.
        canvas.drawLines(baselineLines, paint);

        canvas.drawLines(lines, paint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is two pixels narrower than the pitch, leaving a gap between neighbouring
        // bars; with width 400 each bar is 98 pixels wide.
        barSpacing = w / 4f;

        paint.setStrokeWidth(barSpacing - 2);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // changedView may be this view or an ancestor, and visibility is the new value for
        // changedView. startVisualizer ignores the call while a producer runs, so when this method
        // and setVisibility both fire, only one thread starts.
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            startVisualizer();
        } else {
            stopVisualizer();
        }
    }

    /**
     * Takes effect on the running producer immediately and is kept for any producer started later.
     */
    public void setInputActive(boolean inputActive) {
        this.inputActive = inputActive;
        if (dataProducer != null) {
            dataProducer.setInputActive(inputActive);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            startVisualizer();
        } else {
            stopVisualizer();
        }
    }

    private static class VisualizerDataProducerRunnable implements Runnable {

        private VisualizationDataListener listener;

        /**
         * Volatile because both flags are written from the UI thread and read by the producer
         * loop.
         */
        private volatile boolean running = false;
        private volatile boolean inputActive = false;
        private Random random = new Random();
        /**
         * The producer's own level buffer, changed on each tick and passed by reference to the
         * listener.
         */
        private byte[] levels;

        public VisualizerDataProducerRunnable(VisualizationDataListener listener) {
            this.listener = listener;
            levels = new byte[4];
        }

        private void notifyListener(byte[] data) {
            if (listener != null) {
                listener.onVisualizationData(data);
            }
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void setInputActive(boolean inputActive) {
            this.inputActive = inputActive;
        }

        public void setListener(VisualizationDataListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {

            // The loop stops when running is cleared or the listener is removed; each pass ends
            // with a 100 ms sleep.
            while (running && listener != null) {

                if (inputActive) { // inputActive - random change levels
                    for (int i = 0; i < levels.length; i++) {

                        // delta ranges from 0 to 31, since nextFloat is below 1 and the cast
                        // truncates 31.75 down.
                        int delta = (int) (random.nextFloat() * 127f / 4);

                        if (random.nextBoolean()) {
                            // The sum is computed as an int, so clamping at 127 keeps the byte
                            // from wrapping negative; for example, level 120 plus delta 20 gives
                            // 140, so the level becomes 127.
                            if (levels[i] + delta > 127) {
                                levels[i] = 127;
                            } else {
                                levels[i] += delta;
                            }

                        } else {

                            // Falling levels stop at 25. Starting from 0, any downward step jumps
                            // straight to 25, while an upward step can leave a level below 25.
                            if (levels[i] - delta < 25) {
                                levels[i] = 25;
                            } else {
                                levels[i] -= delta;
                            }

                        }

                    }


                    notifyListener(levels);

                } else {

                    // are all levels already at 0?
                    boolean isZeroed = true;
                    // Only one all-zero update is sent after input stops; later passes find the
                    // levels already zeroed and send nothing.
                    for (int i = 0; i < levels.length; i++) {

                        if (levels[i] != 0) {
                            isZeroed = false;
                            break;
                        }
                    }

                    // if already at 0 - skip
                    if (!isZeroed) {
                        // else -> decay all to 0
                        for (int i = 0; i < levels.length; i++) {
                            levels[i] = 0;
                        }

                        // notify zeroes to view
                        notifyListener(levels);
                    }
                }


                // An interrupt only cuts the sleep short and is swallowed; the loop condition then
                // decides whether to continue.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
            }

        }
    }
}
