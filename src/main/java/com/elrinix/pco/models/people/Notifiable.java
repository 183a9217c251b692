/*
 * Models a notifiable item with an app id, a title and its list of notification preferences, and
 * makes it Parcelable so it can travel in a Parcel. writeToParcel and the private Parcel
 * constructor form a pair: fields are written and read back in the same fixed order. The
 * preferences in that list are handled by NotifiablePreference's own CREATOR.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class Notifiable extends BaseModel implements Parcelable {

    private String id;
    private String type;
    private String notificationsAppId;
    private String title;
    /**
     * Starts empty; a null list passed to the setter survives parcelling as null, because
     * writeTypedList writes a -1 length and createTypedArrayList then returns null.
     */
    private List<NotifiablePreference> notifiablePreferences = new ArrayList<>();

    public Notifiable() {}

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public List<NotifiablePreference> getNotifiablePreferences() {
        return notifiablePreferences;
    }

    public String getNotificationsAppId() {
        return notificationsAppId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setNotifiablePreferences(List<NotifiablePreference> notifiablePreferences) {
        this.notifiablePreferences = notifiablePreferences;
    }

    public void setNotificationsAppId(String notificationsAppId) {
        this.notificationsAppId = notificationsAppId;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Notifiable{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", notificationsAppId='" + notificationsAppId + '\'' +
                ", title='" + title + '\'' +
                ", notifiablePreferences=" + notifiablePreferences +
                '}';
    }

    /**
     * Order is id, type, notificationsAppId, title, preferences; it must match the read order in
     * the private constructor, since a Parcel stores values without names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(notificationsAppId);
        dest.writeString(title);
        dest.writeTypedList(notifiablePreferences);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Notifiable> CREATOR
            = new Parcelable.Creator<Notifiable>() {
        public Notifiable createFromParcel(Parcel in) {
            return new Notifiable(in);
        }

        public Notifiable[] newArray(int size) {
            return new Notifiable[size];
        }
    };

    /**
     * Reads in exactly the write order; the preference list comes back as a new ArrayList built
     * through NotifiablePreference.CREATOR.
     */
    private Notifiable(Parcel in) {
        this();
        id = in.readString();
        type = in.readString();
        notificationsAppId = in.readString();
        title = in.readString();
        notifiablePreferences = in.createTypedArrayList(NotifiablePreference.CREATOR);
    }
}
