/*
 * Application class that starts the app's services at launch and hosts React Native. onCreate runs
 * the steps in order: platform services and logging, theme, API staging switch, image loaders,
 * leak detection, notification channels, home-screen widgets, analytics, and last of all
 * registration on the Otto event bus. After that, bus events bind or unbind the audio player
 * service and track metronome sync. A change to the staging preference switches the API
 * environment while the app runs. The object also supplies the WorkManager configuration and owns
 * the single initialization controller handed to the rest of the app.
 */
package com.elrinix.planningcenteronline.application;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.horcrux.svg.SvgPackage;
import com.elrinix.PlanningCenter.R;
import com.elrinix.metronome.link.events.SyncEnabledEvent;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.appwidgets.AppWidgetComponentFactory;
import com.elrinix.pco.appwidgets.AppWidgetRepository;
import com.elrinix.pco.appwidgets.NextUpRelatedAppWidgetInfo;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.appwidgets.AppWidgetConstants;
import com.elrinix.planningcenteronline.audioplayer.AlbumArtDownloader;
import com.elrinix.planningcenteronline.audioplayer.AlbumArtworkImageLoader;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.events.PlayAudioEvent;
import com.elrinix.planningcenteronline.audioplayer.events.StopAudioEvent;
import com.elrinix.planningcenteronline.chat.ChatHelperReactPackage;
import com.elrinix.planningcenteronline.plans.PlansHelperReactPackage;
import com.elrinix.planningcenteronline.settings.SettingsUtils;
import com.elrinix.planningcenteronline.songs.SongsHelperReactPackage;
import com.elrinix.planningcenteronline.views.reactnativecardview.RNCardViewPackage;
import com.facebook.react.shell.MainReactPackage;
import com.mkuczera.RNReactNativeHapticFeedbackPackage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.cameraroll.CameraRollPackage;
import com.reactnativecommunity.clipboard.ClipboardPackage;
import com.reactnativedocumentpicker.RNDocumentPickerPackage;
import com.reactnativequicksqlite.SequelPackage;
import com.rnfs.RNFSPackage;
import com.squareup.leakcanary.LeakCanary;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import java.util.Arrays;
import java.util.List;


public class PlanningCenterOnlineApplication extends MultiDexApplication implements SharedPreferences.OnSharedPreferenceChangeListener, ReactApplication, Configuration.Provider, AppInitializationControllerProvider {

    /**
     * Resolves to "PlanningCenterOnlineApplication.first_run_in_q" and is stored in the default
     * shared preferences.
     */
    private final static String firstRunKey = PlanningCenterOnlineApplication.class.getSimpleName() + "." + "first_run_in_q";

    /**
     * True from bindAudioService until the next unbindAudioService; it guards the unbind.
     */
    protected boolean audioServiceBound = false;

    /**
     * Both widget components come from the factory singleton when the object is built, before
     * onCreate runs.
     */
    private final NextUpRelatedAppWidgetInfo nextUpInfo = AppWidgetComponentFactory.getInstance().getNextUpRelatedInfo();
    private final AppWidgetRepository appWidgetRepository = AppWidgetComponentFactory.getInstance().getRepository();

    private final AppInitializationController initializationController;

    public PlanningCenterOnlineApplication() {
        // One controller lives for the whole process, so the next shouldInitialize caller sees a
        // skip requested from anywhere.
        initializationController = new AuthorizationAwareAppInitializationController();
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };


    private void clearFirstRunFlag() {
        // Written with apply, which updates the in-memory preferences at once, so a later
        // isFirstRun in this process already reads false.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(firstRunKey, false).apply();
    }

