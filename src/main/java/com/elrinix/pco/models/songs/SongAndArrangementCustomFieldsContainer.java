/*
 * Pairs two lists of CustomField definitions, one for songs and one for arrangements, and parcels
 * them together. Both lists start empty and the Parcel constructor fills them in place.
 * writeToParcel writes the song list before the arrangement list, the same order the constructor
 * reads them.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.properties.CustomField;

import java.util.ArrayList;
import java.util.List;

public class SongAndArrangementCustomFieldsContainer implements Parcelable{

    public static final Creator<SongAndArrangementCustomFieldsContainer> CREATOR = new Creator<SongAndArrangementCustomFieldsContainer>() {
        @Override
        public SongAndArrangementCustomFieldsContainer createFromParcel(Parcel source) {
            return new SongAndArrangementCustomFieldsContainer(source);
        }

        @Override
        public SongAndArrangementCustomFieldsContainer[] newArray(int size) {
            return new SongAndArrangementCustomFieldsContainer[size];
        }
    };

    /**
     * Both lists start empty so readTypedList has a target, and the getters return an empty list
     * rather than null until a setter replaces them.
     */
    private List<CustomField> songCustomFields = new ArrayList<>();
    private List<CustomField> arrangementCustomFields = new ArrayList<>();

    public SongAndArrangementCustomFieldsContainer() {

    }

    /**
     * Song fields are read before arrangement fields; swapping the order on one side alone would
     * put each list's entries into the other list.
     */
    private SongAndArrangementCustomFieldsContainer(Parcel in) {
        this();
        in.readTypedList(songCustomFields, CustomField.CREATOR);
        in.readTypedList(arrangementCustomFields, CustomField.CREATOR);
    }

    public List<CustomField> getSongCustomFields() {
        return songCustomFields;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list are seen here.
     */
    public void setSongCustomFields(List<CustomField> songCustomFields) {
        this.songCustomFields = songCustomFields;
    }

    public List<CustomField> getArrangementCustomFields() {
        return arrangementCustomFields;
    }

    public void setArrangementCustomFields(List<CustomField> arrangementCustomFields) {
        this.arrangementCustomFields = arrangementCustomFields;
    }

    @Override
    public String toString() {
        return "SongAndArrangementCustomFieldsContainer{" +
                "songCustomFields=" + songCustomFields +
                ", arrangementCustomFields=" + arrangementCustomFields +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must keep the same order as the Parcel constructor, song fields first; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(songCustomFields);
        dest.writeTypedList(arrangementCustomFields);
    }
}
