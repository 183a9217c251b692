// Stand-in for Firebase Remote Config's FirebaseRemoteConfigException (firebase-config is not
// served here).
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseException;

/**
 * Unlike Firebase's class, no constructor here takes a cause Throwable.
 */
public class FirebaseRemoteConfigException extends FirebaseException {

    public enum Code {
        UNKNOWN,
        CONFIG_UPDATE_STREAM_ERROR,
        CONFIG_UPDATE_MESSAGE_INVALID,
        CONFIG_UPDATE_NOT_FETCHED,
        CONFIG_UPDATE_UNAVAILABLE
    }

    private final Code code;

    public FirebaseRemoteConfigException(String detailMessage) {
        this(detailMessage, Code.UNKNOWN);
    }

    public FirebaseRemoteConfigException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
