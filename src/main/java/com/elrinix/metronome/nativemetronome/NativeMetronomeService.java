/*
 * Android service that builds a NativeMetronome on a shared AudioEngineHelper. It gives the engine
 * the device sample rate and burst size, then either starts latency detection or restores a stored
 * latency. As the metronome's callbacks, onPlay starts a thread that polls for beats and reports
 * them to the registered service callbacks, taken from the Link phase when Link is active or from
 * engine beat events otherwise. onPause and onStop end that thread through a shared volatile flag.
 * Otto bus handlers map UI and app events onto the base class's pause, resume and stop methods.
 */
package com.elrinix.metronome.nativemetronome;

import android.content.Context;
import android.media.AudioManager;

import com.elrinix.metronome.BaseMetronomeService;
import com.elrinix.metronome.MetronomeCallbacks;
import com.elrinix.metronome.MetronomeInterface;
import com.elrinix.metronome.MetronomeServiceCallbacks;
import com.elrinix.metronome.MetronomeSettingsHelper;
import com.elrinix.metronome.audioengine.AudioEngineHelper;
import com.elrinix.metronome.events.FullMetronomeUIHiddenEvent;
import com.elrinix.metronome.events.FullMetronomeUIShowingEvent;
import com.elrinix.metronome.events.PauseMetronomeEvent;
import com.elrinix.metronome.events.SmallMetronomeUIHiddenEvent;
import com.elrinix.metronome.events.SmallMetronomeUIShowingEvent;
import com.elrinix.metronome.events.StartMetronomeErrorEvent;
import com.elrinix.metronome.events.TogglePlayPauseMetronomeEvent;
import com.elrinix.pco.events.LogoutEvent;

import com.squareup.otto.Subscribe;

public class NativeMetronomeService extends BaseMetronomeService implements MetronomeCallbacks {
    private String TAG = NativeMetronomeService.class.getSimpleName();

    private final AudioEngineHelper audioEngine = new AudioEngineHelper();
    /**
     * Written by the play, pause and stop callbacks and read by the beat thread, hence volatile.
     */
    private volatile boolean metronomeRunning;
    /**
     * Points at the current poller; an older thread's loop condition fails once this is replaced,
     * so only one thread keeps reporting.
     */
    private volatile Thread beatThread;
    /**
     * Last whole beat index read from the Link phase, used to report a beat only when the index
     * changes.
     */
    private int lastBeat = -1;
    private int currentBeat = -1;


