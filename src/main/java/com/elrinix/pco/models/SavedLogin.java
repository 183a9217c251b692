/*
 * Stores one signed-in session: the person and organization names and ids, the OAuth token, its
 * secret and raw response, and the session date. update fills every field from a person, an
 * organization and a token in one call. The class serves its token through OAuthTokenProvider and
 * can be passed between Android components as a Parcel, written and read field by field in one
 * fixed order.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.people.Person;

import org.scribe.model.Token;

public class SavedLogin implements Parcelable, OAuthTokenProvider {

    private String personName;
    private int personId;
    private String organizationName;
    private int organizationId;
    private String oauthToken;
    private String oauthTokenSecret;
    private String oauthTokenRawResponse;

    /**
     * Filled by update from ApiDateUtils.getCurrentMonthDay and kept as a string, not a date type.
     */
    private String previousSessionDate;

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The linked account user is the signed-in person, so this returns personId.
     */
    @Override
    public int getLinkedAccountUserId() {
        return personId;
    }

    /**
     * Interface accessor for the same field as getOauthToken, so both spellings always give the
     * same value.
     */
    @Override
    public String getOAuthToken() {
        return oauthToken;
    }

    /**
     * Same field as getOauthTokenSecret.
     */
    @Override
    public String getOAuthTokenSecret() {
        return oauthTokenSecret;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getOauthTokenRawResponse() {
        return oauthTokenRawResponse;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPreviousSessionDate() {
        return previousSessionDate;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public void setOauthTokenRawResponse(String oauthTokenRawResponse) {
        this.oauthTokenRawResponse = oauthTokenRawResponse;
    }

    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPreviousSessionDate(String previousSessionDate) {
        this.previousSessionDate = previousSessionDate;
    }

    /**
     * Holds the person signed in to the organization with the token, dated today.
     */
    public void update(Person person, Organization organization, Token token) {
        // Reads from all three arguments with no null checks, so person, organization and token
        // must each be non-null.
        setPersonName(person.getName());
        setPersonId(person.getId());
        setOrganizationName(organization.getName());
        setOrganizationId(organization.getId());
        setOauthToken(token.getToken());
        setOauthTokenSecret(token.getSecret());
        setOauthTokenRawResponse(token.getRawResponse());
        setPreviousSessionDate(ApiDateUtils.getCurrentMonthDay());
    }

    @Override
    public String toString() {
        return "SavedLogin{" +
                "personName='" + personName + '\'' +
                ", personId=" + personId +
                ", organizationName='" + organizationName + '\'' +
                ", organizationId=" + organizationId +
                ", oauthToken='" + oauthToken + '\'' +
                ", oauthTokenSecret='" + oauthTokenSecret + '\'' +
                ", oauthTokenRawResponse='" + oauthTokenRawResponse + '\'' +
                ", previousSessionDate='" + previousSessionDate + '\'' +
                '}';
    }

    /**
     * Writes the eight fields in the exact order the Parcel constructor reads them. Reordering
     * them, or adding a field in only one of the two places, shifts every later read onto the
     * wrong value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(personName);
        parcel.writeInt(personId);
        parcel.writeString(organizationName);
        parcel.writeInt(organizationId);
        parcel.writeString(oauthToken);
        parcel.writeString(oauthTokenSecret);
        parcel.writeString(oauthTokenRawResponse);
        parcel.writeString(previousSessionDate);
    }

    /**
     * Android rebuilds instances through this public static field, which must be named CREATOR.
     */
    public static final Parcelable.Creator<SavedLogin> CREATOR = new Parcelable.Creator<SavedLogin>() {

        @Override
        public SavedLogin createFromParcel(Parcel parcel) {
            return new SavedLogin(parcel);
        }

        @Override
        public SavedLogin[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return  new SavedLogin[size];
        }
    };

    /**
     * New instance with ints at 0 and strings null until update or the setters run.
     */
    public SavedLogin() {
        super();
    }

    /**
     * Reads fields in writeToParcel order; a string written as null comes back as null.
     */
    private SavedLogin(Parcel parcel) {
        this();
        personName = parcel.readString();
        personId = parcel.readInt();
        organizationName = parcel.readString();
        organizationId = parcel.readInt();
        oauthToken = parcel.readString();
        oauthTokenSecret = parcel.readString();
        oauthTokenRawResponse = parcel.readString();
        previousSessionDate = parcel.readString();
    }

}
