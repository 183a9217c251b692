/*
 * Wraps a native Link manager, held as an opaque long handle, behind plain Java methods. The
 * static block loads the native library before any native method runs. initWithTempo creates the
 * manager and destroy deletes it. Every other public method checks the handle first and falls back
 * to a fixed default (false, 0 or -1.0) when no manager exists. Calls made before initWithTempo or
 * after destroy therefore do nothing and never reach native code.
 */
package com.elrinix.metronome.linkintegration;

public class LinkHelper {
    private static final String TAG = LinkHelper.class.getSimpleName();

    static {
        // Runs once, when the class initializes, so the native methods are bound before any
        // instance can call them; if the library cannot be found, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("metronome-lib");
    }

    private native double nativeBeat(long linkManager, double quantum);

    private native long nativeCreateLinkManagerWithBpm(double bpm);

    private native long nativeCreateLinkManager();

    private native void nativeDeleteLinkManager(long linkManager);

    private native void nativeEnable(long linkManager, boolean enable);

    private native void nativeEnableStartStopSync(long linkManager,
                                                         boolean enable);

    private native boolean nativeIsEnabled(long linkManager);

    private native boolean nativeIsStartStopSyncEnabled(long linkManager);

    private native long nativeNumPeers(long linkManager);

    private native boolean nativeIsPlaying(long linkManager);

    private native double nativePhase(long linkManager, double quantum);

    private native void nativeRequestBeatAtStartPlayingTime(
            long linkManager, double beatsPerMeasure, double quantum);

    private native void nativeSetIsPlaying(long linkManager,
                                                  boolean isPlaying);

    private native void nativeSetTempo(long linkManager,
                                              double bpm);

    private native double nativeTempo(long linkManager);

    /**
     * Zero means no native manager exists; every public method uses this value as its guard.
     */
    private long linkManagerPointer = 0L;

    /**
     * Creates a manager only when none exists, so a later call keeps the first one and ignores its
     * bpm: initWithTempo(120) followed by initWithTempo(90) keeps the 120 bpm manager and still
     * returns true. A false result means the native side returned a zero handle.
     */
    public boolean initWithTempo(double bpm) {
        // Link State:
        if (linkManagerPointer == 0L) {
            linkManagerPointer = nativeCreateLinkManagerWithBpm(bpm);
        }

        return linkManagerPointer != 0L;
    }

    /**
     * Deletes at most once and then zeroes the handle, so a second call, or a call before init, is
     * a no-op.
     */
    public void destroy() {
        if (linkManagerPointer != 0L) {
            nativeDeleteLinkManager(linkManagerPointer);
        }
        linkManagerPointer = 0L;
    }

    public void setEnabled(boolean enabled) {
        if (linkManagerPointer != 0L) {
            nativeEnable(linkManagerPointer, enabled);
        }
    }

    public void setStartStopSyncEnabled(boolean enabled) {
        if (linkManagerPointer != 0L) {
            nativeEnableStartStopSync(linkManagerPointer, enabled);
        }
    }

    /**
     * Returns the raw native handle, or 0 when no manager exists, so other native code can be
     * given the same manager.
     */
    public long getLinkManagerPointer() {
        return linkManagerPointer;
    }

    public boolean isEnabled() {
        if (linkManagerPointer != 0L) {
            return nativeIsEnabled(linkManagerPointer);
        } else {
            return false;
        }
    }

    public boolean isPlaying() {
        if (linkManagerPointer != 0L) {
            return nativeIsPlaying(linkManagerPointer);
        } else {
            return false;
        }
    }

    /**
     * Reports 0 peers when no manager exists.
     */
    public long getNumPeers() {
        if (linkManagerPointer != 0L) {
            return nativeNumPeers(linkManagerPointer);
        } else {
            return 0;
        }
    }

    /**
     * Returns -1.0 when no manager exists, so callers can tell that case apart from a phase
     * computed by the native side.
     */
    public double getPhase(double quantum) {
        if (linkManagerPointer != 0L) {
            return nativePhase(linkManagerPointer, quantum);
        } else {
            return -1.0;
        }
    }

    public void setIsPlaying(boolean isPlaying) {
        if (linkManagerPointer != 0L) {
            nativeSetIsPlaying(linkManagerPointer, isPlaying);
        }
    }

    public void setTempo(double bpm) {
        if (linkManagerPointer != 0L) {
            nativeSetTempo(linkManagerPointer, bpm);
        }
    }

    /**
     * Returns -1.0 when no manager exists; callers should check for this before treating the value
     * as a bpm.
     */
    public double getTempo() {
        if (linkManagerPointer != 0L) {
            return nativeTempo(linkManagerPointer);
        } else {
            return -1.0;
        }
    }

}