    @Override
    protected MetronomeInterface createMetronome() {
        metronomeSettingsHelper = new MetronomeSettingsHelper(this);
        audioEngine.createAudioEngine();

        AudioManager myAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (myAudioManager != null) {
            sampleRate = Integer.parseInt(myAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            int framesPerBurst = Integer.parseInt(myAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            audioEngine.setDefaultSampleRate(sampleRate);
            audioEngine.setDefaultFramesPerBurst(framesPerBurst);
        }

        NativeMetronome metronome = new NativeMetronome(audioEngine, this, this);
        // The settings helper's accent-downbeats flag marks a finished measurement, and its
        // multiplier setting holds the measured latency. Without the flag, detection runs; with
        // it, the stored value goes straight to the engine.
        if (!metronomeSettingsHelper.isAccentDownbeats()) {
            runLatencyDetection();
        } else {
            audioEngine.setOutputLatency(metronomeSettingsHelper.getBeatsPerMinuteMultiplier());
        }
        return metronome;
    }

    @Override
    public void updateLinkManagerHandle(boolean sendHandleAlways) {
        // The engine gets the native Link handle only when asked and a service exists; otherwise
        // it gets 0, the value LinkHelper also uses for no manager.
        audioEngine.setLinkManagerHandle((sendHandleAlways && getLinkService() != null) ? getLinkService().getLinkManagerHandle() : 0L);
    }

    /**
     * Each play starts a new thread; assigning beatThread makes any earlier thread's loop end.
     */
    @Override
    public void onPlay() {
        metronomeRunning = true;
        beatThread = new Thread(beatUpdater);
        beatThread.start();
    }

    /**
     * Clearing the flag ends the beat thread within about one 4 ms poll.
     */
    @Override
    public void onStop() {
        metronomeRunning = false;
    }

    @Override
    public void onPause() {
        metronomeRunning = false;
    }

    @Subscribe
    public void onPauseMetronome(PauseMetronomeEvent event) {
        pauseExternally();
    }

    @Subscribe
    public void onFullMetronomUIShowing(FullMetronomeUIShowingEvent event) {
        pauseForCaller();
    }

    @Subscribe
    public void onFullMetronomUIHidden(FullMetronomeUIHiddenEvent event) {
        resumeFromCaller();
    }

    @Subscribe
    public void onSmallMetronomeUIShowing(SmallMetronomeUIShowingEvent event) {
        pauseForHost();
    }

    @Subscribe
    public void onSmallMetronomeUIHidden(SmallMetronomeUIHiddenEvent event) {
        resumeFromHost();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        stopService();
    }

    @Subscribe
    public void onTogglePlayPauseMetronomeKeyEvent(TogglePlayPauseMetronomeEvent event) {
        startPlayback();
    }

    /**
     * Pauses first, then rebuilds the metronome, which also creates the audio engine again.
     */
    @Subscribe
    public void onStartMetronomeError(StartMetronomeErrorEvent event) {
        pauseExternally();
        metronome = createMetronome();
    }

    /**
     * With Link active, the whole part of the phase over a one-bar quantum is the beat index; for
     * example, phase 2.7 with 4 beats per measure is index 2, reported as beat 3 with delay 0. The
     * first reading happens before the loop, so the beat already in progress is not reported.
     * Without Link, a negative engine beat event means there is no new beat.
     */
    private Runnable beatUpdater = new Runnable() {
        @Override
        public void run() {
            if (getLinkService() != null && getLinkService().isLinkActive()) {
                lastBeat = (int)getLinkService().getPhase(audioEngine.getBeatsPerMeasure());
            }
            while (metronomeRunning && beatThread == Thread.currentThread()) {
                if (getLinkService() != null && getLinkService().isLinkActive()) {
                    int newBeatTime = (int) getLinkService().getPhase(audioEngine.getBeatsPerMeasure());
                    if (lastBeat != newBeatTime) {
                        lastBeat = newBeatTime;
                        for (MetronomeServiceCallbacks callback : callbacks) {
                            if (callback != null) {
                                callback.onBeat(lastBeat + 1, audioEngine.isAccentBeat(lastBeat), 0);
                            }
                        }
                    }
                } else {
                    currentBeat = audioEngine.getBeatEvent();
                    if (currentBeat >= 0) {
                        for (MetronomeServiceCallbacks callback : callbacks) {
                            if (callback != null) {
                                callback.onBeat(currentBeat + 1, audioEngine.isAccentBeat(currentBeat), audioEngine.getDelayMs());
                            }
                        }
                    }
                }
                // An interrupt only cuts the sleep short; the loop still exits only through the
                // flag or a newer thread replacing this one.
                try {
                    // poll for beats every 4 ms
                    Thread.sleep(4);
                } catch (InterruptedException e) {
                }


            }
        }
    };

    private MetronomeSettingsHelper metronomeSettingsHelper;
    private int sampleRate;

    private LatencyCalculator latencyCalculator;

    /**
     * Called on the LatencyCalculator's thread. It passes the latency to the engine and then saves
     * it in the settings helper the same way latencyFinisher does.
     */
    private LatencyListener latencyListener = new LatencyListener() {
        @Override
        public void onLatencyMeasured(int latency) {
            // Cleared so a later runLatencyDetection can build a new calculator.
            latencyCalculator = null;
            audioEngine.setOutputLatency(latency);
            // disable sixteenths and enable downbeat accent
            metronomeSettingsHelper.setSixteenthsEnabled(false);
            metronomeSettingsHelper.setAccentDownbeats(true);
            metronomeSettingsHelper.setBeatsPerMinuteMultiplier(audioEngine.getOutputLatency());
        }
    };

    /**
     * The engine's own detector is used when it is supported and not already running, with a
     * watcher thread that waits for it to finish. Otherwise a LatencyCalculator starts, unless one
     * is already measuring. The sixteenths setting is switched on for the run and switched off
     * again when the result is stored.
     */
    @Override
    protected void runLatencyDetection() {
        if (audioEngine.isLatencyDetectionSupported()){
            if (!audioEngine.isLatencyDetectionRunning()) {
                audioEngine.runLatencyDetection();
                new Thread(latencyFinisher).start();
                metronomeSettingsHelper.setSixteenthsEnabled(true);
            }
        } else if (latencyCalculator == null) {
            latencyCalculator = new LatencyCalculator(sampleRate, latencyListener);
            latencyCalculator.startMeasurement();
            metronomeSettingsHelper.setSixteenthsEnabled(true);
        }
    }

    /**
     * Polls every 100 ms until the engine's detector stops, then saves the engine's measured
     * latency along with the finished-measurement flag.
     */
    private Runnable latencyFinisher = new Runnable() {
        @Override
        public void run() {

            while (audioEngine.isLatencyDetectionRunning()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            // disable sixteenths and enable downbeat accent
            metronomeSettingsHelper.setSixteenthsEnabled(false);
            metronomeSettingsHelper.setAccentDownbeats(true);
            metronomeSettingsHelper.setBeatsPerMinuteMultiplier(audioEngine.getOutputLatency());
        }
    };
}
