/*
 * Turns media-button broadcasts into intents for the audio player service. Only
 * ACTION_MEDIA_BUTTON with a key-down event for play/pause, play, pause, next, previous or stop is
 * passed on. Each is sent through startService as the matching ACTION_* string. Key-up events,
 * other keys, broadcasts without extras and other actions are dropped.
 */
package com.elrinix.planningcenteronline.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

public class MediaIntentReceiver extends BroadcastReceiver {

    public static final String TAG = MediaIntentReceiver.class.getSimpleName();

    /**
     * Gates every Log.d call here; false keeps them silent.
     */
    private boolean debugEnabled = false;

    /**
     * Builds an explicit intent to the player service class. The action string decides what the
     * service does.
     */
    private void sendAction(Context context, String action) {
        if (debugEnabled) {
            Log.d(TAG, "handleAction(): " + action);
        }
        Intent intent = new Intent(context, AudioPlayerServiceClassFactory.getServiceClass());
        intent.setAction(action);
        // startService can throw, for example when the app may not start services from the
        // background. The error is logged so the broadcast does not crash.
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error handling action: " + e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (debugEnabled) {
            Log.d(TAG, "onReceive()");
        }
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_MEDIA_BUTTON)) {
            // Without extras the event is null and the broadcast is ignored.
            KeyEvent event = intent.getExtras() != null
                    ? (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT)
                    : null;
            // Ignore the event if it's not an initial key down
            if (event != null) {
                // A button press arrives as a down event and then an up event; handling only the
                // down stops one press from acting twice.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    if (debugEnabled) {
                        Log.d(TAG, "MediaIntentReceiver onReceive() ACTION_DOWN, so ignore");
                    }
                    return;
                }
                // Key codes not listed below fall through the switch and send nothing.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (debugEnabled) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), PLAY_PAUSE");
                        }
                        // One key toggles between playing and paused.
                        sendAction(context, "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_PAUSE");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (debugEnabled) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), PLAY");
                        }
                        sendAction(context, "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (debugEnabled) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), PAUSE");
                        }
                        sendAction(context, "com.elrinix.planningcenteronline.audioplayer.ACTION_PAUSE");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if (debugEnabled) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), NEXT");
                        }
                        // Moves playback forward to the next item.
                        sendAction(context, "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_NEXT");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (debugEnabled) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), PREVIOUS");
                        }
                        // Moves playback back to the previous item.
                        sendAction(context, "com.elrinix.planningcenteronline.audioplayer.ACTION_PLAY_PREVIOUS");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        if (debugEnabled) {
                            Log.d(TAG, "MediaIntentReceiver onReceive(), STOP");
                        }
                        sendAction(context, "com.elrinix.planningcenteronline.audioplayer.ACTION_STOP");
                        break;
                }
            }
        }
    }
}