    private static void initImageLoaders(Context c) {
        // Create global configuration and initialize ImageLoader with this configuration
        int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
        LruMemoryCache memCache = new LruMemoryCache(memCacheSize);
        DisplayImageOptions defaultDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Main loader: three threads, LIFO so the most recently requested image loads first,
        // MD5-named disk files capped at 10 × 1024 × 1024 = 10,485,760 bytes, one cached size per
        // image in memory, and downloads through ThumbnailDownloader for signing.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
                .threadPriority(5)
                .threadPoolSize(3)
                .memoryCache(memCache)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(10 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new ThumbnailDownloader(c, OAuthHelperFactory.getInstance().getRequestSigner()))
                .defaultDisplayImageOptions(defaultDisplayOptions)
                .build();

        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().handleSlowNetwork(true);

        // Album art
        WeakMemoryCache albumArtworkMemCache = new WeakMemoryCache();
        // Album art keeps weakly referenced bitmaps, which the garbage collector may reclaim. By
        // default it is not written to disk, although disk cache settings are still given below.
        DisplayImageOptions albumArtworkDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        ImageLoaderConfiguration albumArtworkImageLoaderConfig = new ImageLoaderConfiguration.Builder(c)
                .threadPriority(5)
                .threadPoolSize(3)
                .memoryCache(albumArtworkMemCache)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(10 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new AlbumArtDownloader(c))
                .defaultDisplayImageOptions(albumArtworkDisplayOptions)
                .build();
        // A separate loader singleton keeps album-art caching and downloading apart from the
        // thumbnail loader.
        AlbumArtworkImageLoader.getInstance().init(albumArtworkImageLoaderConfig);
        AlbumArtworkImageLoader.getInstance().handleSlowNetwork(true);
    }

    private boolean isFirstRun() {
        // A missing entry reads as true, so a fresh install counts as a first run until
        // clearFirstRunFlag writes false.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(firstRunKey, true);
    }

