/*
 * Holds one postal address of a person as a Gson-mapped model that can also be passed between
 * Android components as a Parcel, copied field by field, and compared by content. Each field maps
 * to the JSON key named in its annotation. The id is kept both here and in BaseModel, because
 * setId writes both. writeToParcel and the private Parcel constructor must handle the same fields
 * in the same order.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.ComparableModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class Address extends BaseModel implements Parcelable, Copyable<Address>, ComparableModel<Address>, PrimaryAware {

    /**
     * Type-name constant for other code; the instance type field has no initializer and is never
     * set from it here.
     */
    public static final String TYPE = "Address";

    @SerializedName("id")
    private int id;

    @SerializedName("type")
    private String type;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("street")
    private String street;

    @SerializedName("zip")
    private String zip;

    @SerializedName("location")
    private String location;

    /**
     * Set through PrimaryAware; isContentEqual counts it, so toggling primary alone makes two
     * otherwise equal addresses differ.
     */
    @SerializedName("primary")
    private boolean primary;

    /**
     * Starts a blank address with location "Home"; every other field keeps its default, so isEmpty
     * still returns true for it.
     */
    public static Address createNewAddress() {
        Address address = new Address();
        address.setLocation("Home");
        return address;
    }

    public String getCity() {
        return city;
    }

    @Override
    public int getCompareId() {
        // Compare id and item id are both the plain id, so two addresses left at the default 0
        // report the same identity.
        return id;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getItemId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getZip() {
        return zip;
    }

    public boolean isEmpty() {
        // Only the four address-line fields count; location, type and primary are ignored, and
        // TextUtils.isEmpty treats null and "" alike, so an address holding only location "Work"
        // is empty.
        return TextUtils.isEmpty(city)
                && TextUtils.isEmpty(state)
                && TextUtils.isEmpty(street)
                && TextUtils.isEmpty(zip);
    }

    @Override
    public boolean isPrimary() {
        return primary;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void setId(int id) {
        // Passes the id up to BaseModel and keeps the local copy, so both stay equal; the Parcel
        // constructor and copyFrom go through here for that reason.
        super.setId(id);
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        return "Address{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", street='" + street + '\'' +
                ", zip='" + zip + '\'' +
                ", location='" + location + '\'' +
                ", primary=" + primary +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    // region Parcelable implementation
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order is the Parcel format: the private constructor reads id, type, city, state,
        // street, zip, location, then the primary byte in exactly this order, and any mismatch
        // shifts every later value.
        out.writeInt(id);
        out.writeString(type);
        out.writeString(city);
        out.writeString(state);
        out.writeString(street);
        out.writeString(zip);
        out.writeString(location);
        // primary travels as byte 1 or 0; the reader treats only 1 as true.
        out.writeByte((byte) (primary ? 1 : 0));
    }

    private Address(Parcel in) {
        // Uses setId rather than a plain assignment so BaseModel's id is restored too.
        this();
        this.setId(in.readInt());
        this.type = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.street = in.readString();
        this.zip = in.readString();
        this.location = in.readString();
        this.primary = (in.readByte() == 1) ? true : false;
    }

    public Address() {
        // default constructor
    }

    /**
     * Android uses this CREATOR to rebuild Address objects and arrays from a Parcel through the
     * private constructor.
     */
    public static final Parcelable.Creator<Address> CREATOR
            = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
    // endregion

    // region Copyable implementation


    @Override
    public void copyFrom(Address object) {
        // Overwrites every field, id and primary included, with the source's values; object must
        // be non-null.
        this.setId(object.getId());
        this.type = object.getType();
        this.city = object.getCity();
        this.state = object.getState();
        this.street = object.getStreet();
        this.zip = object.getZip();
        this.location = object.getLocation();
        this.primary = object.isPrimary();
    }

    // endregion

    // region ComparableModel implementation
    @Override
    public boolean isContentEqual(Address otherObject) {
        // Content equality leaves out id and type, so two addresses with different ids match when
        // text, location and primary agree; TextUtils.equals counts two nulls as equal.
        return TextUtils.equals(this.city, otherObject.getCity())
                && TextUtils.equals(this.state, otherObject.getState())
                && TextUtils.equals(this.street, otherObject.getStreet())
                && TextUtils.equals(this.zip, otherObject.getZip())
                && TextUtils.equals(this.location, otherObject.getLocation())
                && this.primary == otherObject.isPrimary();
    }
    // endregion
}
