package com.elrinix.pco.authorization.oauth20;

/**
 * Posted on the main thread when the server refused to refresh the access token, so the user has
 * to sign in again.
 */
public class ApiAccessTokenRefreshFailedEvent {
}
