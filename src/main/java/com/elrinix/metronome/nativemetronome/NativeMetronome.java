/*
 * A metronome that hands audio to AudioEngineHelper and mirrors its tempo and play state to a Link
 * service when one is set and active. The constructor starts the engine, restores settings from
 * SharedPreferences through the base-class getters, and loads sound samples on a background
 * thread. Each setter compares the new value with current state and applies it only on change.
 * Most setters then save it back to preferences, and they return whether anything changed. The
 * local tempo stays within 20 to 999 bpm. A tempo reported by Link overrides it in getCurrentTempo
 * and becomes the starting point for tempo steps.
 */
package com.elrinix.metronome.nativemetronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.elrinix.metronome.BaseMetronome;
import com.elrinix.metronome.MetronomeCallbacks;
import com.elrinix.metronome.audioengine.AudioEngineHelper;
import com.elrinix.metronome.link.LinkServiceInterface;
import com.elrinix.metronome.link.LinkSettingsHelper;

import java.math.BigDecimal;

public class NativeMetronome extends BaseMetronome {

    /**
     * Set by play and pause; isPlaying answers from this flag, not from the engine.
     */
    private boolean playing;
    private AudioEngineHelper audioEngine;
    private LinkServiceInterface linkService;
    /**
     * Stays 0 until setTempo accepts a value; setTempo and the step methods keep it within 20 to
     * 999 bpm.
     */
    private float tempo;
    private MetronomeCallbacks callbacks;
    private SharedPreferences prefs;
    private int soundIndex;
    /**
     * Last tempo reported by Link; 0 until onLinkTempoChanged is called, and only positive values
     * override the local tempo.
     */
    private double linkTempo;
    private AssetManager assets;
    private LinkSettingsHelper linkSettings;

    @Override
    protected float getTempoScale() {
        return 1f;
    }

    /**
     * Picks the first or second raw sample of a sound pair. Index 100 always gives the stereo
     * sixteenths file, whatever first is. Unknown indices fall back to index 0's pair. For
     * example, index 3 with first false gives snare_soft, the same file as index 5's second
     * sample.
     */
    private String getSoundFile(int soundIndex, boolean first) {
        switch (soundIndex) {
            case 0:
                return first ? "metronome/bell_48000.raw" : "metronome/click_48000.raw";
            case 1:
                return first ? "metronome/block_hi_48000.raw" : "metronome/block_low_48000.raw";
            case 2:
                return first ? "metronome/hh_open_48000.raw" : "metronome/hh_closed_48000.raw";
            case 3:
                return first ? "metronome/kick_48000.raw" : "metronome/snare_soft_48000.raw";
            case 4:
                return first ? "metronome/shaker_loud_48000.raw" : "metronome/shaker_soft_48000.raw";
            case 5:
                return first ? "metronome/snare_loud_48000.raw" : "metronome/snare_soft_48000.raw";
            case 6:
                return first ? "metronome/stick_loud_48000.raw" : "metronome/stick_soft_48000.raw";
            case 100:
                return "metronome/shaker_16ths_stereo_48000.raw";
            default:
                return first ? "metronome/bell_48000.raw" : "metronome/click_48000.raw";
        }
    }

    /**
     * Link counts as on only when a service has been set and it reports itself active.
     */
    private boolean isLinkEnabled() {
        return linkService != null && linkService.isLinkActive();
    }

    private void setLinkPlaying(boolean playing) {
        if (linkService != null) {
            linkService.setPlaying(playing);
        }
    }

    private void setLinkTempo(double bpm) {
        if (linkService != null) {
            linkService.setTempo(bpm);

        }
    }

    /**
     * Only records the bpm, without touching the engine; getCurrentTempo and the tempo step
     * methods read it later.
     */
    @Override
    public void onLinkTempoChanged(double bpm) {
        if (linkTempo != bpm) {
            linkTempo = bpm;
        }
    }

