/*
 * Carries a sent email's id and the id of its person, and can be passed between Android components
 * as a Parcelable. writeToParcel and the private parcel constructor read and write the same two
 * ints in the same order.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

public class SentEmail implements Parcelable {

    private int id;
    private int personId;

    @Override
    public int describeContents() {
        return 0;
    }

    public SentEmail() {

    }

    public int getId() {
        return id;
    }

    public int getPersonId() {
        return personId;
    }

    public void setId(int id) { this.id = id; }

    public void setPersonId(int personId) { this.personId = personId; }

    @Override
    public String toString() {
        return "SentEmail{" +
                "id=" + id +
                ", personId=" + personId +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, id then personId, must match the reads in the private parcel constructor
        // below.
        dest.writeInt(id);
        dest.writeInt(personId);
    }

    public static final Creator<SentEmail> CREATOR = new Creator<SentEmail>() {

        @Override
        public SentEmail createFromParcel(Parcel source) {
            return new SentEmail(source);
        }

        @Override
        public SentEmail[] newArray(int size) {
            return new SentEmail[size];
        }
    };

    /**
     * Used only by CREATOR. It reads the fields back in the order that writeToParcel wrote them.
     */
    private SentEmail(Parcel source) {
        this();
        id = source.readInt();
        personId = source.readInt();
    }
}
