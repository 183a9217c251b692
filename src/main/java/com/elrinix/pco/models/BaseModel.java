package com.elrinix.pco.models;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class that holds fields common to data models
 */
public abstract class BaseModel implements JsonApiDotOrgAware {

    private int integerId;
    private String stringId;

    // link will be assigned individually to links as they are fetched
    // they should not be serialized either via Parcelable or GSON
    // they should be recreated whenever links are fetched for
    // a particular model
    private transient Map<String, String> links = new HashMap<>();

    public int getIntegerId() {
        return integerId;
    }

    @Override
    public Map<String, String> getLinks() {
        return links;
    }

    public String getStringId() {
        return stringId;
    }

    @Override
    public boolean isIdAString() {
        return false;
    }

    /**
     * Serializes whichever id isIdAString selects; with the default false, an unset id yields "0".
     */
    @Override
    public String getToJsonId() {
        return isIdAString() ? getStringId() : Integer.toString(getIntegerId());
    }

    @Override
    public void setId(String id) {
        stringId = id;
    }

    @Override
    public void setId(int id) {
        integerId = id;
    }

    /**
     * Compares only the id kind this object selects. Anything that is not a BaseModel, null
     * included, never matches; two unset ids match, as both null strings or both 0.
     */
    @Override
    public boolean idMatches(JsonApiDotOrgAware item) {
        if ( item instanceof BaseModel ) {
            if ( isIdAString()) {
                return TextUtils.equals(stringId, ((BaseModel) item).getStringId());
            } else {
                return integerId == ((BaseModel) item).getIntegerId();
            }
        }
        return false;
    }
}
