/*
 * Reads and writes three metronome preferences in the app's default SharedPreferences: downbeat
 * accent, sixteenth clicks and a BPM multiplier. Each key is looked up from string resources on
 * every access. The constructor also reads the installed package's version code and keeps the
 * value "1" if that lookup throws.
 */
package com.elrinix.metronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

public class MetronomeSettingsHelper {

	private static final String tag = MetronomeSettingsHelper.class.getSimpleName();

	/**
	 * Fallback value, replaced only when the package lookup in the constructor succeeds.
	 */
	private String versionCode = Integer.toString(1);

	private SharedPreferences preferences;
	private Resources resources;
	
	public MetronomeSettingsHelper(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		resources = context.getResources();
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = Integer.toString(packageInfo.versionCode);
		} catch (Exception e) {
			Log.e(tag, "Error getting application version code! Using internal version code: " + versionCode); 
		}
	}

	private String getAccentDownbeatsKey() {
		return resources.getString(R.string.accent_downbeats_key);
	}

	public boolean isAccentDownbeats() {
		// An absent key reads as false; the sixteenths getter uses the same default.
		return preferences.getBoolean(getAccentDownbeatsKey(), false);
	}

	public String getSixteenthsKey() {
		return resources.getString(R.string.play_sixteenths_key);
	}

	public boolean isSixteenthsEnabled() {
		return preferences.getBoolean(getSixteenthsKey(), false);
	}

	public String getBeatsPerMinuteMultiplierKey() {
		return resources.getString(R.string.beats_per_minute_multiplier_key);
	}

	public int getBeatsPerMinuteMultiplier() {
		// An absent key reads as 0, so callers see 0 until a multiplier has been stored.
		return preferences.getInt(getBeatsPerMinuteMultiplierKey(), 0);
	}

	public void setSixteenthsEnabled(boolean prefs) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the getters see the new value straight away.
		preferences.edit().putBoolean(getSixteenthsKey(), prefs).apply();
	}

	public void setAccentDownbeats(boolean value) {
		preferences.edit().putBoolean(getAccentDownbeatsKey(), value).apply();
	}

	public void setBeatsPerMinuteMultiplier(int value) {
		preferences.edit().putInt(getBeatsPerMinuteMultiplierKey(), value).apply();
	}

}
