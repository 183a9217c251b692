/*
 * Builds the host names and URLs for the backend, switching most of them between production and
 * staging hosts through one static flag.
 */
package com.elrinix.pco.api;

public class ApiConstants {
    
    /**
     * Shared by all callers, so setStaging changes every later lookup in the process; it starts
     * false, which selects the production hosts.
     */
    private static boolean staging;

    public final static String getFilesUrl() {
        return "https://"+getUploadHost()+"/v2/files";
    }

    /**
     * The upload host, and so getFilesUrl, ignore the staging flag.
     */
    public static String getUploadHost() {
        return "upload.app.example";
    }

    public static String getApiHost() {
        if (staging) {
            return "api-staging.app.example";
        }
        return "api.app.example";
    }

    public static String getServicesHost() {
        if (staging) {
            return "services-staging.app.example";
        }
        return "services.app.example";
    }

    public static String getServicesWebHost() {
        if (staging) {
            return "services-staging.app.example";
        }
        return "services.app.example";
    }

    /**
     * Has no scheme prefix, unlike getPushUrl and getFilesUrl.
     */
    public static String getPlansUrl() {
        if (staging) {
            return "services-staging.app.example/plans/";
        }
        return "services.app.example/plans/";
    }

    public static String getPushUrl() {
        if (staging) {
            return "wss://push-staging.app.example/ws/";
        }
        return "wss://push.app.example/ws/";
    }

    public static boolean isStaging() {
        return staging;
    }

    public static void setStaging(boolean staging) {
        ApiConstants.staging = staging;
    }

}
