/*
 * Runs the metronome engine as an Android service that clients bind to through LocalBinder, while
 * start commands can toggle or pause playback. Client calls go to the MetronomeInterface built by
 * the subclass's createMetronome. When the engine reports a change, the new value is sent to every
 * registered MetronomeServiceCallbacks. The current arrangement arrives through an observed
 * LiveData: applyArrangement checks it, loads its tempo and meter into the engine, and keeps
 * modifiedBpm/modifiedMeter matching the engine so later saves can tell edited settings from
 * original ones. The service binds LinkService and registers as its tempo provider and listener,
 * so Link play, pause and tempo events drive the engine; onDestroy removes those registrations.
 * Host and caller pause flags decide whether the foreground notification is shown.
 */
package com.elrinix.metronome;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.elrinix.metronome.link.ILocalLinkServiceInterface;
import com.elrinix.metronome.link.LinkPlayingStateListener;
import com.elrinix.metronome.link.LinkService;
import com.elrinix.metronome.link.LinkServiceInterface;
import com.elrinix.metronome.link.LinkSettingsHelper;
import com.elrinix.metronome.link.LinkStatusListener;
import com.elrinix.metronome.link.LinkTempoChangeListener;
import com.elrinix.metronome.link.LinkTempoProvider;
import com.elrinix.metronome.persistence.MetronomeDataHelperFactory;
import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.metronome.persistence.currentvalues.livedata.MetronomeCurrentArrangementLiveData;
import com.elrinix.metronome.persistence.metronome.MetronomeSettingsDataHelper;
import com.elrinix.metronome.ui.MetronomeActivity;
import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.pco.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMetronomeService extends LifecycleService implements MetronomeServiceInterface, LinkTempoProvider, LinkPlayingStateListener, LinkTempoChangeListener, LinkStatusListener {

    private String tag = BaseMetronomeService.class.getSimpleName();

    /**
     * Registered against noisyFilter in onCreate and unregistered in onDestroy; pauses playback
     * when audio output is about to become noisy.
     */
    private NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();

    /**
     * Client listeners. addCallbacks rejects null and duplicate entries, yet every fan-out loop
     * still skips nulls; loops run on the calling thread.
     */
    protected List<MetronomeServiceCallbacks> callbacks = new ArrayList<>();

    /**
     * Built once in onCreate and set to null in onDestroy; most methods check for null before use.
     */
    protected MetronomeInterface metronome;

    /**
     * Makes the 120 BPM, 4/4 fallback apply only to the first arrangement-less update, so later
     * empty updates keep whatever tempo the user set.
     */
    private boolean defaultsApplied = false;

    private final IBinder binder = new LocalBinder();

    /**
     * Helpers come from singleton factories when the object is constructed and are passed on to
     * the arrangement LiveData and serviceHelper.
     */
    private MetronomeCurrentValuesDataHelper currentValuesHelper = MetronomeDataHelperFactory.getInstance().getCurrentValuesDataHelper();
    private ArrangementsDataHelper arrangementsHelper = SongsDataHelperFactory.getInstance().getArrangementsDataHelper();
    private SongsDataHelper songsHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper();
    private OrganizationDataHelper organizationHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    private PeopleDataHelper peopleHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    private MetronomeSettingsDataHelper settingsHelper = MetronomeDataHelperFactory.getInstance().getSettingsDataHelper();

    private SongsApi songsApi = ApiFactory.getInstance().getSongsApi();
    /**
     * Created in onCreate, so it is null until then.
     */
    private MetronomeServiceHelper serviceHelper;

    protected SharedPreferences preferences;

    /**
     * True only between onServiceConnected and onServiceDisconnected; it gates the setSuppressed
     * calls in onBind, onRebind and onUnbind.
     */
    private boolean linkBound;

    /**
     * Null until the first connection. A disconnect clears only linkBound and keeps this
     * reference, so isLinkActive and onDestroy still use it.
     */
    private LinkServiceInterface linkService;

    private LinkSettingsHelper linkSettings;

    /**
     * Set only by pauseForHost/pauseForCaller and cleared by the matching resume methods; while
     * either is true, a pause drops foreground state and a notification refresh does not show it
     * again.
     */
    private boolean pausedByHost;
    private boolean pausedByCaller;

    /**
     * Holds the arrangement's original bpm and meter; modifiedBpm and modifiedMeter follow the
     * engine's current values.
     */
    private Arrangement arrangement;

    /**
     * The intent's contents are ignored; any toggle action flips play and pause.
     */
    private void handleToggleIntent(Intent intent) {
        togglePlayPause();
    }

    /**
     * Does nothing while stopped. While playing, the notification is shown only if neither pause
     * flag is set.
     */
    private void updatePlaybackNotification() {
        if (isMetronomePlaying()) {
            if (pausedByCaller || pausedByHost) {
                removeForeground();
            } else {
                showForegroundNotification();
            }
        }
    }

    private ServiceConnection linkConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the bound LinkService to return a local ILocalLinkServiceInterface
            // binder.
            ILocalLinkServiceInterface binder = (ILocalLinkServiceInterface) service;
            // Listeners are registered before linkBound is set, and onDestroy removes them whenever
            // linkService is set.
            linkService = binder.getService();
            linkService.setTempoProvider(BaseMetronomeService.this);
            linkService.addPlayingStateListener(BaseMetronomeService.this);
            linkService.addTempoListener(BaseMetronomeService.this);
            linkService.addStatusListener(BaseMetronomeService.this);
            // The engine gets the Link service only after this service's own listeners are
            // attached.
            metronome.setLinkService(linkService);
            linkBound = true;
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The linkService reference is kept on purpose so onDestroy can still detach the
            // listeners.
            linkBound = false;
        }
    };

    /**
     * False before the Link service connects.
     */
    private boolean isLinkActive() {
        return linkService != null && linkService.isLinkActive();
    }

    private boolean isMetronomePlaying() {
        if (metronome != null) {
            return metronome.isPlaying();
        }
        return false;
    }

    /**
     * Callbacks are notified only when an engine exists. Foreground is dropped only under a host
     * or caller pause, so an ordinary user pause keeps the notification.
     */
    private void pauseMetronome() {
        if (metronome != null) {
            metronome.pause();
            for (MetronomeServiceCallbacks callback : callbacks) {
                if (callback != null) {
                    callback.onPlaybackPaused();
                }
            }
        }
        if (pausedByCaller || pausedByHost) {
            removeForeground();
        }
    }

    /**
     * Leaves the notification alone; startPlayback handles showing it.
     */
    private void startMetronome() {
        if (metronome != null) {
            metronome.start();
            for (MetronomeServiceCallbacks callback : callbacks) {
                if (callback != null) {
                    callback.onPlaybackStarted();
                }
            }
        }
    }

    /**
     * Applies an arrangement pushed by the LiveData. A valid arrangement (id > 0) whose id matches
     * the current one is reapplied silently. A different id counts as a change. Null or id <= 0
     * clears the arrangement. Callbacks and resume/pause run only when shouldNotify is true.
     * setBpm and setMeter also write the engine's resulting values into modifiedBpm/modifiedMeter.
     * Example: bpm 90 and modifiedBpm 0 give setBpm(90), and modifiedBpm then becomes the engine's
     * tempo.
     */
    private void applyArrangement(Arrangement arrangement) {
        boolean isChanged = false;
        boolean shouldNotify = true;
        if (arrangement != null && arrangement.getId() > 0) {
            if (this.arrangement != null && this.arrangement.getId() == arrangement.getId()) {
                shouldNotify = false;
            } else {
                isChanged = true;
            }
            this.arrangement = arrangement;
            // Tempos outside 20..999 reset to 120; for example, a stored bpm of 0 or 1200 becomes
            // 120 before it reaches the engine.
            if (this.arrangement.getBpm() < 20 || this.arrangement.getBpm() > 999) {
                this.arrangement.setBpm(120);
            }
            if (this.arrangement.getMeter() == null || this.arrangement.getMeter().equals("")) {
                this.arrangement.setMeter("4/4");
            }
            // A positive modifiedBpm and a non-null modifiedMeter take priority over the base
            // values, so user edits survive a reload of the same arrangement.
            setBpm(this.arrangement.getModifiedBpm() > 0 ? this.arrangement.getModifiedBpm() : this.arrangement.getBpm());
            setMeter(this.arrangement.getModifiedMeter() != null ? this.arrangement.getModifiedMeter() : this.arrangement.getMeter());
        } else {
            // Callbacks hear about a cleared arrangement only when one was set before; they then
            // get onArrangementModified(true, null).
            shouldNotify = this.arrangement != null;
            this.arrangement = null;
            if (!defaultsApplied) {
                defaultsApplied = true;
                setBpm(120);
                setMeter("4/4");
            }
            if (shouldNotify) {
                for (MetronomeServiceCallbacks callback : callbacks) {
                    if (callback != null) {
                        callback.onArrangementModified(true, this.arrangement);
                    }
                }
            }
        }
        if (shouldNotify) {
            // A newly applied arrangement restarts the engine only if it was already playing. When
            // Link start/stop sync is ready, the engine is then paused so Link transport controls
            // playback.
            if (isChanged) {
                resumeMetronomeIfPlaying();
            }
            if (isLinkTransportReady()) {
                pauseMetronome();
            }
        }
    }

    /**
     * Copies the Link tempo offset preference into the engine; it is called from
     * preferenceListener when the tempo key changes.
     */
    private void applyLinkSettings() {
        if (metronome != null) {
            metronome.setTempoOffset(linkSettings.getTempoOffset());
        }
    }


    /**
     * Registered on the default SharedPreferences in onCreate after linkSettings exists, because
     * key names come from it. Keys other than the sync and tempo keys are ignored.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (linkSettings.getSyncKey().equals(key)) {
                onLinkEnabledChanged();
            } else if (linkSettings.getTempoKey().equals(key)) {
                applyLinkSettings();
            }
        }
    };

    /**
     * Any change to the sync toggle pauses playback. When sync is turned off, callbacks get the
     * engine's local tempo in place of the Link tempo they may have shown.
     */
    private void onLinkEnabledChanged() {
        pauseMetronome();
        if (!linkSettings.isSyncEnabled()) {
            for (MetronomeServiceCallbacks callback : callbacks) {
                if (callback != null) {
                    callback.onTempoChanged(metronome.getTempo());
                }
            }
        }
    }

    /**
     * Calls resume only when the engine already reports playing; a stopped metronome is not
     * started.
     */
    private void resumeMetronomeIfPlaying() {
        if (metronome != null && isMetronomePlaying()) {
            metronome.resume();
        }
    }

    /**
     * If the tempo and meter both equal their originals, only song and arrangement ids go to
     * saveMetronomeSettings. TextUtils.equals is null-safe and treats two nulls as equal. Any
     * difference sends the whole arrangement to saveArrangementSettings. Nothing happens without
     * an arrangement.
     */
    private void saveArrangementToServer() {
        if (arrangement != null) {
            if (arrangement.getBpm() == arrangement.getModifiedBpm() && TextUtils.equals(arrangement.getMeter(), arrangement.getModifiedMeter())) {
                serviceHelper.saveMetronomeSettings(
                        organizationHelper.getCurrentOrganizationId(getApplicationContext()),
                        peopleHelper.getCurrentPersonId(getApplicationContext()),
                        arrangement.getSongId(),
                        arrangement.getId(),
                        settingsHelper,
                        getApplicationContext()
                );

            } else {
                serviceHelper.saveArrangementSettings(
                        organizationHelper.getCurrentOrganizationId(getApplicationContext()),
                        peopleHelper.getCurrentPersonId(getApplicationContext()),
                        arrangement,
                        settingsHelper,
                        getApplicationContext()
                );
            }
        }
    }

    /**
     * Callbacks fire only when setTempoValue reports a change, and they receive the Link tempo
     * while Link is active. modifiedBpm is updated with the engine's tempo either way.
     */
    private void setBpm(float tempo) {
        if (metronome != null) {
            if (metronome.setTempoValue(tempo)) {
                for (MetronomeServiceCallbacks callback : callbacks) {
                    if (callback != null) {
                        callback.onTempoChanged(isLinkActive() ? metronome.getLinkTempo() : metronome.getTempo());
                    }
                }
            }
            saveModifiedBpm(metronome.getTempo());
        }
    }

    /**
     * Does nothing when no arrangement is set; otherwise callbacks are told the new modified
     * state.
     */
    private void saveModifiedBpm(float modifiedBpm) {
        if (arrangement != null) {
            arrangement.setModifiedBpm(modifiedBpm);
            notifyModifiedState();
        }
    }

    private void saveModifiedMeter(String modifiedMeter) {
        if (arrangement != null) {
            arrangement.setModifiedMeter(modifiedMeter);
            notifyModifiedState();
        }
    }

    /**
     * The arrangement counts as unmodified when modifiedBpm exactly equals bpm and modifiedMeter
     * is null or equals meter. Example: bpm 120, modifiedBpm 120, meters "4/4"/"4/4" gives false;
     * modifiedBpm 126 gives true. All callbacks are notified, not only new ones.
     */
    private void notifyModifiedState() {
        if (arrangement != null) {
            if (arrangement.getModifiedBpm() == arrangement.getBpm() && (arrangement.getModifiedMeter() == null || arrangement.getModifiedMeter().equals(arrangement.getMeter()))) {
                for (MetronomeServiceCallbacks callback : callbacks) {
                    if (callback != null) {
                        callback.onArrangementModified(false, this.arrangement);
                    }
                }
            } else {
                for (MetronomeServiceCallbacks callback : callbacks) {
                    if (callback != null) {
                        callback.onArrangementModified(true, this.arrangement);
                    }
                }
            }
        }
    }

    /**
     * Meter callbacks fire only when setMeter reports a change; the requested meter is saved as
     * modified either way.
     */
    private void setMeter(String meter) {
        if (metronome != null) {
            if (metronome.setMeter(meter)) {
                for (MetronomeServiceCallbacks callback : callbacks) {
                    if (callback != null) {
                        callback.onMeterChanged(metronome.getMeter());
                        // Beats per measure is reported along with the meter, because a new meter
                        // can change it.
                        callback.onBeatsPerMeasureChanged(metronome.getBeatsPerMeasure());
                    }
                }
            }
            saveModifiedMeter(meter);
        }
    }

    /**
     * All four conditions must hold; this only decides whether applyArrangement pauses after
     * loading.
     */
    private boolean isLinkTransportReady() {
        return linkService != null && linkService.isLinkActive() && linkService.isSyncEnabled() && linkService.isStartStopSynced();
    }

    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pauseMetronome();
            }
        }
    }

    /**
     * Returns the service object itself, so clients must be in the same process.
     */
    public class LocalBinder extends Binder implements ILocalMetronomeServiceBinder {
        @Override
        public MetronomeServiceInterface getService() {
            return BaseMetronomeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        // A new client re-enables Link in case onUnbind suppressed it.
        if (linkBound) {
            linkService.setSuppressed(false);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The engine is built first because the LiveData observer and Link connection below both
        // use it.
        metronome = createMetronome();
        registerReceiver(noisyReceiver, noisyFilter);

        serviceHelper = new MetronomeServiceHelper(ExecutorProvider.getInstance());

        // LiveData delivers updates only while the service lifecycle is at least STARTED, which
        // LifecycleService reaches on bind or start. The observer is removed automatically on
        // destroy.
        new MetronomeCurrentArrangementLiveData(getApplicationContext(), currentValuesHelper, arrangementsHelper, songsHelper, settingsHelper, organizationHelper, peopleHelper).observe(this, new Observer<Arrangement>() {
            @Override
            public void onChanged(Arrangement arrangement) {
                applyArrangement(arrangement);
            }
        });

        linkSettings = new LinkSettingsHelper(this);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
        // Binding is asynchronous, so linkService stays null until onServiceConnected;
        // BIND_AUTO_CREATE creates LinkService if it is not running.
        bindService(new Intent(this, LinkService.class), linkConnection, Context.BIND_AUTO_CREATE);
        BusProvider.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine is stopped and detached from Link before it is dropped, so it stops playing
        // and leaves Link.
        if (metronome != null) {
            metronome.stop();
            metronome.setLinkService(null);
            metronome = null;
        }
        unregisterReceiver(noisyReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        // The listeners are detached whenever the reference exists, even after an unexpected
        // disconnect.
        if (linkService != null) {
            linkService.setTempoProvider(null);
            linkService.removePlayingStateListener(this);
            linkService.removeTempoListener(this);
            linkService.removeStatusListener(this);
        }
        unbindService(linkConnection);
        BusProvider.getBus().unregister(this);
    }

    /**
     * Reached because onUnbind returns true; it undoes any suppression made when the last client
     * left.
     */
    @Override
    public void onRebind(Intent intent) {
        if (linkBound) {
            linkService.setSuppressed(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY restarts can deliver a null intent, and actions other than the two below
        // are ignored.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.elrinix.musicstand.metronome.ACTION_TOGGLE_PLAY_PAUSE")) {
                handleToggleIntent(intent);
            } else if (intent.getAction().equals("com.elrinix.musicstand.metronome.PAUSE")) {
                pauseMetronome();
            }
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Link is suppressed only when the last client leaves and the metronome is idle; returning
        // true routes later binds through onRebind.
        if (linkBound && !isMetronomePlaying()) {
            linkService.setSuppressed(true);
        }
        return true;
    }

    /**
     * Link transport changes start or pause the engine through the same paths that notify
     * callbacks.
     */
    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            startMetronome();
        } else {
            pauseMetronome();
        }
    }

    @Override
    public void removeCallbacks(MetronomeServiceCallbacks callback) {
        this.callbacks.remove(callback);
    }

    @Override
    public void addCallbacks(MetronomeServiceCallbacks callback) {
        // Registration skips null and duplicates, but an already registered callback still gets
        // the full state replay below.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (callback != null) {
            // report the current state
            if (isMetronomePlaying()) {
                callback.onPlaybackStarted();
            } else {
                callback.onPlaybackPaused();
            }
            // The replay follows the live callbacks' rule: the Link tempo while Link is active,
            // otherwise the engine tempo.
            callback.onTempoChanged(isLinkActive() ? metronome.getLinkTempo() : metronome.getTempo());
            callback.onMeterChanged(metronome.getMeter());
            callback.onBeatsPerMeasureChanged(metronome.getBeatsPerMeasure());
            callback.onClickSoundChanged(metronome.getClickSound());
            callback.onSixteenthClicksChanged(metronome.isSixteenthClicks());
            callback.onDownbeatAccentChanged(metronome.isDownbeatAccented());
            callback.onDoubleTimeChanged(metronome.isDoubleTime());
            callback.onMetronomeVolumeChanged(metronome.getVolume());
            callback.onSystemVolumeChanged(MediaUtils.getVolume(this));
            // Broadcasts the modified flag to every registered callback, not just the new one.
            notifyModifiedState();
        }
    }


    @Override
    public void updateArrangement() {
        if (arrangement != null) {
            // Builds a fresh Arrangement whose base bpm and meter are the current modified values;
            // this.arrangement itself is not changed here.
            Arrangement arrangement = new Arrangement();
            arrangement.setBpm(this.arrangement.getModifiedBpm());
            arrangement.setMeter(this.arrangement.getModifiedMeter());
            arrangement.setSongId(this.arrangement.getSongId());
            arrangement.setId(this.arrangement.getId());
            int organizationId = organizationHelper.getCurrentOrganizationId(getApplicationContext());
            int personId = peopleHelper.getCurrentPersonId(getApplicationContext());
            serviceHelper.updateArrangement(
                    organizationId,
                    personId,
                    arrangement,
                    songsApi, arrangementsHelper,
                    settingsHelper,
                    getApplicationContext()
            );
        }
    }

    /**
     * Applies the tempo first so the save below sees the updated modifiedBpm.
     */
    @Override
    public void setTempo(float tempo) {
        setBpm(tempo);
        saveArrangementToServer();
    }

    @Override
    public void saveCurrentSettings() {
        saveArrangementToServer();
    }

    /**
     * Changes playback only; the notification is handled by startPlayback and the pause flags.
     */
    @Override
    public void togglePlayPause() {
        if (metronome != null) {
            if (isMetronomePlaying()) {
                pauseMetronome();
            } else {
                startMetronome();
            }
        }
    }

    private static final int MY_NOTIFICATION_ID = 1000;

    /**
     * Promotes the service to the foreground with a low-priority ongoing notification. Tapping it
     * opens MetronomeActivity; SINGLE_TOP and CLEAR_TOP reuse an existing instance instead of
     * stacking a new one.
     */
    protected void showForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "metronome_notification_channel_id");

        Intent notificationIntent = new Intent(this, MetronomeActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, AndroidRuntimeUtils.getPendingIntentFlags());

        builder.setSmallIcon(R.drawable.b)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setWhen(0L)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentTitle(getResources().getString(R.string.y))
                .setContentText(getResources().getString(R.string.x))
                .build();

        startForeground(MY_NOTIFICATION_ID, builder.build());
    }

    protected void removeForeground() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    /**
     * The notification is shown only when no pause flag is set and the engine is not yet playing,
     * just before the toggle starts it. If the engine is already playing, the toggle pauses it and
     * the notification is left as is.
     */
    protected void startPlayback() {
        if (!pausedByHost && !pausedByCaller) {
            if (!isMetronomePlaying()) {
                showForegroundNotification();
            }
        }
        togglePlayPause();
    }

    @Override
    public double getTempo() {
        if (metronome != null) {
            return metronome.getTempo();
        }
        return 0;
    }

    @Override
    public void changeMeter(String meterName) {
        setMeter(meterName);
        saveArrangementToServer();
    }

    @Override
    public boolean isAccentBeat(int accentBeat) {
        if (metronome != null) {
            return metronome.isAccentBeat(accentBeat);
        }
        return false;
    }

    @Override
    public void setClickSound(int soundIndex) {
        if (metronome != null) {
            if (metronome.setClickSound(soundIndex)) {
                for (MetronomeServiceCallbacks callback : callbacks) {
                    if (callback != null) {
                        callback.onClickSoundChanged(metronome.getClickSound());
                    }
                }
            }
        }
    }

    @Override
    public void onTempoChanged(double tempo) {
        if (isLinkActive()) {
            for (MetronomeServiceCallbacks callback : callbacks) {
                if (callback != null) {
                    callback.onTempoChanged(tempo);
                }
            }
        }
        if (isLinkActive() && metronome != null) {
            metronome.onLinkTempoChanged(tempo);
        }
    }

    @Override
    public void increaseTempo(boolean fine) {
        if (metronome != null) {
            if (metronome.increaseTempo(fine)) {
                for (MetronomeServiceCallbacks callback : callbacks) {
                    if (callback != null) {
                        callback.onTempoChanged(isLinkActive() ? metronome.getLinkTempo() : metronome.getTempo());
                    }
                }
            }
            saveModifiedBpm(metronome.getTempo());
        }
    }

    @Override
    public void decreaseTempo(boolean fine) {
        if (metronome != null) {
            if (metronome.decreaseTempo(fine)) {
                for (MetronomeServiceCallbacks callback : callbacks) {
                    if (callback != null) {
                        callback.onTempoChanged(isLinkActive() ? metronome.getLinkTempo() : metronome.getTempo());
                    }
                }
            }
            saveModifiedBpm(metronome.getTempo());
        }
    }

    @Override
    public void setVolume(float percent) {
        if (metronome != null) {
            metronome.setVolume(percent);
        }
    }

    @Override
    public void toggleDoubleTime() {
        if (metronome != null) {
            metronome.setDoubleTime(!metronome.isDoubleTime());
            for (MetronomeServiceCallbacks callback : callbacks) {
                if (callback != null) {
                    callback.onDoubleTimeChanged(metronome.isDoubleTime());
                }
            }
        }
    }

    @Override
    public void resetToArrangement() {
        if (arrangement != null) {
            setBpm(arrangement.getBpm());
            setMeter(arrangement.getMeter());
            serviceHelper.saveMetronomeSettings(
                    organizationHelper.getCurrentOrganizationId(getApplicationContext()),
                    peopleHelper.getCurrentPersonId(getApplicationContext()),
                    arrangement.getSongId(),
                    arrangement.getId(),
                    settingsHelper,
                    getApplicationContext()
            );
        }
    }

    @Override
    public void toggleDownbeatAccent() {
        if (metronome != null) {
            metronome.setDownbeatAccented(!metronome.isDownbeatAccented());
            for (MetronomeServiceCallbacks callback : callbacks) {
                if (callback != null) {
                    callback.onDownbeatAccentChanged(metronome.isDownbeatAccented());
                }
            }
        }
    }

    @Override
    public void toggleSixteenthClicks() {
        if (metronome != null) {
            metronome.setSixteenthClicks(!metronome.isSixteenthClicks());
            for (MetronomeServiceCallbacks callback : callbacks) {
                if (callback != null) {
                    callback.onSixteenthClicksChanged(metronome.isSixteenthClicks());
                }
            }
        }
    }

    @Override
    public void pause() {
        pauseMetronome();
    }

    @Override
    public void detectLatency() {
        runLatencyDetection();
    }

    @Override
    public boolean isPlaying() {
        return isMetronomePlaying();
    }

    @Override
    public void stopMetronomeService() {
        stopSelf();
    }

    @Override
    public void resetState() {
        // no-op
    }

    @Override
    public void onLinkConnectionChanged(boolean isConnected) {
        // no-op
    }

    @Override
    public void onConnectedAppsChanged(long numApps) {
        // no-op
    }

    @Override
    public void onReadyStateChanged(boolean isReady) {
        // no-op
    }

    /**
     * Clears the caller pause and refreshes the foreground notification.
     */
    protected void resumeFromCaller() {
        pausedByCaller = false;
        // If the other pause flag is still set, the notification stays hidden; both resume methods
        // must run before it returns.
        updatePlaybackNotification();
    }

    /**
     * Clears the host pause and refreshes the foreground notification.
     */
    protected void resumeFromHost() {
        pausedByHost = false;
        updatePlaybackNotification();
    }

    /**
     * Marks playback as paused by the host and leaves the foreground state.
     */
    protected void pauseForHost() {
        pausedByHost = true;
        removeForeground();
    }

    /**
     * Marks playback as paused by the caller and leaves the foreground state.
     */
    protected void pauseForCaller() {
        pausedByCaller = true;
        removeForeground();
    }

    protected void stopService() {
        this.stopSelf();
    }

    protected void pauseExternally() {
        pauseMetronome();
    }

    /**
     * Null until the Link service first connects.
     */
    protected LinkServiceInterface getLinkService() {
        return this.linkService;
    }

    /**
     * Called once from onCreate, before receivers, preferences or Link binding are set up.
     */
    protected abstract MetronomeInterface createMetronome();

    /**
     * Measures the device's output latency and stores it for later starts.
     */
    protected abstract void runLatencyDetection();

    /**
     * Hands the Link session's handle to the engine (0 for none).
     */
    protected abstract void updateLinkManagerHandle(boolean sendHandleAlways);

}
