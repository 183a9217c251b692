/*
 * Bound foreground service that owns the Link session through LinkHelper and mirrors the app's
 * sync preferences onto it. A SharedPreferences listener sends each changed key to a handler that
 * compares a stored flag with the preference and, only on a real change, enables or disables Link
 * or applies start/stop sync. LinkHelper's enable, start/stop and teardown calls are queued on an
 * executor. While Link is active, a Handler loop polls LinkHelper every 100 ms and feeds
 * linkInfoListener, which notifies the status, tempo and playing listeners on change. Clients bind
 * through LocalBinder to add listeners and forward tempo or play changes.
 */
package com.elrinix.metronome.link;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;

import com.elrinix.metronome.R;
import com.elrinix.metronome.linkintegration.LinkHelper;
import com.elrinix.metronome.sync.SyncSettingsActivity;
import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class LinkService extends LifecycleService implements LinkServiceInterface {

    /**
     * Read only by enableLink to seed the session tempo; when it is null, 120 is used.
     */
    private LinkTempoProvider tempoProvider;

    private LinkSettingsHelper settingsHelper;

    /**
     * Set from enableLink until disableLink, even when initialization failed; the runnables copy
     * it to a local before use because disableLink nulls this field while queued work may still
     * run.
     */
    private LinkHelper linkHelper;
    private final IBinder binder = new LocalBinder();

    /**
     * Each list holds a given listener at most once, since the add methods check contains before
     * adding.
     */
    private List<LinkStatusListener> statusListeners;
    private List<LinkPlayingStateListener> playingStateListeners;
    private List<LinkTempoChangeListener> tempoListeners;

    private Executor executor;

    /**
     * Cleared by stopPolling; the pending poll then runs once more and does not reschedule itself.
     */
    private boolean polling;

    /**
     * Mirror of the sync preference, compared against it so that only a real change enables or
     * disables Link.
     */
    private boolean linkEnabled;
    /**
     * True only when initWithTempo succeeded in enableLink; it gates polling, the playing state
     * and the manager handle.
     */
    private boolean linkActive;
    /**
     * Mirror of the leader preference; setTempo and setPlaying reach Link only while this is true.
     */
    private boolean syncEnabled;
    private boolean startStopSynced;
    /**
     * Mirror of the rhythm preference, which picks the start or the stop runnable in
     * applyPlayingState.
     */
    private boolean playing;
    /**
     * Set by clients; it blocks playing-state callbacks but does not stop the stored state from
     * updating.
     */
    private boolean playingSuppressed;

    public LinkService() {
        super();
        statusListeners = new ArrayList<>();
        playingStateListeners = new ArrayList<>();
        tempoListeners = new ArrayList<>();
        executor = ExecutorProvider.getInstance().singleThreadExecutor();

    }

    /**
     * Keeps the last reported values, which start at 0 and false, so a setter given an unchanged
     * value notifies nobody: the first setConnected(false) is silent, while the first
     * setConnected(true) reaches every status listener.
     */
    private final LinkInformationListener linkInfoListener = new LinkInformationListener() {
        private long connectedApps;
        private boolean connected;
        private boolean playing;
        private boolean enabled;
        private double tempo;

        @Override
        public void sendTempoTo(LinkTempoChangeListener linkTempoChangeListener) {
            if (linkTempoChangeListener != null) {
                linkTempoChangeListener.onTempoChanged(tempo);
            }
        }

        @Override
        public void setTempo(double tempo) {
            if (this.tempo != tempo) {
                this.tempo = tempo;
                for (LinkTempoChangeListener listener : tempoListeners) {
                    if (listener != null) {
                        listener.onTempoChanged(tempo);
                    }
                }
            }
        }

        @Override
        public void sendStatusTo(LinkStatusListener statusListener) {
            // Replays all three status values to one newly added listener, whether or not they
            // changed.
            statusListener.onLinkConnectionChanged(enabled);
            statusListener.onReadyStateChanged(connected);
            statusListener.onConnectedAppsChanged(connectedApps);
        }

        @Override
        public void setConnected(boolean connected) {
            if (this.connected != connected) {
                this.connected = connected;
                for (LinkStatusListener listener : statusListeners) {
                    if (listener != null) {
                        listener.onReadyStateChanged(this.connected);
                    }
                }
            }
        }

        @Override
        public void setPlaying(boolean isPlaying) {
            // The stored state updates even while suppressed, so lifting suppression does not
            // replay a missed change: if playing goes from false to true while suppressed,
            // listeners hear nothing until it changes again.
            if (this.playing != isPlaying) {
                this.playing = isPlaying;
                for (LinkPlayingStateListener listener : playingStateListeners) {
                    if (listener != null && !playingSuppressed) {
                        listener.onPlayingChanged(this.playing);
                    }
                }
            }
        }

        @Override
        public void sendPlayingStateTo(LinkPlayingStateListener linkPlayingStateListener) {
            if (linkPlayingStateListener != null) {
                linkPlayingStateListener.onPlayingChanged(playing);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (this.enabled != enabled) {
                this.enabled = enabled;
                for (LinkStatusListener listener : statusListeners) {
                    if (listener != null) {
                        listener.onLinkConnectionChanged(this.enabled);
                    }
                }
            }
        }

        @Override
        public void setConnectedApps(long connectedApps) {
            if (this.connectedApps != connectedApps) {
                this.connectedApps = connectedApps;
                for (LinkStatusListener listener : statusListeners) {
                    if (listener != null) {
                        listener.onConnectedAppsChanged(this.connectedApps);
                    }
                }
            }
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // The sync key toggles Link itself, the leader key the flag that lets tempo and play
            // changes through, the rhythm key the playing state and the follower key start/stop
            // sync.
            if (settingsHelper.getSyncKey().equals(key)) {
                onEnabledChanged();
            } else if (settingsHelper.getLeaderKey().equals(key)) {
                onSyncChanged();
            } else if (settingsHelper.getRhythmKey().equals(key)) {
                onPlayingPrefChanged();
            } else if (settingsHelper.getFollowerKey().equals(key)) {
                onStartStopSyncChanged();
            }
        }
    };

    private Runnable enableRunnable = new Runnable() {
        @Override
        public void run() {
            // Read once into a local, so a disableLink that nulls the field between the check and
            // the call cannot leave this code calling a null reference.
            LinkHelper helper = linkHelper;
            if (helper != null) {
                helper.setEnabled(true);
            }
        }
    };

    private Runnable startPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            LinkHelper helper = linkHelper;
            if (helper != null) {
                helper.setStartStopSyncEnabled(true);
            }
        }
    };

    private Runnable stopPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            LinkHelper helper = linkHelper;
            if (helper != null) {
                helper.setStartStopSyncEnabled(false);
            }
        }
    };

    /**
     * Pushes the state now, then reposts itself 100 ms later for as long as polling stays true;
     * each call makes a new one-shot Runnable, so the loop is a chain of single posts.
     */
    private void scheduleStatusPoll() {
        pushStateToListeners();
        if (polling) {
            Runnable pollRunnable = new Runnable() {
                @Override
                public void run() {
                    scheduleStatusPoll();
                }
            };
            handler.postDelayed(pollRunnable, 100L);
        }
    }

    private void onEnabledChanged() {
        boolean prefLinkEnabled = settingsHelper.isSyncEnabled();
        if (linkEnabled != prefLinkEnabled) {
            linkEnabled = prefLinkEnabled;
            // applyPlayingState does nothing unless linkActive, so it has to run after enableLink
            // has tried to start the session.
            if (linkEnabled) {
                enableLink();
                applyPlayingState(playing);
            } else {
                disableLink();
                // Turning Link off also turns the leader setting off, and onSyncChanged turns the
                // follower setting off whenever leader becomes false.
                settingsHelper.setLeaderEnabled(false);
            }
        }
    }

    private void onSyncChanged() {
        boolean prefLeaderEnabled = settingsHelper.isLeaderEnabled();
        if (syncEnabled != prefLeaderEnabled) {
            syncEnabled = prefLeaderEnabled;
            setSyncFlag(syncEnabled);
            if (!syncEnabled) {
                settingsHelper.setFollowerEnabled(false);
            }
        }
    }

    private void onStartStopSyncChanged() {
        boolean prefFollowerEnabled = settingsHelper.isFollowerEnabled();
        if (startStopSynced != prefFollowerEnabled) {
            startStopSynced = prefFollowerEnabled;
            setStartStopFlag(startStopSynced);
        }
    }

    private void onPlayingPrefChanged() {
        boolean prefRhythmEnabled = settingsHelper.isRhythmEnabled();
        if (playing != prefRhythmEnabled) {
            playing = prefRhythmEnabled;
            applyPlayingState(playing);
        }
    }

    private void setSyncFlag(boolean enable) {
        syncEnabled = enable;
    }

    private void setStartStopFlag(boolean enable) {
        startStopSynced = enable;
    }

    /**
     * The no-argument constructor ties it to the looper of the thread that constructs the service,
     * and poll runs are posted there.
     */
    private Handler handler = new Handler();

    private void showLinkNotification() {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "metronome_notification_channel_id");
        // Both a tap on the notification and its Settings action open the sync settings screen,
        // while the Disable action sends DISABLE_LINK_ACTION to LinkBroadcastReceiver.
        PendingIntent settingsIntent =
                PendingIntent.getActivity(this, 0,
                        SyncSettingsActivity.createIntent(this), AndroidRuntimeUtils.getPendingIntentFlags());

        Intent disableIntent = new Intent(this, LinkBroadcastReceiver.class);
        disableIntent.setAction("DISABLE_LINK_ACTION");
        PendingIntent piDisableIntent = PendingIntent.getBroadcast(this, 0,
                disableIntent,
                AndroidRuntimeUtils.getPendingIntentFlags());

        notificationBuilder.setSmallIcon(R.drawable.link_notification_icon)
                .setPriority(-1)
                .setWhen(0)
                .setOngoing(true)
                .setContentTitle(getResources().getString(R.string.link_notification_title))
                .setContentText(getResources().getString(R.string.link_notification_text))
                .setContentIntent(settingsIntent)
                .addAction(0, getString(R.string.link_notification_settings), settingsIntent)
                .addAction(0, getString(R.string.link_notification_disable), piDisableIntent)
                .build();

        Notification notification = notificationBuilder.build();
        // Id 2000 keeps the service in the foreground while Link is active;
        // stopForegroundNotification removes the notification again.
        startForeground(2000, notification);
    }

    private void startPolling() {
        polling = true;
        scheduleStatusPoll();
    }

    private void stopPolling() {
        polling = false;
    }

    private void pushStateToListeners() {
        if (linkActive) {
            // These locals shadow the fields: linkEnabled here is the helper's live enabled state,
            // not the preference mirror.
            boolean linkEnabled = linkHelper.isEnabled();
            long numPeers = linkHelper.getNumPeers();
            boolean isPlaying = linkHelper.isPlaying();
            double tempo = linkHelper.getTempo();

            // Listeners see enabled from linkActive and the ready state from the helper's own
            // enabled flag.
            linkInfoListener.setEnabled(linkActive);
            linkInfoListener.setConnected(linkEnabled);
            linkInfoListener.setConnectedApps(numPeers);
            linkInfoListener.setPlaying(isPlaying);
            linkInfoListener.setTempo(tempo);
        } else {
            // Link is not active: report it as disabled and disconnected
            linkInfoListener.setEnabled(false);
            linkInfoListener.setConnected(false);
        }
    }

    @Override
    public void removePlayingStateListener(LinkPlayingStateListener linkPlayingStateListener) {
        playingStateListeners.remove(linkPlayingStateListener);
    }

    @Override
    public void setSuppressed(boolean isSuppressed) {
        playingSuppressed = isSuppressed;
    }

    @Override
    public void setTempoProvider(LinkTempoProvider tempoProvider) {
        this.tempoProvider = tempoProvider;
    }

    @Override
    public boolean isStartStopSynced() {
        return startStopSynced;
    }

    @Override
    public double getPhase(int quantum) {
        // Requires the session to be initialized and the helper to report itself enabled;
        // otherwise 0 is returned.
        if (isLinkActive()) {
            return linkHelper.getPhase(quantum);
        } else {
            return 0;
        }

    }

    @Override
    public void addTempoListener(LinkTempoChangeListener tempoChangeListener) {
        // Adding a known listener again does nothing, and a new one is sent the current tempo
        // straight away.
        if (!tempoListeners.contains(tempoChangeListener)) {
            tempoListeners.add(tempoChangeListener);
            linkInfoListener.sendTempoTo(tempoChangeListener);
        }
    }

    @Override
    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    @Override
    public boolean isLinkActive() {
        // Stricter than linkActive alone: the helper must also report enabled, which follows
        // enableRunnable running on the executor.
        return (linkActive && linkHelper.isEnabled());
    }

    @Override
    public void removeTempoListener(LinkTempoChangeListener tempoChangeListener) {
        tempoListeners.remove(tempoChangeListener);
    }

    @Override
    public void addPlayingStateListener(LinkPlayingStateListener linkPlayingStateListener) {
        if (!playingStateListeners.contains(linkPlayingStateListener)) {
            playingStateListeners.add(linkPlayingStateListener);
            linkInfoListener.sendPlayingStateTo(linkPlayingStateListener);
        }
    }

    @Override
    public void addStatusListener(LinkStatusListener linkStatusListener) {
        if (!statusListeners.contains(linkStatusListener)) {
            statusListeners.add(linkStatusListener);
            linkInfoListener.sendStatusTo(linkStatusListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The super call lets LifecycleService dispatch its lifecycle event for the bind.
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settingsHelper = new LinkSettingsHelper(this);
        // All preference mirrors are loaded before enableLink, so the first applyPlayingState sees
        // the stored rhythm state.
        linkEnabled = settingsHelper.isSyncEnabled();

        syncEnabled = settingsHelper.isLeaderEnabled();
        startStopSynced = settingsHelper.isFollowerEnabled();
        playing = settingsHelper.isRhythmEnabled();

        if (linkEnabled) {
            enableLink();
        }
        setSyncFlag(syncEnabled);
        applyPlayingState(playing);
        // Registered last, so preference changes are always compared against fully loaded mirrors.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disableLink();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    public void applyPlayingState(boolean shouldPlay) {
        if (linkActive) {
            if (shouldPlay) {
                executor.execute(startPlayingRunnable);
            } else {
                executor.execute(stopPlayingRunnable);
            }
        }
    }

    @Override
    public void setTempo(double tempo) {
        // Forwarded only while Link is live and the leader setting is on; otherwise the call is
        // dropped.
        if (isLinkActive() && isSyncEnabled()) {
            linkHelper.setTempo(tempo);
        }
    }

    @Override
    public long getLinkManagerHandle() {
        // Unlike getPhase, this checks only linkActive, so a handle can be returned before the
        // helper reports itself enabled.
        if (linkActive) {
            return linkHelper.getLinkManagerPointer();
        } else {
            return 0;
        }
    }

    @Override
    public void setPlaying(boolean shouldPlay) {
        if (isLinkActive() && isSyncEnabled()) {
            linkHelper.setIsPlaying(shouldPlay);
        }
    }

    @Override
    public void removeStatusListener(LinkStatusListener linkStatusListener) {
        statusListeners.remove(linkStatusListener);
    }

    public class LocalBinder extends Binder implements ILocalLinkServiceInterface {
        @Override
        public LinkServiceInterface getService() {
            return LinkService.this;
        }
    }

    protected void stopForegroundNotification() {
        stopForeground(true);
    }

    /**
     * The helper is handed to LinkDisableRunnable and the field is cleared at once, so queued
     * runnables that read linkHelper skip their work while teardown of the old instance runs on
     * the executor.
     */
    public void disableLink() {
        if (linkHelper != null) {
            executor.execute(new LinkDisableRunnable(linkHelper));
            linkHelper = null;
        }
        linkActive = false;
        stopPolling();
        stopForegroundNotification();
    }

    public void enableLink() {

        linkHelper = new LinkHelper();
        // If initWithTempo fails, linkActive stays false: there is no enable, polling or
        // notification, and every gated call behaves as if Link were off.
        linkActive = linkHelper.initWithTempo(tempoProvider != null ?
                tempoProvider.getTempo() : 120);
        if (linkActive) {
            executor.execute(enableRunnable);
            startPolling();
            showLinkNotification();
        }
    }

    /**
     * Keeps its own reference so teardown can run after the service has nulled its field; it turns
     * off start/stop sync and then the session before destroying the helper.
     */
    public static class LinkDisableRunnable implements Runnable {
        private LinkHelper linkHelper;

        public LinkDisableRunnable(LinkHelper linkHelper) {
            this.linkHelper = linkHelper;
        }

        @Override
        public void run() {
            linkHelper.setStartStopSyncEnabled(false);
            linkHelper.setEnabled(false);
            linkHelper.destroy();
            linkHelper = null;
        }
    }
}
