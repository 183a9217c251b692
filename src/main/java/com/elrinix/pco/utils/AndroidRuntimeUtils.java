package com.elrinix.pco.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import java.util.Collections;
import java.util.List;

/**
 * Answers questions about the Android runtime the app runs on: platform level checks, installed
 * packages and system features, night mode, and the PendingIntent flags to use. The many names
 * for the same level check are the names the callers use.
 */
public final class AndroidRuntimeUtils {

    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    private AndroidRuntimeUtils() {
    }

    private static boolean isAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    // ---- platform levels ----

    public static boolean isHoneycombOrHigher() {
        return isAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isHoneycombOrLater() {
        return isHoneycombOrHigher();
    }

    public static boolean isHoneycombOrNewer() {
        return isHoneycombOrHigher();
    }

    public static boolean isIceCreamSandwichOrNewer() {
        return isAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean isJellyBeanOrNewer() {
        return isAtLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isKitKatOrHigher() {
        return isAtLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isLollipopOrHigher() {
        return isAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isLollipopOrLater() {
        return isLollipopOrHigher();
    }

    public static boolean isLollipopOrNewer() {
        return isLollipopOrHigher();
    }

    public static boolean isAtLeastLollipop() {
        return isLollipopOrHigher();
    }

    /**
     * True on Lollipop itself (API 21 and 22), whose status bar needs special handling.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isAtLeastOreo() {
        return isAtLeast(Build.VERSION_CODES.O);
    }

    public static boolean isAtLeastQ() {
        return isAtLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isAtLeastTiramisu() {
        return isAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    public static boolean isPreTiramisu() {
        return !isAtLeastTiramisu();
    }

    // ---- features tied to a platform level ----

    public static boolean supportsAnimatedVectorDrawables() {
        return isLollipopOrHigher();
    }

    public static boolean isAnimatedVectorSupported() {
        return supportsAnimatedVectorDrawables();
    }

    public static boolean supportsViewAnimations() {
        return isHoneycombOrHigher();
    }

    public static boolean isHardwareAccelerationSupported() {
        return isHoneycombOrHigher();
    }

    public static boolean useSmoothScrolling() {
        return isLollipopOrHigher();
    }

    /**
     * Before Honeycomb a ListView did not refresh the checked state of its visible children.
     */
    public static boolean shouldResetCheckableChildren() {
        return !isHoneycombOrHigher();
    }

    public static boolean isDownloadManagerSupported() {
        return isAtLeast(Build.VERSION_CODES.GINGERBREAD);
    }

    public static boolean isHttpsSupported() {
        return isAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean supportsSecureConnections() {
        return isHttpsSupported();
    }

    /**
     * TLS 1.1 and 1.2 are enabled by default from API 20.
     */
    public static boolean hasModernTlsSupport() {
        return isAtLeast(Build.VERSION_CODES.KITKAT_WATCH);
    }

    /**
     * HttpURLConnection.setFixedLengthStreamingMode(long) exists from API 19.
     */
    public static boolean supportsLongFixedLengthStreamingMode() {
        return isKitKatOrHigher();
    }

    public static boolean supportsHighPerfWifiLock() {
        return isAtLeast(Build.VERSION_CODES.HONEYCOMB_MR1);
    }

    /**
     * The in-app Live view needs the Chromium WebView (API 19).
     */
    public static boolean isSupportedRuntime() {
        return isKitKatOrHigher();
    }

    public static boolean isSupportedVersion() {
        return isSupportedRuntime();
    }

    public static boolean isPlanLiveSupported() {
        return isSupportedRuntime();
    }

    /**
     * Push messaging (Firebase) needs API 19.
     */
    public static boolean isRuntimeReady() {
        return isKitKatOrHigher();
    }

    public static boolean supportsAppShortcuts() {
        return isAtLeast(Build.VERSION_CODES.N_MR1);
    }

    public static boolean isShortcutsSupported() {
        return supportsAppShortcuts();
    }

    /**
     * "Follow system" night mode exists from Android 10.
     */
    public static boolean supportsDynamicNightMode() {
        return isAtLeastQ();
    }

    public static boolean supportsPhotoPicker() {
        return isAtLeastTiramisu();
    }

    /**
     * file:// URIs may not leave the app from Android 7 on.
     */
    public static boolean isFileProviderRequired() {
        return isAtLeast(Build.VERSION_CODES.N);
    }

    public static boolean usesScopedStorage() {
        return isAtLeastQ();
    }

    public static boolean isScopedStorageEnforced() {
        return isAtLeast(Build.VERSION_CODES.R);
    }

    public static boolean canGrantUriPermissionsWithFlags() {
        return isLollipopOrHigher();
    }

    public static boolean canGrantUriPermissionsWithClipData() {
        return isJellyBeanOrNewer();
    }

    /**
     * FLAG_IMMUTABLE from Android 6 (required from Android 12), else no extra flag.
     */
    public static int getPendingIntentFlags() {
        return isAtLeast(Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    public static int pendingIntentBaseFlags() {
        return getPendingIntentFlags();
    }

    // ---- device, packages and configuration ----

    /**
     * Amazon (Fire OS) devices ship without Google Play services.
     */
    public static boolean isNonGooglePlayDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean hasSystemFeature(Context context, String feature) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature(feature);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static List<ResolveInfo> queryIntentActivities(Context context, Intent intent) {
        if (context == null) {
            return Collections.emptyList();
        }
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !queryIntentActivities(context, intent).isEmpty();
    }

    /**
     * Opens the installed app with that package name, or its store page when it is not installed.
     */
    public static void openApp(String packageName, Activity activity) {
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL + packageName));
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            // nothing can open it
        }
    }

    public static boolean isNightMode(Context context) {
        if (context == null) {
            return false;
        }
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNightModeActive(Context context) {
        return isNightMode(context);
    }

    public static boolean isDarkMode(Context context) {
        return isNightMode(context);
    }

    /**
     * Loads a class by name with the class loader of the given class; null when it is not there.
     */
    public static Class loadClass(String className, Class<?> loaderOf) {
        try {
            return Class.forName(className, false, loaderOf.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
