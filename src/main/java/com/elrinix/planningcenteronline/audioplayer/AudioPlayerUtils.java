/*
 * Static helpers for the audio player. The current playlist index and position are stored in
 * default shared preferences as a two-element JSON array. Other helpers remember whether the list
 * view is showing, bind to, start and stop the player service, and handle battery and screen-on
 * state. Saving playlist info also passes the index to the metronome repository. playPlaylistItem
 * asks the API helper to load a playlist, then binds to the service only long enough to hand it
 * the index.
 */
package com.elrinix.planningcenteronline.audioplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.elrinix.metronome.persistence.MetronomeDataHelperFactory;
import com.elrinix.metronome.repositories.MetronomeRepositoryFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.planningcenteronline.audioplayer.events.StopAudioEvent;

import org.json.JSONArray;
import org.json.JSONException;

public class AudioPlayerUtils {

    /**
     * The stored value has the form "[index, position]", and -1 in either slot means none.
     */
    protected static final String AUDIO_PLAYLIST_INFO = "com.elrinix.musicstand.audioplayer.AUDIO_PLAYLIST_INFO";
    private static final String AUDIO_PLAYER_LIST_VIEW_SHOWING_KEY = "com.elrinix.musicstand.audioplayer.AUDIO_PLAYER_LIST_VIEW_SHOWING_KEY";

    /**
     * Writes [-1, -1], which the getters then report as -1. It also passes -1 to the metronome.
     */
    public static void resetPlaylistInfo(Context context) {
        savePlaylistInfo(-1, -1, context);
    }

    public static int getSavedPlaylistIndex(Context context) {
        // Stays -1 when nothing is stored or the JSON cannot be read.
        int index = -1;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String playlistInfo = sharedPreferences.getString(AUDIO_PLAYLIST_INFO, null);
        if (playlistInfo != null) {
            try {
                JSONArray playlistArray = new JSONArray(playlistInfo);
                // A missing element throws JSONException, which is caught. For example, "[3]"
                // gives index 3, but position -1 from the getter below.
                index = (int) playlistArray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    public static int getSavedPlaylistPosition(Context context) {
        int position = -1;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String playlistInfo = sharedPreferences.getString(AUDIO_PLAYLIST_INFO, null);
        if (playlistInfo != null) {
            try {
                JSONArray playlistArray = new JSONArray(playlistInfo);
                // Element 1 holds the position and is read the same way as the index.
                position = (int) playlistArray.get(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    // 2 = cached, 1 = caching or queued for caching, 0 = not cached
    public static long getCacheStatus(AudioPlayListItem playListItem) {
        // Cached is checked first, so a cached item reports 2 even if it is also flagged as
        // caching.
        if (playListItem.isCached()) {
            return 2L;
        } else if (playListItem.isCaching() || playListItem.isQueuedForCaching()) {
            return 1L;
        }
        return 0L;
    }

    public static boolean isListViewShowing(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the key has never been written.
        return prefs.getBoolean(AUDIO_PLAYER_LIST_VIEW_SHOWING_KEY, false);
    }

    public static void playPlaylistItem(final int index, int organizationId, int resourceId, final Context context, ApiServiceHelper apiServiceHelper) {
        apiServiceHelper.loadAudioPlayList(context, index, organizationId, resourceId, true);

        // BIND_AUTO_CREATE in bindPlayerService creates the service if it is not already running.
        bindPlayerService(context, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ILocalBinder binder = (ILocalBinder) iBinder;
                AudioPlayerInterface player = binder.getService();
                player.setPlaylistInfo(index, -1, false);
                // Unbinds as soon as the info is handed over. If nothing started the service,
                // dropping its last binding lets it be destroyed.
                unbindPlayerService(context, this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // no op
            }
        });
    }

    public static boolean isDevicePlugged(Intent intent) {
        // Stays -1 for a null intent or a missing extra. EXTRA_PLUGGED is 0 on battery and
        // positive for a power source, so only a positive value counts as plugged.
        int isPlugged = -1;
        if (intent != null) {
            isPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        }
        return isPlugged > 0;
    }

    public static void keepScreenOn(Window window) {
        // The flag applies to this window only while it is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void allowScreenOff(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void registerBatteryReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        // Battery change is a sticky broadcast, so the receiver gets the current state right away
        // as well as later changes.
        context.registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static void unregisterBatteryReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        // Must be given the same receiver that was registered; unregistering one that is not
        // registered throws.
        context.unregisterReceiver(broadcastReceiver);
    }

    public static void savePlaylistInfo(int index, int position, Context context) {
        // Index goes first and position second, matching elements 0 and 1 in the getters.
        JSONArray playlistArray = new JSONArray();
        playlistArray.put(index);
        playlistArray.put(position);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply makes the new value visible to readers at once and writes to disk in the
        // background.
        sharedPreferences.edit()
                .putString(AUDIO_PLAYLIST_INFO, playlistArray.toString())
                .apply();

        // keep metronome in sync
        MetronomeRepositoryFactory.getInstance()
                .getRepository()
                .updateCurrentPlan(
                        index,
                        MetronomeDataHelperFactory.getInstance().getCurrentValuesDataHelper(),
                        context
                );
    }

    public static void setListViewShowing(Context context, boolean showing) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putBoolean(AUDIO_PLAYER_LIST_VIEW_SHOWING_KEY, showing)
                .apply();
    }

    public static void bindPlayerService(Context context, ServiceConnection serviceConnection) {
        // A null context skips the binding without any error.
        if (context != null) {
            Intent playerIntent = new Intent(context, AudioPlayerServiceClassFactory.getServiceClass());
            int flag = Context.BIND_AUTO_CREATE;
            context.bindService(playerIntent, serviceConnection, flag);
        }
    }

    public static void unbindPlayerService(Context context, ServiceConnection serviceConnection) {
        if (context != null) {
            // The connection must be one that is currently bound, or unbindService throws.
            context.unbindService(serviceConnection);
        }
    }

    public static void startPlayerService(Context context) {
        // A started service keeps running apart from any bindings until stopPlayerService is
        // called.
        context.startService(new Intent(context, AudioPlayerServiceClassFactory.getServiceClass()));
    }

    public static void stopPlayerService(Context context) {
        context.stopService(new Intent(context, AudioPlayerServiceClassFactory.getServiceClass()));
        // StopAudioEvent is posted on the global bus after the stop request, whether or not the
        // service was running.
        BusProvider.getBus().post(new StopAudioEvent());
    }

}