    private void initSettings() {
        String initialCurrentTheme = SettingsUtils.getThemeMode(this);
        // Runs only on Android 10 (Q) or later and only once. The stored theme is replaced with
        // the default mode and saved. On older versions isFirstRun is never even called.
        if (AndroidRuntimeUtils.isAtLeastQ() && isFirstRun()) {
            clearFirstRunFlag();
            initialCurrentTheme = SettingsUtils.getDefaultThemeMode(this);
            SettingsUtils.setThemeMode(this, initialCurrentTheme);
        }
        // Night mode is applied on every launch, from whichever theme was chosen above.
        SettingsUtils.applyNightMode(this, initialCurrentTheme);

    }

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // A new list of package instances is built on each call; ApiHelperReactPackage here
            // makes the ApiHelper module reachable from JavaScript.
            return Arrays.asList(
                    new MainReactPackage(),
                    new ApiHelperReactPackage(),
                    new AnalyticsHelperReactPackage(),
                    new SongsHelperReactPackage(),
                    new ChatHelperReactPackage(),
                    new SvgPackage(),
                    new RNCardViewPackage(),
                    new SafeAreaContextPackage(),
                    new RNScreensPackage() ,
                    new PlansHelperReactPackage(),
                    new AsyncStoragePackage(),
                    new ReanimatedPackage(),
                    new zg.a_2(),
                    new RNFSPackage(),
                    new ug.e_2(),
                    new PickerPackage(),
                    new RNReactNativeHapticFeedbackPackage(),
                    new w3.a_2(),
                    new ClipboardPackage(),
                    new CameraRollPackage(),
                    new RNDocumentPickerPackage(),
                    new SequelPackage()
            );
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // Returning false turns off React Native developer support, so the bundled JavaScript
            // is used rather than a development server.
            return false;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }


    @Override
    public Configuration getWorkManagerConfiguration() {
        // Only the minimum logging level differs from the builder's defaults.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(5)
                .build();
    }

    @Override
    public AppInitializationController getAppInitializationController() {
        return initializationController;
    }


    protected void unbindAudioService() {
        // A stop event with no prior play does not try to unbind a connection that was never made.
        if (audioServiceBound) {
            AudioPlayerUtils.unbindPlayerService(this, audioServiceConnection);
            audioServiceBound = false;
        }
    }

    protected void bindAudioService() {
        AudioPlayerUtils.bindPlayerService(this, audioServiceConnection);
        // The flag is set when the bind is requested, not when onServiceConnected fires.
        audioServiceBound = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first, so remote configuration, logging and the shared module are ready before the
        // rest of start-up.
        ApplicationUtils.initialize(this);
        initSettings();
        // The listener is the application itself, which lives as long as the process, so the weak
        // reference SharedPreferences keeps to it is not lost.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Reads the stored staging setting once; later changes arrive through
        // onSharedPreferenceChanged.
        ApiConstants.setStaging(SettingsUtils.isStagingEnabled(this));

        // The loaders must be initialised before any other code uses them. The application context
        // is passed so that no activity is held.
        initImageLoaders(getApplicationContext());

        LeakCanary.install(this);

        // Notification channels exist only on API 26 and later, so the channel helpers are called
        // only inside this check.
        if (AndroidRuntimeUtils.isAtLeastOreo()) {

            // Migrating default notification channel to version 2
            ApplicationUtils.deleteNotificationChannel(this, getString(R.string.default_notification_channel_id));

            // A new id is needed because Android ignores a changed importance on an existing
            // channel; the v2 channel gets IMPORTANCE_HIGH.
            ApplicationUtils.createNotificationChannel(this, getString(R.string.default_notification_channel_id_v2), "General", NotificationManager.IMPORTANCE_HIGH, "General notifications");
            // The media player, file upload and metronome channels use IMPORTANCE_LOW, which shows
            // notifications without sound.
            ApplicationUtils.createNotificationChannel(this, "media_player_notification_channel_id", "Media Player", NotificationManager.IMPORTANCE_LOW, "Media player notifications");

            // Delete old notification channels
            ApplicationUtils.deleteNotificationChannel(this, "scheduling_notification_channel_id");
            ApplicationUtils.deleteNotificationChannel(this, "plan_live_chat_notification_channel_id");
            ApplicationUtils.deleteNotificationChannel(this, "messages_notification_channel_id");

            ApplicationUtils.createNotificationChannel(this, "file_upload_notification_channel_id", "File Upload", NotificationManager.IMPORTANCE_LOW, "File upload notifications");
            ApplicationUtils.createNotificationChannel(this, "metronome_notification_channel_id", "Metronome", NotificationManager.IMPORTANCE_LOW, "Metronome notifications");
        }

        nextUpInfo.registerWidgetProviders(this, AppWidgetConstants.plannerWidgetProviders);

        // The launch refresh is marked as not user-initiated before it starts.
        appWidgetRepository.setUserInitiated(false, this);
        appWidgetRepository.refreshNextUpData(this);

        AnalyticsManager.getInstance().setup(this);

        // Bus registration is the final step, so events reach the subscribers below only after all
        // set-up has finished.
        BusProvider.getBus().register(this);
    }

    /**
     * A stop event unbinds the player service, and a play event binds it.
     */
    @com.squareup.otto.Subscribe
    public void onEjectAudio(StopAudioEvent stopAudioEvent) {
        unbindAudioService();
    }

    @com.squareup.otto.Subscribe
    public void onMetronomeSyncEnabled(SyncEnabledEvent syncEnabledEvent) { trackMetronomeSync(); }

    protected void trackMetronomeSync() {
        AnalyticsManager.getInstance().trackEventWithAttributes(this, "Metronome Sync Enabled");
    }

    @com.squareup.otto.Subscribe
    public void onPlayAudio(PlayAudioEvent playAudioEvent) {
        bindAudioService();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the staging key is acted on; a removed value reads as false and turns staging off.
        if (key.equals(getResources().getString(R.string.is_staging_key)))  {
            ApiConstants.setStaging(sharedPreferences.getBoolean(key, false));
        }
    }
}
