package com.elrinix.planningcenteronline.activities;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * React Native here without what only a device build has: the JavaScript bundle and the native
 * libraries (the JS engine, the bridge's native maps). Tests of the app's React Native Java side
 * run with {@code @Config(shadows = {ReactNativeOffDevice.NoJsEngine.class,
 * ReactNativeOffDevice.NoJsExecutor.class, ReactNativeOffDevice.JavaOnlyArguments.class}, instrumentedPackages = "com.facebook.react")}:
 * the host starts no JavaScript context, and the maps a module answers with are the bridge's
 * Java-only maps.
 */
public final class ReactNativeOffDevice {

    private ReactNativeOffDevice() {
    }

    @Implements(value = ReactInstanceManager.class, isInAndroidSdk = false)
    public static class NoJsEngine {
        @Implementation
        protected void createReactContextInBackground() {
        }
    }

    /** No JS engine library to load: the host is built without an executor (as React Native does when none loads). */
    @Implements(value = ReactInstanceManagerBuilder.class, isInAndroidSdk = false)
    public static class NoJsExecutor {
        @Implementation
        protected JavaScriptExecutorFactory getDefaultJSExecutorFactory(String appName, String deviceName, Context context) {
            return null;
        }
    }

    @Implements(value = Arguments.class, isInAndroidSdk = false)
    public static class JavaOnlyArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }

    /** SoLoader reads the app's native library folder, which every installed app has. */
    public static void installNativeLibraryFolder(Context context) {
        File dir = new File(context.getCacheDir(), "lib");
        dir.mkdirs();
        context.getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
    }

    /** The promise the bridge hands a @ReactMethod; it records the one answer it gets. */
    public static class RecordingPromise implements Promise {
        public Object resolved;
        public String rejectCode;
        public String rejectMessage;
        public Throwable rejectError;
        public int answers;

        public boolean isResolved() {
            return answers == 1 && rejectCode == null && rejectError == null && rejectMessage == null;
        }

        public boolean isRejected() {
            return answers == 1 && !isResolved();
        }

        @Override public void resolve(Object value) { answers++; resolved = value; }
        @Override public void reject(String code, String message) { reject(code, message, null, null); }
        @Override public void reject(String code, Throwable throwable) { reject(code, null, throwable, null); }
        @Override public void reject(String code, String message, Throwable throwable) { reject(code, message, throwable, null); }
        @Override public void reject(Throwable throwable) { reject(null, null, throwable, null); }
        @Override public void reject(Throwable throwable, WritableMap userInfo) { reject(null, null, throwable, userInfo); }
        @Override public void reject(String code, WritableMap userInfo) { reject(code, null, null, userInfo); }
        @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { reject(code, null, throwable, userInfo); }
        @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message, null, userInfo); }
        @SuppressWarnings("deprecation") @Override public void reject(String message) { reject(null, message, null, null); }

        @Override
        public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            answers++;
            rejectCode = code == null ? "" : code;
            rejectMessage = message;
            rejectError = throwable;
        }
    }
}
