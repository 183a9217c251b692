/*
 * Data model for a single date excluded from a blockout, holding the owning blockoutId, the date
 * string and the created and updated timestamps. setParent takes the parent's id as blockoutId, so
 * attaching the exception to a parent links it to that record. writeToParcel and the private
 * Parcel constructor must keep the same order: type, id, blockoutId, createdAt, date, updatedAt.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class BlockoutException extends BaseModel implements Parcelable {

    public static final String TYPE = "BlockoutException";

    private String type;

    private int id;

    private int blockoutId;

    private String createdAt;

    /**
     * Stored as an unparsed string; nothing here checks its format.
     */
    private String date;

    private String updatedAt;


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

    public int getBlockoutId() {
        return blockoutId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDate() {
        return date;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Mirrors the id into BaseModel through super.setId and into the local field that getId reads.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * The parent's id becomes blockoutId, not a person id as in Blockout; a null parent throws
     * NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.blockoutId = parent.getId();
    }

    public void setBlockoutId(int blockoutId) {
        this.blockoutId = blockoutId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "BlockoutException{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", blockoutId=" + blockoutId +
                ", createdAt='" + createdAt + '\'' +
                ", date='" + date + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(id);
        dest.writeInt(blockoutId);
        dest.writeString(createdAt);
        dest.writeString(date);
        dest.writeString(updatedAt);
    }

    public BlockoutException() {
    }

    /**
     * Reads in the order writeToParcel used; the id goes through setId so BaseModel also receives
     * it.
     */
    private BlockoutException(Parcel in) {
        this();
        type = in.readString();
        setId(in.readInt());
        blockoutId = in.readInt();
        createdAt = in.readString();
        date = in.readString();
        updatedAt = in.readString();
    }

    /**
     * Creator that Android calls to rebuild instances from a parcel and to allocate arrays.
     */
    public static final Parcelable.Creator<BlockoutException> CREATOR = new Parcelable.Creator<BlockoutException>() {
        public BlockoutException createFromParcel(Parcel in) {
            return new BlockoutException(in);
        }

        public BlockoutException[] newArray(int size) {
            return new BlockoutException[size];
        }
    };
}
