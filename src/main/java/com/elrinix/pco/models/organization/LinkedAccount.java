/*
 * Holds one linked account's identity, organization, feature flags and OAuth token pair, and moves
 * it between Android components as a Parcel. writeToParcel and the private Parcel constructor
 * write and read the same nine fields in the same order, with booleans packed as bytes. CREATOR is
 * the entry point Android uses to rebuild an account. The OAuthTokenProvider methods hand the
 * stored token, secret and id to callers, and addCurrentLinkedAccount builds an extra entry for
 * the signed-in person from the data helpers.
 */
package com.elrinix.pco.models.organization;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.OAuthTokenProvider;

import java.util.List;

public class LinkedAccount implements Parcelable, OAuthTokenProvider {

    private int id;

    private String name;

    private int organizationId;

    private String organizationName;

    private boolean musicStandEnabled;

    private boolean projectorEnabled;

    private String token;

    private String secret;

    private boolean isActive;

    /**
     * Public no-argument constructor leaves every field at its Java default, and the Parcel
     * constructor chains to it.
     */
    public LinkedAccount() {

    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the Parcel constructor exactly; adding, removing or
        // reordering a write without the matching read shifts every later value.
        out.writeInt(id);
        out.writeString(name);
        out.writeInt(organizationId);
        out.writeString(organizationName);
        // Booleans go out as one byte, 1 for true and 0 for false.
        out.writeByte((byte) (musicStandEnabled ? 1 : 0));
        out.writeByte((byte) (projectorEnabled ? 1 : 0));
        out.writeString(token);
        out.writeString(secret);
        out.writeByte((byte) (isActive ? 1 : 0));
    }

    private LinkedAccount(Parcel in) {
        this();
        id = in.readInt();
        name = in.readString();
        organizationId = in.readInt();
        organizationName = in.readString();
        // Only a byte equal to 1 reads as true, so the 1/0 encoding round-trips: true writes 1 and
        // reads back as true.
        musicStandEnabled = in.readByte() == 1;
        projectorEnabled = in.readByte() == 1;
        token = in.readString();
        secret = in.readString();
        isActive = in.readByte() == 1;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<LinkedAccount> CREATOR = new Parcelable.Creator<LinkedAccount>() {
        public LinkedAccount createFromParcel(Parcel in) {
            return new LinkedAccount(in);
        }

        public LinkedAccount[] newArray(int size) {
            return new LinkedAccount[size];
        }
    };


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public boolean isMusicStandEnabled() {
        return musicStandEnabled;
    }

    public boolean isProjectorEnabled() {
        return projectorEnabled;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setMusicStandEnabled(boolean musicStandEnabled) {
        this.musicStandEnabled = musicStandEnabled;
    }

    public void setProjectorEnabled(boolean projectorEnabled) {
        this.projectorEnabled = projectorEnabled;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public String getOAuthToken() {
        return token;
    }

    @Override
    public String getOAuthTokenSecret() {
        return secret;
    }

    /**
     * The account id doubles as the user id reported to OAuthTokenProvider callers.
     */
    @Override
    public int getLinkedAccountUserId() {
        return id;
    }

    @Override
    public String toString() {
        return "LinkedAccount [id=" + id + ", name=" + name
                + ", organizationId=" + organizationId
                + ", organizationName=" + organizationName
                + ", musicStandEnabled=" + musicStandEnabled
                + ", projectorEnabled=" + projectorEnabled + ", token=" + token
                + ", secret=" + secret + ", isActive=" + isActive + "]";
    }

    public static void addCurrentLinkedAccount(List<LinkedAccount> list, PeopleDataHelper peopleDataHelper,
            OrganizationDataHelper organizationDataHelper, Context context) {
        // A null or empty list is left untouched, so the current account is only appended next to
        // existing linked accounts.
        if(list != null && list.size() > 0) {
            // Only id, name, organization id and organization name are filled; token and secret
            // stay null, and both feature flags and isActive stay false.
            LinkedAccount currentLinkedAccount = new LinkedAccount();
            currentLinkedAccount.setId(peopleDataHelper.getCurrentPersonId(context));
            currentLinkedAccount.setName(peopleDataHelper.getCurrentPersonName(context));
            currentLinkedAccount.setOrganizationId(organizationDataHelper.getCurrentOrganizationId(context));
            currentLinkedAccount.setOrganizationName(organizationDataHelper.getOrganizationName(context));
            list.add(currentLinkedAccount);
        }

    }

}
