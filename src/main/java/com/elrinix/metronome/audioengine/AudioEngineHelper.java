/*
 * Wraps a native audio engine from the metronome-lib library behind Java methods that pass a
 * stored engine handle to private native functions. Callers must call createAudioEngine first.
 * Until it succeeds, every setter and action is a silent no-op, and every getter returns a fixed
 * fallback: 0, false, or -1 for getBeatEvent. deleteAudioEngine deletes the native instance and
 * clears the handle. A later createAudioEngine then builds a new instance, and this class does not
 * carry over settings applied to the earlier one.
 */
package com.elrinix.metronome.audioengine;

import android.content.res.AssetManager;

public class AudioEngineHelper {

    static {
        // Runs once when the class is initialized. If the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown at that point and the class cannot be used.
        System.loadLibrary("metronome-lib");
    }

    private long engineHandle = 0; // handle of the native AudioEngine instance, 0 when none exists

    private native long nativeCreateAudioEngine();

    private native void nativeStartAudioEngine(long engineHandle);

    private native void nativeStop(long engineHandle);

    private native void nativeDeleteAudioEngine(long engineHandle);

    /**
     * Calling this again while a handle is held creates no second native engine. It returns true
     * only when a nonzero handle exists, so false means native creation returned 0 and the wrapper
     * stays inert.
     */
    public boolean createAudioEngine() {
        if (engineHandle == 0) {
            engineHandle = nativeCreateAudioEngine();
        }
        return engineHandle != 0;
    }

    /**
     * Starting the engine is a separate native call from play; neither is issued without a handle.
     */
    public void startAudioEngine() {
        if (engineHandle != 0) {
            nativeStartAudioEngine(engineHandle);
        }
    }

    public void stopAudioEngine() {
        if (engineHandle != 0) {
            nativeStop(engineHandle);
        }
    }

    /**
     * The handle is zeroed even if it was already 0, so a second call does nothing. Later calls
     * fall back to no-ops instead of passing a deleted handle to native code.
     */
    public void deleteAudioEngine() {
        if (engineHandle != 0) {
            nativeDeleteAudioEngine(engineHandle);
        }
        engineHandle = 0;
    }

    private native void nativeSetDefaultSampleRate(long engineHandle, int sampleRate);

    public void setDefaultSampleRate(int sampleRate) {
        if (engineHandle != 0) {
            nativeSetDefaultSampleRate(engineHandle, sampleRate);
        }
    }

    private native void nativeSetDefaultFramesPerBurst(long engineHandle, int framesPerBurst);

    public void setDefaultFramesPerBurst(int framesPerBurst) {
        if (engineHandle != 0) {
            nativeSetDefaultFramesPerBurst(engineHandle, framesPerBurst);
        }
    }

    /**
     * The AssetManager and the three paths are passed through unchanged; this class does not check
     * them for null.
     */
    private native void nativeLoadSamples(long engineHandle, AssetManager assetManager, String path1, String path2, String path3);

    public void loadSamples(AssetManager assetManager, String path1, String path2, String path3) {
        if (engineHandle != 0) {
            nativeLoadSamples(engineHandle, assetManager, path1, path2, path3);
        }
    }

    private native void nativeSetMixerVolume(long engineHandle, float volume);

    public void setMixerVolume(float volume) {
        if (engineHandle != 0) {
            nativeSetMixerVolume(engineHandle, volume);
        }
    }

    private native float nativeGetMixerVolume(long engineHandle);

    /**
     * Without an engine this returns 0, which looks the same as a real zero volume.
     */
    public float getMixerVolume() {
        if (engineHandle != 0) {
            return nativeGetMixerVolume(engineHandle);
        }
        return 0;
    }

    private native void nativePlay(long engineHandle);

    public void play() {
        if (engineHandle != 0) {
            nativePlay(engineHandle);
        }
    }

    private native void nativePause(long engineHandle);

    public void pause() {
        if (engineHandle != 0) {
            nativePause(engineHandle);
        }
    }

    private native void nativeSetBeatsPerMinute(long engineHandle, float bpm);

    public void setBeatsPerMinute(float bpm) {
        if (engineHandle != 0) {
            nativeSetBeatsPerMinute(engineHandle, bpm);
        }
    }

    private native float nativeGetBeatsPerMinute(long engineHandle);

    private native void nativeSetAccentDownbeats(long engineHandle, boolean doAccent);

    public void setAccentDownbeats(boolean doAccent) {
        if (engineHandle != 0) {
            nativeSetAccentDownbeats(engineHandle, doAccent);
        }
    }

    private native void nativeSetBeatsPerMeasure(long engineHandle, int beats);

    public void setBeatsPerMeasure(int beats) {
        if (engineHandle != 0) {
            nativeSetBeatsPerMeasure(engineHandle, beats);
        }
    }

    private native int nativeGetBeatsPerMeasure(long engineHandle);

    public int getBeatsPerMeasure() {
        if (engineHandle != 0) {
            return nativeGetBeatsPerMeasure(engineHandle);
        }
        return 0;
    }

    private native int nativeGetBeatEvent(long engineHandle);