    /**
     * Each call starts a new thread that reads soundIndex when it runs; the third sample is always
     * the index-100 sixteenths file.
     */
    private void loadSoundSamples() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                audioEngine.loadSamples(assets, getSoundFile(soundIndex, true), getSoundFile(soundIndex, false), getSoundFile(100, false));
            }
        };
        new Thread(runnable).start();
    }


    /**
     * The engine is started before samples load and before stored settings are pushed into it.
     */
    public NativeMetronome(AudioEngineHelper audioEngine, MetronomeCallbacks callbacks, Context context) {

        this.audioEngine = audioEngine;
        this.callbacks = callbacks;
        this.assets = context.getAssets();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        linkSettings = new LinkSettingsHelper(context);
        audioEngine.startAudioEngine();

        soundIndex = getSoundIndexSetting(prefs);
        loadSoundSamples();

        audioEngine.setPlaySixteenths(getPlaySixteenthsSetting(prefs));
        // Sixteenths mode is stored in the engine as a bpm multiplier of 2, and off as 1;
        // isSixteenthsMode reads it back by checking for 2.
        audioEngine.setBeatsPerMinuteMultiplier(getSixteenthsModeSetting(prefs) ? 2 : 1);
        audioEngine.setAccentDownbeats(getAccentDownbeatsSetting(prefs));

        audioEngine.setMixerVolume(getVolumeSetting(prefs));

        // The engine's manual delay comes from the Link settings' tempo offset.
        audioEngine.setManualDelayMs(linkSettings.getTempoOffset());

    }

    @Override
    public void resetBeatState() {
        audioEngine.resetBeatState();
    }

    /**
     * callbacks.onPlay runs after the engine starts, and Link is told only when it is active.
     */
    @Override
    public void play() {
        playing = true;
        audioEngine.play();
        callbacks.onPlay();
        if (isLinkEnabled()) {
            setLinkPlaying(true);
        }
    }

    @Override
    public void pause() {
        playing = false;
        audioEngine.pause();
        callbacks.onPause();
        if (isLinkEnabled()) {
            setLinkPlaying(false);
        }
    }

    /**
     * Calls pause first, so callbacks and Link get the pause before the engine is stopped and
     * deleted; the engine is not usable after this.
     */
    @Override
    public void stop() {
        pause();
        audioEngine.stopAudioEngine();
        audioEngine.deleteAudioEngine();
        callbacks.onStop();
    }

    /**
     * A positive Link tempo takes priority; otherwise the local tempo is used. For example,
     * linkTempo 0 with tempo 96 gives 96.
     */
    @Override
    public float getCurrentTempo() {
        return linkTempo <= 0 ? tempo : (float) linkTempo;
    }


    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public float getMixerVolume() {
        return audioEngine.getMixerVolume();
    }

    @Override
    public void setManualDelayMs(int delayMs) {
        audioEngine.setManualDelayMs(delayMs);
    }

    @Override
    public float getTempo() {
        return tempo;
    }

    @Override
    public boolean isPlaySixteenths() {
        return audioEngine.isPlaySixteenths();
    }

    @Override
    public boolean isSixteenthsMode() {
        return audioEngine.getBeatsPerMinuteMultiplier() == 2;
    }

    @Override
    public int getBeatsPerMeasure() {
        return audioEngine.getBeatsPerMeasure();
    }

    @Override
    public boolean isAccentDownbeats() {
        return audioEngine.isAccentDownbeats();
    }

    /**
     * Callers count beats from 1 and the engine counts from 0, so beat 1 maps to engine index 0.
     */
    @Override
    public boolean isAccentBeat(int beat) {
        return audioEngine.isAccentBeat(beat-1);
    }

    @Override
    public int getSoundIndex() {
        return soundIndex;
    }

    @Override
    public void setLinkService(LinkServiceInterface linkService) {
        this.linkService = linkService;
    }

    /**
     * A value of 0 becomes 120. Values outside 20 to 999, or equal to the current tempo, are
     * rejected: setTempo(10) returns false and leaves the tempo as it was. On change, Link is
     * updated before the engine.
     */
    @Override
    public boolean setTempo(float newTempo) {
        if (newTempo == 0f) {
            newTempo = 120f;
        }
        boolean changed = false;
        if (tempo != newTempo && newTempo >= 20f && newTempo <= 999f) {
            changed = true;
            tempo = newTempo;
        }
        if (changed) {
            if (isLinkEnabled()) {
                setLinkTempo(getTempo());
            }
            audioEngine.setBeatsPerMinute(newTempo);
        }
        return changed;
    }

    /**
     * Only the bpm multiplier changes; the stored tempo is left as it is.
     */
    @Override
    public boolean setSixteenthsMode(boolean enabled) {
        boolean changed = false;
        if (enabled) {
            if (audioEngine.getBeatsPerMinuteMultiplier() != 2) {
                changed = true;
                audioEngine.setBeatsPerMinuteMultiplier(2);
            }
        } else {
            if (audioEngine.getBeatsPerMinuteMultiplier() != 1) {
                changed = true;
                audioEngine.setBeatsPerMinuteMultiplier(1);
            }
        }
        if (changed) {
            saveSixteenthsModeSetting(prefs, enabled);
        }
        return changed;
    }

    @Override
    public boolean setPlaySixteenths(boolean enabled) {
        boolean changed = false;
        if (audioEngine.isPlaySixteenths() != enabled) {
            changed = true;
            audioEngine.setPlaySixteenths(enabled);
        }
        if (changed) {
            savePlaySixteenthsSetting(prefs, enabled);
        }
        return changed;
    }

    @Override
    public boolean setAccentDownbeats(boolean enabled) {
        boolean changed = false;
        if (audioEngine.isAccentDownbeats() != enabled) {
            changed = true;
            audioEngine.setAccentDownbeats(enabled);
        }
        if (changed) {
            saveAccentDownbeatsSetting(prefs, enabled);
        }
        return changed;
    }

    /**
     * No range check is made here; an unknown index still loads index 0's sounds through
     * getSoundFile's default.
     */
    @Override
    public boolean setSoundIndex(int soundIndex) {
        boolean changed = false;
        if (this.soundIndex != soundIndex) {
            changed = true;
            this.soundIndex = soundIndex;
        }
        if (changed) {
            saveSoundIndexSetting(prefs, soundIndex);
            loadSoundSamples();
        }
        return changed;
    }

    @Override
    public boolean setVolume(float volume) {
        boolean changed = false;
        if (audioEngine.getMixerVolume() != volume) {
            changed = true;
            audioEngine.setMixerVolume(volume);
        }
        if (changed) {
            saveVolumeSetting(prefs, volume);
        }
        return changed;
    }

    /**
     * Parses "beats/noteType" and falls back to 4/4 for null, for text with no slash, for anything
     * other than exactly two parts, and for non-integer parts. "7/8" gives 7 and 8, while "3/4/4"
     * and "3/" give 4/4. The result counts as changed if either number differs from the engine's
     * value.
     */
    @Override
    public boolean setTimeSignature(String text) {
        int beatsPerMeasure = 4;
        int beatNoteType = 4;
        if (text != null && text.contains("/")) {
            String[] parts = text.split("/");
            if (parts.length == 2) {
                try {
                    // If either part fails to parse, both values stay 4: the numerator is held in
                    // a temporary, and the note type is only assigned after it parses.
                    int parsedBeatsPerMeasure = Integer.valueOf(parts[0]);
                    beatNoteType = Integer.valueOf(parts[1]);
                    beatsPerMeasure = parsedBeatsPerMeasure;
                } catch (NumberFormatException e) {
                    // keep 4/4
                }
            }
        }

        boolean changed = false;

        if (beatsPerMeasure != audioEngine.getBeatsPerMeasure()) {
            changed = true;
            audioEngine.setBeatsPerMeasure(beatsPerMeasure);
        }
        if (beatNoteType != audioEngine.getBeatNoteType()) {
            changed = true;
            audioEngine.setBeatNoteType(beatNoteType);
        }

        return changed;
    }

    /**
     * Returns false only when the local tempo is exactly 999. A fine step adds 0.1 and rounds
     * half-up to one decimal. A coarse step adds 1 and truncates to a whole number, so 120.5
     * becomes 121. Results above 999 are clamped to 999, and Link is updated before the engine.
     */
    @Override
    public boolean increaseTempo(boolean fine) {
        if (tempo == 999f) {
            return false;
        }
        float beforeBpm;
        // While Link is active and has reported a tempo, the step starts from the shared tempo,
        // not the local one.
        if (isLinkEnabled() && linkTempo > 0) {
            beforeBpm = (float) linkTempo;
        } else {
            beforeBpm = tempo;
        }
        // new BigDecimal(float) keeps the float's exact binary value, for example 120.3f becomes
        // 120.3000030…; the rounding in setScale removes that tail, giving 120.4 after a fine
        // step.
        BigDecimal newTempo = new BigDecimal(beforeBpm);
        BigDecimal maxTempo = new BigDecimal(999.0);
        BigDecimal incrementValue = fine ? new BigDecimal("0.1") : new BigDecimal("1");

        int scale = fine ? 1 : 0;
        int roundingMode = fine ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_DOWN;

        newTempo = newTempo.add(incrementValue).setScale(scale, roundingMode);
        if (newTempo.compareTo(maxTempo) > 0) {
            tempo = 999f;
        } else {
            tempo = newTempo.floatValue();
        }
        if (isLinkEnabled()) {
            setLinkTempo(getTempo());
        }

        audioEngine.setBeatsPerMinute(tempo);

        return true;
    }

    /**
     * Mirrors increaseTempo, but subtracts and clamps at 20. For example, a coarse step from 120.5
     * gives 119, and a fine step from 20.05 ends at 20 or above.
     */
    @Override
    public boolean decreaseTempo(boolean fine) {
        if (tempo == 20f) {
            return false;
        }
        float beforeBpm;
        if (isLinkEnabled() && linkTempo > 0) {
            beforeBpm = (float) linkTempo;
        } else {
            beforeBpm = tempo;
        }
        BigDecimal newTempo = new BigDecimal(beforeBpm);
        BigDecimal minTempo = new BigDecimal(20.0);
        BigDecimal decrementValue = fine ? new BigDecimal("0.1") : new BigDecimal("1");

        int scale = fine ? 1 : 0;
        int roundingMode = fine ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_DOWN;

        newTempo = newTempo.subtract(decrementValue).setScale(scale, roundingMode);
        if (newTempo.compareTo(minTempo) < 0) {
            tempo = 20f;
        } else {
            tempo = newTempo.floatValue();
        }
        if (isLinkEnabled()) {
            setLinkTempo(getTempo());
        }

        audioEngine.setBeatsPerMinute(tempo);

        return true;
    }

    /**
     * Formats the engine's values, for example 7 and 8 as "7/8".
     */
    @Override
    public String getTimeSignature() {
        return audioEngine.getBeatsPerMeasure() + "/" + audioEngine.getBeatNoteType();
    }

}
