/*
 * Supplies an OAuth token, its secret and the linked account's user id.
 */
package com.elrinix.pco.models;

public interface OAuthTokenProvider {

    int getLinkedAccountUserId();

    String getOAuthToken();

    String getOAuthTokenSecret();

}
