/*
 * Model for an OAuth-style token record whose id is a string, signalled to BaseModel through
 * isIdAString and the setId(String) override. Besides the usual getters and setters it can rebuild
 * a JSON object from its token fields via generateRawTokenJson, and it can be written to and
 * restored from an Android Parcel. setParent ignores its argument, so a token keeps no link to a
 * parent. The Parcel form is seven strings and one int, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken extends BaseModel implements Parcelable {

    private String id;
    private String type;
    private String accessToken;
    private String createdAt;
    private int expiresIn;
    private String refreshToken;
    private String scope;
    private String tokenType;

    public AccessToken() {

    }

    /**
     * Uses snake_case keys and leaves out id and type. With org.json, put with a null value
     * removes the key, so any null string field is simply absent from the output rather than
     * written as null. expiresIn is always present as a number, 0 if never set.
     */
    public String generateRawTokenJson() throws JSONException {
        JSONObject tempTokenData = new JSONObject();
        tempTokenData.put("access_token", accessToken);
        tempTokenData.put("token_type", tokenType);
        tempTokenData.put("expires_in", expiresIn);
        tempTokenData.put("refresh_token", refreshToken);
        tempTokenData.put("scope", scope);
        tempTokenData.put("created_at", createdAt);
        return tempTokenData.toString();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getId() {
        return id;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Always true, matching the String id field and the setId(String) override below.
     */
    @Override
    public boolean isIdAString()  {
        return true;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    @Override
    public void setId(String id) {
        // Forwards the string id to BaseModel as well as storing it locally, keeping both copies
        // in step.
        super.setId(id);
        this.id = id;
    }

    /**
     * Has an empty body, so the token records nothing about its parent.
     */
    public void setParent(Parent parent) {

    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String toString() {
        return "AccessToken{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", expiresIn=" + expiresIn +
                ", refreshToken='" + refreshToken + '\'' +
                ", scope='" + scope + '\'' +
                ", tokenType='" + tokenType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order is id, type, accessToken, createdAt, expiresIn as int, then refreshToken, scope
        // and tokenType; the Parcel constructor reads in this same sequence.
        out.writeString(id);
        out.writeString(type);
        out.writeString(accessToken);
        out.writeString(createdAt);
        out.writeInt(expiresIn);
        out.writeString(refreshToken);
        out.writeString(scope);
        out.writeString(tokenType);
    }

    public static final Parcelable.Creator<AccessToken> CREATOR
            = new Parcelable.Creator<AccessToken>() {
        public AccessToken createFromParcel(Parcel in) {
            return new AccessToken(in);
        }

        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };

    private AccessToken(Parcel in) {
        this();
        // Goes through setId so BaseModel also receives the string id; the other fields are
        // assigned directly in write order.
        setId(in.readString());
        type = in.readString();
        accessToken = in.readString();
        createdAt = in.readString();
        expiresIn = in.readInt();
        refreshToken = in.readString();
        scope = in.readString();
        tokenType = in.readString();
    }
}
