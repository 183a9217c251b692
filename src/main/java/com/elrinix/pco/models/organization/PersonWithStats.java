/*
 * Plain data holder for a person's name, id, status and photo thumbnail. It is filled from JSON
 * through Gson's SerializedName keys and passed between Android components as a Parcel, with
 * writeToParcel and the private constructor handling the four fields in one shared order.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PersonWithStats implements Parcelable {

    /**
     * Gson maps the JSON key person_name onto this field, so renaming the field does not change
     * the wire format; the same holds for the other annotated fields.
     */
    @SerializedName("person_name")
    private String personName;

    @SerializedName("person_id")
    private int personId;

    @SerializedName("status")
    private String status;

    @SerializedName("person_photo_thumbnail")
    private String personPhotoThumbnail;

    public PersonWithStats() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order name, id, status, thumbnail must stay in step with the reads in the
        // Parcel constructor.
        out.writeString(personName);
        out.writeInt(personId);
        out.writeString(status);
        out.writeString(personPhotoThumbnail);
    }

    private PersonWithStats(Parcel in) {
        this();
        personName = in.readString();
        personId = in.readInt();
        status = in.readString();
        personPhotoThumbnail = in.readString();
    }

    /**
     * Android needs this static CREATOR field to unparcel instances and arrays.
     */
    public static final Creator<PersonWithStats> CREATOR = new Creator<PersonWithStats>() {
        public PersonWithStats createFromParcel(Parcel in) {
            return new PersonWithStats(in);
        }

        public PersonWithStats[] newArray(int size) {
            return new PersonWithStats[size];
        }
    };

    public String getPersonName() {
        return personName;
    }

    public int getPersonId() {
        return personId;
    }

    public String getStatus() {
        return status;
    }

    public String getPersonPhotoThumbnail() {
        return personPhotoThumbnail;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPersonPhotoThumbnail(String personPhotoThumbnail) {
        this.personPhotoThumbnail = personPhotoThumbnail;
    }

    @Override
    public String toString() {
        return "PersonWithStats [personName=" + personName + ", personId=" + personId + ", status="
                + status + ", personPhotoThumbnail=" + personPhotoThumbnail + "]";
    }


}