    /**
     * Its fallback is -1, unlike the other int getters here, which fall back to 0.
     */
    public int getBeatEvent() {
        if (engineHandle != 0) {
            return nativeGetBeatEvent(engineHandle);
        }
        return -1;
    }

    private native void nativeResetBeatState(long engineHandle);

    public void resetBeatState() {
        if (engineHandle != 0) {
            nativeResetBeatState(engineHandle);
        }
    }

    private native void nativeSetBeatNoteType(long engineHandle, int beatNoteType);

    public void setBeatNoteType(int beatNoteType) {
        if (engineHandle != 0) {
            nativeSetBeatNoteType(engineHandle, beatNoteType);
        }
    }

    private native int nativeGetBeatNoteType(long engineHandle);

    public int getBeatNoteType() {
        if (engineHandle != 0) {
            return nativeGetBeatNoteType(engineHandle);
        }
        return 0;
    }

    private native void nativeSetSixteenthsVolume(long engineHandle, float volume);

    private native void nativeSetPlaySixteenths(long engineHandle, boolean playSixteenths);

    public void setPlaySixteenths(boolean playSixteenths) {
        if (engineHandle != 0) {
            nativeSetPlaySixteenths(engineHandle, playSixteenths);
        }
    }

    private native boolean nativeIsPlaySixteenths(long engineHandle);

    /**
     * Without an engine this reads as false, the same as sixteenths being turned off.
     */
    public boolean isPlaySixteenths() {
        if (engineHandle != 0) {
            return nativeIsPlaySixteenths(engineHandle);
        }
        return false;
    }

    private native boolean nativeIsAccentDownbeats(long engineHandle);

    public boolean isAccentDownbeats() {
        if (engineHandle != 0) {
            return nativeIsAccentDownbeats(engineHandle);
        }
        return false;
    }

    private native boolean nativeIsAccentBeat(long engineHandle, int beat);

    /**
     * The beat index goes straight to native code; the Java side does no range check.
     */
    public boolean isAccentBeat(int beat) {
        if (engineHandle != 0) {
            return nativeIsAccentBeat(engineHandle, beat);
        }
        return false;
    }

    private native boolean nativeIsLatencyDetectionSupported(long engineHandle);

    /**
     * Reports false until an engine exists, so the answer is only meaningful after
     * createAudioEngine succeeds.
     */
    public boolean isLatencyDetectionSupported() {
        if (engineHandle != 0) {
            return nativeIsLatencyDetectionSupported(engineHandle);
        }
        return false;
    }

    private native boolean nativeIsLatencyDetectionRunning(long engineHandle);

    public boolean isLatencyDetectionRunning() {
        if (engineHandle != 0) {
            return nativeIsLatencyDetectionRunning(engineHandle);

        }
        return false;
    }

    private native void nativeRunLatencyDetection(long engineHandle);

    public void runLatencyDetection() {
        if (engineHandle != 0) {
            nativeRunLatencyDetection(engineHandle);
        }
    }

    private native void nativeSetOutputLatency(long engineHandle, int outputLatencyInMs);

    /**
     * The parameter is in milliseconds. getOutputLatency falls back to 0, which looks the same as
     * a real zero latency.
     */
    public void setOutputLatency(int outputLatencyInMs) {
        if (engineHandle != 0) {
            nativeSetOutputLatency(engineHandle, outputLatencyInMs);
        }
    }

    private native int nativeGetOutputLatency(long engineHandle);

    public int getOutputLatency() {
        if (engineHandle != 0) {
            return nativeGetOutputLatency(engineHandle);

        }
        return 0;
    }

    private native void nativeSetBeatsPerMinuteMultiplier(long engineHandle, int multipier);

    public void setBeatsPerMinuteMultiplier(int multiplier) {
        if (engineHandle != 0) {
            nativeSetBeatsPerMinuteMultiplier(engineHandle, multiplier);
        }
    }

    private native int nativeGetBeatsPerMinuteMultiplier(long engineHandle);

    public int getBeatsPerMinuteMultiplier() {
        if (engineHandle != 0) {
            return nativeGetBeatsPerMinuteMultiplier(engineHandle);
        }
        return 0;
    }

    private native void nativeSetManualDelayMs(long engineHandle, int delayMs);

    public void setManualDelayMs(int delayMs) {
        if (engineHandle != 0) {
            nativeSetManualDelayMs(engineHandle, delayMs);
        }
    }

    private native int nativeGetDelayMs(long engineHandle);

    /**
     * Reads through nativeGetDelayMs, which is separate from the manual-delay setter, so it
     * returns whatever the native side reports. That need not equal the last value given to
     * setManualDelayMs.
     */
    public int getDelayMs() {
        if (engineHandle != 0) {
            return nativeGetDelayMs(engineHandle);
        }
        return 0;
    }

    private native void nativeSetLinkManagerHandle(long engineHandle, long linkManagerHandle);

    /**
     * The link manager handle is a raw long passed through to native code; this class never
     * deletes it.
     */
    public void setLinkManagerHandle(long linkManagerHandle) {
        if (engineHandle != 0) {
            nativeSetLinkManagerHandle(engineHandle, linkManagerHandle);
        }
    }

}
