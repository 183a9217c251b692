/*
 * Each MetronomeInterface method is passed on to exactly one abstract engine operation, with its
 * argument and its result unchanged, so subclasses only implement the engine operations. The
 * settings helpers read and write a SharedPreferences that the caller supplies, under fixed keys,
 * and each save goes through its own editor with apply(). Defaults when nothing is stored: sound
 * 0, sixteenth clicks off, sixteenths mode off, downbeat accents on, volume 1.
 */
package com.elrinix.metronome;

import android.content.SharedPreferences;

import com.elrinix.metronome.link.LinkServiceInterface;

/**
 * Base of the metronome engines. It serves the service's MetronomeInterface through the engine's
 * own operations, and keeps the engine's persistent settings (sound, sixteenths, accents, volume)
 * in shared preferences.
 */
public abstract class BaseMetronome implements MetronomeInterface {

    /**
     * The stored values are found by these exact strings, so renaming any key makes existing
     * installs read the default instead of their saved value.
     */
    private static final String SOUND_INDEX_KEY = "com.elrinix.metronome.sound_index";
    private static final String PLAY_SIXTEENTHS_KEY = "com.elrinix.metronome.play_sixteenths";
    private static final String SIXTEENTHS_MODE_KEY = "com.elrinix.metronome.sixteenths_mode";
    private static final String ACCENT_DOWNBEATS_KEY = "com.elrinix.metronome.accent_downbeats";
    private static final String VOLUME_KEY = "com.elrinix.metronome.volume";

    // ---- the engine's operations

    protected abstract float getTempoScale();

    public abstract void resetBeatState();

    public abstract void play();

    /**
     * The tempo in use: Link's once it has reported one, otherwise the metronome's own.
     */
    public abstract float getCurrentTempo();

    public abstract float getMixerVolume();

    public abstract void setManualDelayMs(int delayMs);

    public abstract boolean isPlaySixteenths();

    public abstract boolean isSixteenthsMode();

    public abstract boolean isAccentDownbeats();

    public abstract int getSoundIndex();

    public abstract boolean setTempo(float newTempo);

    public abstract boolean setSixteenthsMode(boolean enabled);

    public abstract boolean setPlaySixteenths(boolean enabled);

    public abstract boolean setAccentDownbeats(boolean enabled);

    public abstract boolean setSoundIndex(int soundIndex);

    public abstract boolean setTimeSignature(String text);

    public abstract String getTimeSignature();

    // ---- MetronomeInterface through the engine's operations

    @Override
    public float getLinkTempo() {
        // Despite the interface name, this may be the metronome's own tempo, because
        // getCurrentTempo falls back to it until Link reports one.
        return getCurrentTempo();
    }

    @Override
    public float getVolume() {
        return getMixerVolume();
    }

    /**
     * Double-time mode (the engine counts sixteenths as beats).
     */
    @Override
    public boolean isDoubleTime() {
        return isSixteenthsMode();
    }

    @Override
    public boolean setDoubleTime(boolean doubleTime) {
        // The boolean result is whatever the engine's setSixteenthsMode returns; its meaning is
        // defined by the subclass.
        return setSixteenthsMode(doubleTime);
    }

    /**
     * Accented downbeats.
     */
    @Override
    public boolean isDownbeatAccented() {
        return isAccentDownbeats();
    }

    @Override
    public boolean setDownbeatAccented(boolean downbeatAccented) {
        return setAccentDownbeats(downbeatAccented);
    }

    /**
     * Sixteenth-note clicks between the beats.
     */
    @Override
    public boolean isSixteenthClicks() {
        return isPlaySixteenths();
    }

    @Override
    public boolean setSixteenthClicks(boolean sixteenthClicks) {
        return setPlaySixteenths(sixteenthClicks);
    }

    /**
     * The click sound (index into the sound list).
     */
    @Override
    public int getClickSound() {
        return getSoundIndex();
    }

    @Override
    public boolean setClickSound(int soundIndex) {
        return setSoundIndex(soundIndex);
    }

    @Override
    public void start() {
        // start() and play() are the same entry point; there is no extra state change here.
        play();
    }

    /**
     * Keeps playing under new settings, starting again from the first beat of the measure.
     */
    @Override
    public void resume() {
        // Only resetBeatState is called; play() is not called from here.
        resetBeatState();
    }

    @Override
    public void setTempoOffset(int tempoOffset) {
        // The interface's int offset is taken as milliseconds of manual delay and passed on
        // without scaling or range checks.
        setManualDelayMs(tempoOffset);
    }

    @Override
    public boolean setTempoValue(float tempoValue) {
        return setTempo(tempoValue);
    }

    /**
     * The meter, such as "4/4".
     */
    @Override
    public String getMeter() {
        return getTimeSignature();
    }

    @Override
    public boolean setMeter(String meterName) {
        return setTimeSignature(meterName);
    }

    @Override
    public abstract void setLinkService(LinkServiceInterface linkService);

    // ---- persistent settings

    protected int getSoundIndexSetting(SharedPreferences prefs) {
        // Default 0 picks the first sound when nothing has been saved yet.
        return prefs.getInt(SOUND_INDEX_KEY, 0);
    }

    protected void saveSoundIndexSetting(SharedPreferences prefs, int soundIndex) {
        // apply() updates the in-memory preferences at once, so an immediate getSoundIndexSetting
        // sees the new value. The disk write happens later and reports no failure.
        prefs.edit().putInt(SOUND_INDEX_KEY, soundIndex).apply();
    }

    protected boolean getPlaySixteenthsSetting(SharedPreferences prefs) {
        return prefs.getBoolean(PLAY_SIXTEENTHS_KEY, false);
    }

    protected void savePlaySixteenthsSetting(SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean(PLAY_SIXTEENTHS_KEY, enabled).apply();
    }

    protected boolean getSixteenthsModeSetting(SharedPreferences prefs) {
        return prefs.getBoolean(SIXTEENTHS_MODE_KEY, false);
    }

    protected void saveSixteenthsModeSetting(SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean(SIXTEENTHS_MODE_KEY, enabled).apply();
    }

    protected boolean getAccentDownbeatsSetting(SharedPreferences prefs) {
        // Unlike the other flags, accents default to true, so a fresh install accents downbeats.
        return prefs.getBoolean(ACCENT_DOWNBEATS_KEY, true);
    }

    protected void saveAccentDownbeatsSetting(SharedPreferences prefs, boolean enabled) {
        prefs.edit().putBoolean(ACCENT_DOWNBEATS_KEY, enabled).apply();
    }

    protected float getVolumeSetting(SharedPreferences prefs) {
        // The float is stored and returned as given; no range is enforced, and 1f is the default
        // for a fresh install.
        return prefs.getFloat(VOLUME_KEY, 1f);
    }

    protected void saveVolumeSetting(SharedPreferences prefs, float volume) {
        prefs.edit().putFloat(VOLUME_KEY, volume).apply();
    }
}
