/*
 * Stores and reads a media player volume as a float in the default shared preferences under one
 * fixed key; getVolume yields 1f until setVolume has written a value.
 */
package com.elrinix.pco.utils

import android.content.Context
import androidx.preference.PreferenceManager

object MediaUtils {

    @JvmStatic
    fun getVolumeKey() : String {
        return "com.elrinix.musicstand.metronome.MEDIA_PLAYER_VOLUME_KEY"
    }

    @JvmStatic
    fun getVolume(context: Context) : Float {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(getVolumeKey(), 1f)
    }

    @JvmStatic
    fun setVolume(context: Context, volume: Float) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(getVolumeKey(), volume).apply()
    }
}
