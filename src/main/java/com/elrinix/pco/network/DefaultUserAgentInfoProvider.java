/*
 * Builds a User-Agent from an optional client name, the Android release, the SDK level, the device
 * maker and model, and a fixed app name.
 */
package com.elrinix.pco.network;

import android.os.Build;

/**
 * User-Agent of the form
 * "OkHttpApiClient/1.0 (Android 14; SDK 34; Google Pixel 7) PlanningCenterServices-Android".
 */
public class DefaultUserAgentInfoProvider implements UserAgentInfoProvider {

    private static final String APP_NAME = "PlanningCenterServices-Android";

    @Override
    public String getUserAgent(String clientName) {
        StringBuilder sb = new StringBuilder();
        // A null or empty client name is dropped together with its trailing space, so the string
        // then starts at "(Android".
        if (clientName != null && clientName.length() > 0) {
            sb.append(clientName).append(' ');
        }
        sb.append("(Android ").append(Build.VERSION.RELEASE)
                .append("; SDK ").append(Build.VERSION.SDK_INT)
                .append("; ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(") ")
                .append(APP_NAME);
        return sb.toString();
    }
}
