/*
 * Models an app entry as a BaseModel that can be parcelled and refreshed from another App. The id
 * lives in the base model and is read with getIntegerId, while type, name and url are local
 * fields. writeToParcel and the private Parcel constructor move the id, type, name and url in that
 * order. copyFrom overwrites only the three local fields.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

/**
 * One of the apps a person has access to: its name (e.g. "Services") and url.
 */
public class App extends BaseModel implements Parcelable, Copyable<App> {

    private String type;
    private String name;
    private String url;

    public int getId() {
        return getIntegerId();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Left empty, so any parent passed in is dropped and an App keeps no parent id.
     */
    @Override
    public void setParent(Parent parent) {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "App{id=" + getIntegerId() + ", name='" + name + "', url='" + url + "'}";
    }

    /**
     * Copies the attributes read from an included App; the id stays.
     */
    @Override
    public void copyFrom(App other) {
        // The references are copied as they are, so a null in other replaces the value held here.
        this.type = other.getType();
        this.name = other.getName();
        this.url = other.getUrl();
    }

    public App() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getIntegerId());
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.url);
    }

    /**
     * Reads in write order; the id goes back into the base model through setId before the strings
     * are read.
     */
    private App(Parcel in) {
        setId(in.readInt());
        this.type = in.readString();
        this.name = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
        @Override
        public App createFromParcel(Parcel source) {
            return new App(source);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };
}
