/*
 * Describes a series with a title, timestamps, artwork file details and artwork strings for
 * dashboard, mobile and plan, and moves it through Android parcels and in-place copies. The id
 * lives both here and in BaseModel: setId writes both, and the Parcel constructor and copyFrom go
 * through setId so the two stay equal. Parent links are ignored. writeToParcel and the Parcel
 * constructor handle the same eleven fields in the same order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class Series extends BaseModel implements Parcelable, Copyable<Series> {

    private int id;

    private String type;

    private String artworkContentType;

    private String artworkFileName;

    private int artworkFileSize;

    private String artworkForDashboard;

    private String artworkForMobile;

    private String artworkForPlan;

    private String createdAt;

    private String title;

    private String updatedAt;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getArtworkContentType() {
        return artworkContentType;
    }

    public String getArtworkFileName() {
        return artworkFileName;
    }

    public int getArtworkFileSize() {
        return artworkFileSize;
    }

    public String getArtworkForDashboard() {
        return artworkForDashboard;
    }

    public String getArtworkForMobile() {
        return artworkForMobile;
    }

    public String getArtworkForPlan() {
        return artworkForPlan;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setArtworkContentType(String artworkContentType) {
        this.artworkContentType = artworkContentType;
    }

    public void setArtworkFileName(String artworkFileName) {
        this.artworkFileName = artworkFileName;
    }

    public void setArtworkFileSize(int artworkFileSize) {
        this.artworkFileSize = artworkFileSize;
    }

    public void setArtworkForDashboard(String artworkForDashboard) {
        this.artworkForDashboard = artworkForDashboard;
    }

    public void setArtworkForMobile(String artworkForMobile) {
        this.artworkForMobile = artworkForMobile;
    }

    public void setArtworkForPlan(String artworkForPlan) {
        this.artworkForPlan = artworkForPlan;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        // no-op
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "Series{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", artworkContentType='" + artworkContentType + '\'' +
                ", artworkFileName='" + artworkFileName + '\'' +
                ", artworkFileSize=" + artworkFileSize +
                ", artworkForDashboard='" + artworkForDashboard + '\'' +
                ", artworkForMobile='" + artworkForMobile + '\'' +
                ", artworkForPlan='" + artworkForPlan + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", title='" + title + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(artworkContentType);
        dest.writeString(artworkFileName);
        dest.writeInt(artworkFileSize);
        dest.writeString(artworkForDashboard);
        dest.writeString(artworkForMobile);
        dest.writeString(artworkForPlan);
        dest.writeString(createdAt);
        dest.writeString(title);
        dest.writeString(updatedAt);
    }

    @Override
    public void copyFrom(Series model) {
        setId(model.getId());
        type = model.getType();
        artworkContentType = model.getArtworkContentType();
        artworkFileName = model.getArtworkFileName();
        artworkFileSize = model.getArtworkFileSize();
        artworkForDashboard = model.getArtworkForDashboard();
        artworkForMobile = model.getArtworkForMobile();
        artworkForPlan = model.getArtworkForPlan();
        createdAt = model.getCreatedAt();
        title = model.getTitle();
        updatedAt = model.getUpdatedAt();
    }

    public Series() { /* no op */ }

    /**
     * Rebuilds a Series by reading in writeToParcel's order; setId is used instead of a direct
     * assignment so BaseModel's id is set as well.
     */
    private Series(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        artworkContentType = in.readString();
        artworkFileName = in.readString();
        artworkFileSize = in.readInt();
        artworkForDashboard = in.readString();
        artworkForMobile = in.readString();
        artworkForPlan = in.readString();
        createdAt = in.readString();
        title = in.readString();
        updatedAt = in.readString();
    }

    /**
     * Lets Android recreate Series objects, and arrays of them, from parcels through the private
     * constructor.
     */
    public static final Parcelable.Creator<Series> CREATOR
            = new Parcelable.Creator<Series>() {
        public Series createFromParcel(Parcel in) {
            return new Series(in);
        }

        public Series[] newArray(int size) {
            return new Series[size];
        }
    };

}
