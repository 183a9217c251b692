/*
 * Holds an alternate musical key as two strings, a name and a key, and carries it between Android
 * components through a Parcel. New instances come from the factories, which either use the default
 * key or take both values. copyFrom overwrites both fields from another instance, and
 * isContentEqual compares them with null-aware string equality.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AlternateKey implements Parcelable {

    public static final String CAPO_KEY_TITLE_PREFIX = "Capo ";

    private static final String DEFAULT_ALTERNATE_KEY_KEY = "Ab";

    /**
     * Sets only the key, to "Ab", so the name stays null until setName is called.
     */
    public static AlternateKey createNewAlternateKey() {
        AlternateKey newAlternateKey = new AlternateKey();
        newAlternateKey.setKey(DEFAULT_ALTERNATE_KEY_KEY);
        return newAlternateKey;
    }

    public static AlternateKey createNewAlternateKey(String key, String name) {
        AlternateKey newAlternateKey = new AlternateKey();
        newAlternateKey.setKey(key);
        newAlternateKey.setName(name);
        return newAlternateKey;
    }

    /**
     * Copies both string references from other; a null other throws NullPointerException on the
     * first getter call.
     */
    public void copyFrom(AlternateKey other) {
        this.name = other.getName();
        this.key = other.getKey();
    }

    private String name;

    private String key;

    public AlternateKey() {

    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so two instances that both lack a name compare
     * equal when their keys match.
     */
    public boolean isContentEqual(AlternateKey other) {
        return TextUtils.equals(this.name, other.getName()) &&
                TextUtils.equals(this.key, other.getKey());
    }

    @Override
    public String toString() {
        return "AlternateKey{" +
                "name='" + name + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.key);
    }

    /**
     * Reads name first and then key, the order writeToParcel writes them; changing one order
     * without the other swaps the two fields.
     */
    private AlternateKey(Parcel in) {
        this();
        this.name = in.readString();
        this.key = in.readString();
    }

    public static final Parcelable.Creator<AlternateKey> CREATOR = new Parcelable.Creator<AlternateKey>() {
        public AlternateKey createFromParcel(Parcel source) {
            return new AlternateKey(source);
        }

        public AlternateKey[] newArray(int size) {
            return new AlternateKey[size];
        }
    };
}
