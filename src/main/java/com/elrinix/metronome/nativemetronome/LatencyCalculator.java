/*
 * Measures audio output latency by streaming silence through an AudioTrack on a background thread.
 * For each sample it compares the number of frames written with the frame the hardware is playing
 * now, which it extrapolates from AudioTimestamp. startMeasurement creates the track, fills it and
 * loops on blocking writes, calling measureLatency after each write. After ten readings the
 * average in milliseconds goes to the listener and stopMeasurement ends the loop. If the track
 * cannot be created, or timestamps fail more than ten times in a row, the listener receives 0
 * instead.
 */
package com.elrinix.metronome.nativemetronome;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;

public class LatencyCalculator {

    private static final String TAG = LatencyCalculator.class.getSimpleName();

    /**
     * Zero-filled by ByteBuffer.allocate, so writing it plays silence.
     */
    private ByteBuffer silenceBuffer;
    private AudioTrack audioTrack;
    private AudioTimestamp timestamp;
    private int timestampFailures;
    /**
     * Size in bytes; one stereo 16-bit frame takes 4 bytes, which is why byte counts are divided
     * by 4 below.
     */
    private int bufferSize;
    private int sampleRate;
    private int framesWritten;
    /**
     * Volatile because stopMeasurement may run on another thread while the write loop reads this
     * flag.
     */
    private volatile boolean running;
    private LatencyListener listener;
    private int sampleIndex;
    private int[] latencySamples;
    /**
     * Reset only when a new run starts, so a measurement after a finished run begins again at slot
     * zero.
     */
    private int playbackPosition;

    public LatencyCalculator(int sampleRate, LatencyListener listener) {
        this.sampleRate = sampleRate;
        bufferSize = computeBufferSize();
        silenceBuffer = ByteBuffer.allocate(bufferSize);
        timestamp = new AudioTimestamp();
        this.listener = listener;
        latencySamples = new int[10];
    }

    private void measureLatency() {
        if (audioTrack.getTimestamp(timestamp)) {
            timestampFailures = 0;

            // Moves the timestamp's frame position forward to now: elapsed nanoseconds ×
            // sampleRate / 1e9 gives the frames played since it was taken. For example, a
            // timestamp 5 ms old at 48000 Hz adds 240 frames.
            double framePos = timestamp.framePosition + (double)((System.nanoTime() - timestamp.nanoTime) * sampleRate) / 1000000000.0;
            playbackPosition = (int) (framePos);
            // Frames written but not yet played are the queued latency. For example, 4800 frames
            // at 48000 Hz is 0.1 s, stored as 100 ms.
            int differenceInFrames = framesWritten - playbackPosition;
            float differenceInSeconds = (float) differenceInFrames / (float) sampleRate;
            latencySamples[sampleIndex] = (int) (differenceInSeconds * 1000);
            sampleIndex ++;
            // After ten samples, the integer division truncates the average, for example 1005
            // total gives 100 ms.
            if(sampleIndex == 10) {
                int total = 0;
                for (int i=0; i<10; i++)
                    total += latencySamples[i];
                total /= 10;

                if(listener != null)
                    listener.onLatencyMeasured(total);

                // Clears running, so the write loop in startMeasurement exits after this call
                // returns.
                stopMeasurement();
            }
        } else {
            // Timestamps might not be available immediately, but we'll give up after a reasonable amount of tries.
            timestampFailures ++;
            // Only consecutive failures count, because each successful timestamp resets the
            // counter to zero; the 11th failure in a row ends the run with 0.
            if (timestampFailures > 10) {
                if(listener != null)
                    listener.onLatencyMeasured(0);
                stopMeasurement();
            }
        }
    }

    private int computeBufferSize() {
        return AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    }

    public void startMeasurement() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The track buffer is only the minimum size, so each stream-mode write blocks
                    // until playback drains room; this paces the loop to one measurement per
                    // buffer's worth of audio.
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize*1, AudioTrack.MODE_STREAM);
                } catch (Exception err) {
                    Log.e(TAG, "Error setting up audio track: " + err.getMessage());
                }

                // If audio track could not be created, we can't do anything.
                if(audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                    if (audioTrack != null) {
                        audioTrack.release();
                        audioTrack = null;
                    }
                    if(listener != null)
                        listener.onLatencyMeasured(0);
                    return;
                }

                // State is reset inside the thread, before the first write, so counts from an
                // earlier run do not leak into this one.
                sampleIndex = 0;
                LatencyCalculator.this.framesWritten = 0;
                running = true;

                // Preparing the audio track.
                LatencyCalculator.this.framesWritten += audioTrack.write(silenceBuffer.array(), 0, bufferSize) / 4;
                audioTrack.play();

                do {
                    // This local shadows the field, which is why the field is reached through
                    // LatencyCalculator.this.
                    int framesWritten = audioTrack.write(silenceBuffer.array(), 0, bufferSize);
                    LatencyCalculator.this.framesWritten += framesWritten / 4;
                    // Writing more silence.
                    measureLatency();
                } while (running);

            }
        };

        new Thread(runnable).start();
    }

    /**
     * Acts only while a run is active and the track is initialized; it releases the track and
     * nulls it, so a repeated call does nothing.
     */
    public void stopMeasurement() {
        if(audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            if (running) {
                running = false;
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

}
