/*
 * Fills an AccessToken from the attributes of a token response, mapping each known key to its
 * setter and skipping any other key. Container and item handling come from BaseApiStreamParser,
 * using the two classes passed in the constructor.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.AccessToken;
import com.elrinix.pco.models.organization.AccessTokens;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class AccessTokenApiStreamParser extends BaseApiStreamParser<AccessToken, AccessTokens> {

    public AccessTokenApiStreamParser() {
        super(AccessToken.class, AccessTokens.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader in, AccessToken accessToken) throws IOException {
        if (name.equals("access_token")) {
            accessToken.setAccessToken(readString(in));
        } else if (name.equals("created_at")) {
            accessToken.setCreatedAt(readString(in));
        } else if (name.equals("expires_in")) {
            // Read as an int, so a null or non-integer expires_in leaves 0.
            accessToken.setExpiresIn(readInt(in));
        } else if (name.equals("refresh_token")) {
            accessToken.setRefreshToken(readString(in));
        } else if (name.equals("scope")) {
            accessToken.setScope(readString(in));
        } else if (name.equals("token_type")) {
            accessToken.setTokenType(readString(in));
        } else {
            skipValue(in, name);
        }
    }


}
