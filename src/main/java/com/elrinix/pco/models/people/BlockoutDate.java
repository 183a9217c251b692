/*
 * Data model for one dated occurrence of a blockout, holding its start and end strings, reason and
 * share flag, together with the person and the blockoutId it belongs to. It is filled through
 * setters or rebuilt from a Parcel, and writeToParcel and the Parcel constructor use the same
 * field order. Unlike the other models here, setParent stores nothing, so personId comes only from
 * setPersonId or a parcel.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class BlockoutDate extends BaseModel implements Parcelable {

    public static final String TYPE = "BlockoutDate";

    private String type;

    private int id;

    private int personId;

    private int blockoutId;

    private String endsAt;

    private String reason;

    private boolean share;

    private String startsAt;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getPersonId() {
        return personId;
    }

    public int getBlockoutId() {
        return blockoutId;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public String getReason() {
        return reason;
    }

    public boolean isShare() {
        return share;
    }

    public String getStartsAt() {
        return startsAt;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets both BaseModel's id and the local field, keeping getId consistent with BaseModel.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        // the parent is not stored on a blockout date
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setBlockoutId(int blockoutId) {
        this.blockoutId = blockoutId;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    /**
     * The id and blockoutId values are printed inside quotes, so an id of 5 shows as id='5'.
     */
    @Override
    public String toString() {
        return "BlockoutDate{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", personId=" + personId +
                ", blockoutId='" + blockoutId + '\'' +
                ", endsAt='" + endsAt + '\'' +
                ", reason='" + reason + '\'' +
                ", share=" + share +
                ", startsAt='" + startsAt + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is type, id, personId, blockoutId, endsAt, reason, share as one byte, then
        // startsAt; the Parcel constructor mirrors it exactly.
        dest.writeString(type);
        dest.writeInt(id);
        dest.writeInt(personId);
        dest.writeInt(blockoutId);
        dest.writeString(endsAt);
        dest.writeString(reason);
        dest.writeByte((byte) (share ? 1 : 0));
        dest.writeString(startsAt);
    }

    public BlockoutDate() {
    }

    private BlockoutDate(Parcel in) {
        this();
        type = in.readString();
        // Goes through setId so that BaseModel's id is restored as well as the local field.
        setId(in.readInt());
        personId = in.readInt();
        blockoutId = in.readInt();
        endsAt = in.readString();
        reason = in.readString();
        share = in.readByte() == 1;
        startsAt = in.readString();
    }

    /**
     * Creator Android uses to rebuild a BlockoutDate from a parcel and to make arrays of it.
     */
    public static final Parcelable.Creator<BlockoutDate> CREATOR = new Parcelable.Creator<BlockoutDate>() {
        public BlockoutDate createFromParcel(Parcel in) {
            return new BlockoutDate(in);
        }

        public BlockoutDate[] newArray(int size) {
            return new BlockoutDate[size];
        }
    };
}
