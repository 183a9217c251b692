/*
 * Models a PraiseCharts purchase with a string id and filters a list of them down to the ones the
 * user picked. getSelectedPraiseChartsPurchases builds a fresh list of the entries whose selected
 * flag is set. The Parcel constructor and writeToParcel carry every field, including selected and
 * the raw products text, so a choice made before parceling is still there afterwards.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

/**
 * A PraiseCharts purchase that matches a song: the artist, CCLI number and the purchased products
 * (kept as the raw JSON text, sent back unchanged on import). selected marks the ones the user
 * chose to import.
 */
public class PraiseChartsPurchase extends BaseModel implements Parcelable {

    /**
     * The purchases whose selected flag is set, in list order; a null list gives an empty list.
     */
    public static ArrayList<PraiseChartsPurchase> getSelectedPraiseChartsPurchases(List<PraiseChartsPurchase> purchases) {
        // A new list on each call, so changing it leaves the input list alone. Example: [A
        // selected, null, B not selected, C selected] gives [A, C].
        ArrayList<PraiseChartsPurchase> selected = new ArrayList<>();
        if (purchases != null) {
            for (PraiseChartsPurchase purchase : purchases) {
                // Null entries are skipped rather than causing an exception.
                if (purchase != null && purchase.isSelected()) {
                    selected.add(purchase);
                }
            }
        }
        return selected;
    }

    private String type;
    private String artist;
    private String ccliNumber;
    private String products;
    /**
     * Not transient, so unlike the flags in Key it travels in the Parcel with the other fields.
     */
    private boolean selected;

    public PraiseChartsPurchase() {
    }

    /**
     * Reports the id as a string id; getId, toString and writeToParcel all read it through
     * getStringId.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public String getId() {
        return getStringId();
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
     * No parent is stored.
     */
    @Override
    public void setParent(Parent parent) {
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCcliNumber() {
        return ccliNumber;
    }

    public void setCcliNumber(String ccliNumber) {
        this.ccliNumber = ccliNumber;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Leaves out products and type, so the raw JSON product text is never printed.
        return "PraiseChartsPurchase{id='" + getStringId() + "', artist='" + artist
                + "', ccliNumber='" + ccliNumber + "', selected=" + selected + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: id, type, artist, ccliNumber,
        // products, then selected.
        dest.writeString(getStringId());
        dest.writeString(this.type);
        dest.writeString(this.artist);
        dest.writeString(this.ccliNumber);
        dest.writeString(this.products);
        // The flag goes as one byte, 1 or 0; the reader treats only 1 as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    private PraiseChartsPurchase(Parcel in) {
        // Restores the string id first, matching the first writeString in writeToParcel.
        setId(in.readString());
        this.type = in.readString();
        this.artist = in.readString();
        this.ccliNumber = in.readString();
        this.products = in.readString();
        this.selected = in.readByte() == 1;
    }

    public static final Parcelable.Creator<PraiseChartsPurchase> CREATOR = new Parcelable.Creator<PraiseChartsPurchase>() {
        @Override
        public PraiseChartsPurchase createFromParcel(Parcel source) {
            return new PraiseChartsPurchase(source);
        }

        @Override
        public PraiseChartsPurchase[] newArray(int size) {
            return new PraiseChartsPurchase[size];
        }
    };
}
