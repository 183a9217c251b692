package com.elrinix.pco.authorization;

import android.content.Context;

import org.scribe.model.Token;

/**
 * Keeps the signed-in user's access token.
 */
public interface AccessTokenController {

    void clearToken(Context context);

    void saveToken(Context context, Token token);

    /**
     * The stored token, or null when none is stored.
     */
    Token loadToken(Context context);

    boolean hasToken(Context context);
}
