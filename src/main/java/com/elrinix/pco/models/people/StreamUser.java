/*
 * Holds a stream user's string id, type, API key, token and unread count. It can be passed between
 * Android components as a Parcelable. isActiveStreamUser treats a user as active only when its
 * token is present. writeToParcel and the private parcel constructor write and read five values in
 * one fixed order.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class StreamUser extends BaseModel implements Parcelable {

    private String id;
    private String type;
    private String apiKey;
    private String token;
    private int unreadCount;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True only for a non-null user whose token is non-null and non-empty. A token of "" gives
     * false. The API key and the unread count are not checked.
     */
    public static boolean isActiveStreamUser(StreamUser streamUser)
    {
        return (streamUser != null) && (streamUser.getToken() != null && !streamUser.getToken().isEmpty());
    }

    public StreamUser() {

    }

    public String getApiKey() {
        return apiKey;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void setId(String id) {
        // The base class receives the id first; then this class's field is set, and that field is
        // what getId returns.
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        // no op
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public String toString() {
        return "StreamUser{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", apiKey='" + apiKey + '\'' +
                ", token='" + token + '\'' +
                ", unreadCount=" + unreadCount +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is id, type, API key, token, then unread count. The private parcel
        // constructor must read the values in this same order.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(apiKey);
        dest.writeString(token);
        dest.writeInt(unreadCount);
    }

    public static final Creator<StreamUser> CREATOR = new Creator<StreamUser>() {

        @Override
        public StreamUser createFromParcel(Parcel source) {
            return new StreamUser(source);
        }

        @Override
        public StreamUser[] newArray(int size) {
            return new StreamUser[size];
        }
    };

    private StreamUser(Parcel source) {
        this();
        // Goes through setId so the base class also receives the id. The other fields are assigned
        // directly.
        setId(source.readString());
        this.type = source.readString();
        this.apiKey = source.readString();
        this.token = source.readString();
        this.unreadCount = source.readInt();
    }

}
