/*
 * Holds one person record as a mutable model: name parts, display names, ids, timestamps,
 * permission and tab settings, contact data, properties, apps and an organization. Name helpers
 * build display text from the parts, either returning a String or appending to a caller's
 * SpannableStringBuilder, while sortPeopleByName orders lists by the separate name field. Phone
 * and text-scheduling helpers read and change the PhoneNumber objects held inside the ContactData.
 * setId keeps a ContactData present, and both copyFrom and the Parcel constructor route the id
 * through it. writeToParcel and the private Parcel constructor must handle fields in the same
 * order, because a Parcel is read back by position.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Extends BaseModel and overrides its setId, setType and setParent; the id is kept both in
 * BaseModel and in a local field that getId returns, and copyFrom fills this instance from another
 * Person.
 */
public class Person extends BaseModel implements Parcelable, Copyable<Person> {

    /**
     * Fixed type label; getType does not return it but the type field, which is set through
     * setType, copyFrom or the Parcel constructor.
     */
    public static final String TYPE = "Person";
    
    /**
     * Factory the platform uses to rebuild a Person; createFromParcel hands the Parcel to the
     * private constructor, which reads fields in the order writeToParcel wrote them, and newArray
     * only allocates an empty array of the requested size.
     */
    public static final Creator<Person> CREATOR = new Creator<Person>() {
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    /**
     * Local copy of the id, set together with the BaseModel id in setId; it is the first value
     * written to the Parcel.
     */
    private int id;

    private String type;
    private String firstName;
    private String middleName;
    private String lastName;
    private String namePrefix;
    private String nameSuffix;

    /**
     * fullName and name are stored exactly as set and do not depend on the name parts above;
     * getFullNameFromParts never reads them, and sortPeopleByName sorts on name.
     */
    private String fullName;
    private String name;
    private String photoThumbnailUrl;
    private String photoUrl;
    private int lastServiceTypeId;
    private int organizationId;
    private int lastScheduledId;

    private String lastScheduledDates;

    private String notes;
    private String createdAt;
    private String updatedAt;
    private int createdById;
    private int updatedById;
    private String loggedInAt;

    private String permissions;
    private String maxPermissions;
    private String facebookId;

    /**
     * setId runs before the names, so the new person already holds a ContactData whose id and
     * person id both equal id. For example, createPerson(7, "Ann", "Lee") gives id 7 and a
     * ContactData with id 7 and person id 7.
     */
    public static Person createPerson(int id, String firstName, String lastName) {
        Person p = new Person();
        p.setId(id);
        p.setFirstName(firstName);
        p.setLastName(lastName);
        return p;
    }

    /**
     * Sorts the given list in place by name, ignoring case by lowering both names; people whose
     * name is null come first and two null names compare equal. For example, names "bob", null and
     * "Alice" end up as null, "Alice", "bob". Collections.sort is stable, so equal names keep
     * their relative order, and the list must support element replacement.
     */
    public static void sortPeopleByName(List<Person> people){
        Collections.sort(people, new Comparator<Person>() {
            @Override
            public int compare(Person person1, Person person2) {
                if (person1.getName() == null && person2.getName() == null) {
                    return 0;
                } else if(person1.getName() == null) {
                    return -1;
                } else if(person2.getName() == null) {
                    return 1;
                } else {
                    return person1.getName().toLowerCase().compareTo(person2.getName().toLowerCase());
                }
            }
        });
    }

    /**
     * Defaults to false; marked transient, so Java serialization skips it, but writeToParcel still
     * writes it.
     */
    private transient boolean excluded = false;

    /**
     * Stays -1 until setSortByValue is called; written last to the Parcel.
     */
    private transient int sortByValue = -1;

    private int remoteId;
    private String birthdate;
    private String anniversary;
    private String connectedPersonIds;
    private ContactData contactData;

    /**
     * Starts as an empty list so the Parcel constructor has an existing list to fill with
     * readTypedList; personApps and planPersonIds are prepared the same way.
     */
    private List<Property> properties = new ArrayList<Property>();

    private String icalCode;
    private String status;
    private int legacyId;
    private boolean siteAdministrator;

    private Organization organization;

    private List<App> personApps = new ArrayList<App>();
    private String meTab;
    private String plansTab;
    private String songsTab;
    private String mediaTab;
    private String peopleTab;
    private int currentFolderId;
    private boolean praiseChartsEnabled;
    private boolean canEditAllPeople;
    private boolean canViewAllPeople;
    private boolean accessMediaAttachments;
    private boolean accessPlanAttachments;
    private boolean accessSongAttachments;
    private String preferredApp;

    private transient List<Integer> planPersonIds = new ArrayList<Integer>();

    /**
     * True only when first, middle and last name and suffix are all null or empty; the prefix is
     * not checked, so a person with only a prefix counts as empty, and a value made of spaces
     * counts as filled.
     */
    public boolean isNameInfoEmpty(){
        return TextUtils.isEmpty(firstName) &&
                TextUtils.isEmpty(middleName) &&
                TextUtils.isEmpty(lastName) &&
                TextUtils.isEmpty(nameSuffix);
    }

    /**
     * Joins first, middle and last name, each trimmed, and the untrimmed suffix, adding one space
     * only when text is already present, so the result never starts with a space. Null or empty
     * parts are skipped and the prefix is never used. For example, first " Ann ", middle null,
     * last "Lee", suffix "Jr." gives "Ann Lee Jr."; with every part empty the result is the empty
     * string.
     */
    public String getFullNameFromParts() {
        final StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(firstName)){
            sb.append(firstName.trim());
        }
        if(!TextUtils.isEmpty(middleName)){
            if(sb.length() > 0){
                sb.append(" ");
            }
            sb.append(middleName.trim());
        }
        if(!TextUtils.isEmpty(lastName)){
            if(sb.length() > 0){
                sb.append(" ");
            }
            sb.append(lastName.trim());
        }
        if(!TextUtils.isEmpty(nameSuffix)){
            if(sb.length() > 0){
                sb.append(" ");
            }
            sb.append(nameSuffix);
        }
        return sb.toString();
    }

    /**
     * Same joining rule as getFullNameFromParts, limited to last name and suffix: "Lee" and "Jr."
     * give "Lee Jr.", a suffix alone comes back with no space, and both empty give the empty
     * string.
     */
    public String getLastNameWithSuffix(){
        final StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(lastName)) {
            sb.append(lastName.trim());
        }
        if(!TextUtils.isEmpty(nameSuffix)){
            if(sb.length() > 0){
                sb.append(" ");
            }
            sb.append(nameSuffix);
        }
        return sb.toString();
    }

    /**
     * Appends the value StringUtils.trimOrEmpty returns for the first name, with no separator, and
     * leaves existing text and spans in the caller's builder as they are; nothing is appended when
     * that value is empty. Calling this before appendLastNameWithSuffix yields text such as "Ann
     * Lee Jr.".
     */
    public void appendFirstName(SpannableStringBuilder formattedNameBuilder) {
        if(!TextUtils.isEmpty(StringUtils.trimOrEmpty(firstName))) {
            formattedNameBuilder.append(StringUtils.trimOrEmpty(firstName));
        }
    }

    /**
     * A space goes before the last name, and again before the suffix, only when the builder
     * already holds text, so on an empty builder the output starts with no space. Unlike
     * getFullNameFromParts, the suffix is passed through StringUtils.trimOrEmpty here too.
     */
    public void appendLastNameWithSuffix(SpannableStringBuilder formattedNameBuilder) {
        if(!TextUtils.isEmpty(StringUtils.trimOrEmpty(lastName))) {
            if (formattedNameBuilder.length() > 0) {
                formattedNameBuilder.append(" ");
            }
            formattedNameBuilder.append(StringUtils.trimOrEmpty(lastName));
        }

        if(!TextUtils.isEmpty(StringUtils.trimOrEmpty(nameSuffix))) {
            if (formattedNameBuilder.length() > 0) {
                formattedNameBuilder.append(" ");
            }
            formattedNameBuilder.append(StringUtils.trimOrEmpty(nameSuffix));
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Writes the id to both BaseModel and the local field. A ContactData is created only when none
     * exists, so changing the id later leaves an existing ContactData with its earlier ids.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
        // Make sure a person always carries contact data keyed to its id
        if (contactData == null) {
            contactData = new ContactData();
            contactData.setId(id);
            contactData.setPersonId(id);
        }
    }

    @Override
    public String getType() {
        return type;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public void setFullName(String fullName) { this.fullName = fullName; }

    public void setName(String name) { this.name = name; }

    public void setPermissions(String permissions) { this.permissions = permissions; }

    public boolean isExcluded() {
        return excluded;
    }

    public String getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getConnectedPersonIds() {
        return connectedPersonIds;
    }

    public void setConnectedPersonIds(String connectedPersonIds) {
        this.connectedPersonIds = connectedPersonIds;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getCreatedById() {
        return createdById;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getIcalCode() {
        return icalCode;
    }

    public void setIcalCode(String icalCode) {
        this.icalCode = icalCode;
    }

    public String getLastName() {
        return lastName;
    }

    public int getLastScheduledId() {
        return lastScheduledId;
    }

    public void setLastScheduledId(int lastScheduledId) {
        this.lastScheduledId = lastScheduledId;
    }

    public String getLastScheduledDates() { return lastScheduledDates; }

    public void setLastScheduledDates(String lastScheduledDates) { this.lastScheduledDates = lastScheduledDates; }

    public int getLastServiceTypeId() {
        return lastServiceTypeId;
    }

    public void setLastServiceTypeId(int lastServiceTypeId) {
        this.lastServiceTypeId = lastServiceTypeId;
    }

    public String getLoggedInAt() {
        return loggedInAt;
    }

    public void setLoggedInAt(String loggedInAt) {
        this.loggedInAt = loggedInAt;
    }

    public String getMaxPermissions() {
        return maxPermissions;
    }

    public void setMaxPermissions(String maxPermissions) {
        this.maxPermissions = maxPermissions;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getName() {
        return name;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        if(this.organizationId != organizationId){
            this.organizationId = organizationId;
        }
    }

    public String getPermissions() {
        return permissions;
    }

    public String getPhotoThumbnailUrl() {
        return photoThumbnailUrl;
    }

    public void setPhotoThumbnailUrl(String photoThumbnailUrl) {
        this.photoThumbnailUrl = photoThumbnailUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getUpdatedById() {
        return updatedById;
    }

    public void setUpdatedById(int updatedById) {
        this.updatedById = updatedById;
    }

    public ContactData getContactData() {
        return contactData;
    }

    public void setContactData(ContactData contactData) {
        this.contactData = contactData;
    }

    /**
     * Returns the held list itself, so changes made through it change this person and what
     * writeToParcel writes.
     */
    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getLegacyId() {
        return legacyId;
    }

    public void setLegacyId(int legacyId) {
        this.legacyId = legacyId;
    }

    public boolean isSiteAdministrator() {
        return siteAdministrator;
    }

    public void setSiteAdministrator(boolean siteAdministrator) {
        this.siteAdministrator = siteAdministrator;
    }

    public List<App> getPersonApps() {
        return personApps;
    }

    public void setPersonApps(List<App> personApps) {
        this.personApps = personApps;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public String getMeTab() {
        return meTab;
    }

    public void setMeTab(String meTab) {
        this.meTab = meTab;
    }
    
    public String getPlansTab() {
        return plansTab;
    }

    public void setPlansTab(String plansTab) {
        this.plansTab = plansTab;
    }

    public String getSongsTab() {
        return songsTab;
    }

    public void setSongsTab(String songsTab) {
        this.songsTab = songsTab;
    }

    public String getMediaTab() {
        return mediaTab;
    }

    public void setMediaTab(String mediaTab) {
        this.mediaTab = mediaTab;
    }

    public String getPeopleTab() {
        return peopleTab;
    }

    public void setPeopleTab(String peopleTab) {
        this.peopleTab = peopleTab;
    }

    public int getCurrentFolderId() {
        return currentFolderId;
    }

    public void setCurrentFolderId(int currentFolderId) {
        this.currentFolderId = currentFolderId;
    }


    public boolean isPraiseChartsEnabled() {
        return praiseChartsEnabled;
    }

    public void setPraiseChartsEnabled(boolean praiseChartsEnabled) {
        this.praiseChartsEnabled = praiseChartsEnabled;
    }


    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    /**
     * Returns the held list itself; adding to it changes this person directly.
     */
    public List<Integer> getPlanPersonIds() {
        return planPersonIds;
    }

    public void setPlanPersonIds(List<Integer> planPersonIds) {
        this.planPersonIds = planPersonIds;
    }

    public int getSortByValue() {
        return sortByValue;
    }

    public void setSortByValue(int sortByValue) {
        this.sortByValue = sortByValue;
    }

    /**
     * Prints every field, transient ones included, and calls toString on contactData, properties,
     * organization and personApps, so its length grows with those nested values.
     */
    @Override
    public String toString() {
        return "Person{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", namePrefix='" + namePrefix + '\'' +
                ", nameSuffix='" + nameSuffix + '\'' +
                ", fullName='" + fullName + '\'' +
                ", name='" + name + '\'' +
                ", photoThumbnailUrl='" + photoThumbnailUrl + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", lastServiceTypeId=" + lastServiceTypeId +
                ", organizationId=" + organizationId +
                ", lastScheduledId=" + lastScheduledId +
                ", lastScheduledDates='" + lastScheduledDates + '\'' +
                ", notes='" + notes + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", createdById=" + createdById +
                ", updatedById=" + updatedById +
                ", loggedInAt='" + loggedInAt + '\'' +
                ", permissions='" + permissions + '\'' +
                ", maxPermissions='" + maxPermissions + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", remoteId=" + remoteId +
                ", birthdate='" + birthdate + '\'' +
                ", anniversary='" + anniversary + '\'' +
                ", connectedPersonIds='" + connectedPersonIds + '\'' +
                ", contactData=" + contactData +
                ", properties=" + properties +
                ", icalCode='" + icalCode + '\'' +
                ", status='" + status + '\'' +
                ", legacyId=" + legacyId +
                ", siteAdministrator=" + siteAdministrator +
                ", organization=" + organization +
                ", personApps=" + personApps +
                ", meTab='" + meTab + '\'' +
                ", plansTab='" + plansTab + '\'' +
                ", songsTab='" + songsTab + '\'' +
                ", mediaTab='" + mediaTab + '\'' +
                ", peopleTab='" + peopleTab + '\'' +
                ", currentFolderId=" + currentFolderId +
                ", praiseChartsEnabled=" + praiseChartsEnabled +
                ", canEditAllPeople=" + canEditAllPeople +
                ", canViewAllPeople=" + canViewAllPeople +
                ", accessMediaAttachments=" + accessMediaAttachments +
                ", accessPlanAttachments=" + accessPlanAttachments +
                ", accessSongAttachments=" + accessSongAttachments +
                ", preferredApp='" + preferredApp + '\'' +
                ", excluded=" + excluded +
                ", planPersonIds=" + planPersonIds +
                ", sortByValue=" + sortByValue +
                '}';
    }


    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Takes only the parent's id as the organization id and keeps no reference to the parent; the
     * organization field is left as it was. parent must be non-null, since getId is called on it.
     */
    @Override
    public void setParent(Parent parent) {
        organizationId = parent.getId();
    }

    public boolean isCanEditAllPeople() {
		return canEditAllPeople;
	}

	public void setCanEditAllPeople(boolean canEditAllPeople) {
		this.canEditAllPeople = canEditAllPeople;
	}

	public boolean isCanViewAllPeople() {
		return canViewAllPeople;
	}

	public void setCanViewAllPeople(boolean canViewAllPeople) {
		this.canViewAllPeople = canViewAllPeople;
	}
	

	public boolean isAccessMediaAttachments() {
		return accessMediaAttachments;
	}

	public void setAccessMediaAttachments(boolean accessMediaAttachments) {
		this.accessMediaAttachments = accessMediaAttachments;
	}
	
	public boolean isAccessPlanAttachments() {
	        return accessPlanAttachments;
	    }

	public void setAccessPlanAttachments(boolean accessPlanAttachments) {
		this.accessPlanAttachments = accessPlanAttachments;
	}

	public boolean isAccessSongAttachments() {
		return accessSongAttachments;
	}

	public void setAccessSongAttachments(boolean accessSongAttachments) {
		this.accessSongAttachments = accessSongAttachments;
	}
	
    public String getPreferredApp() {
        return preferredApp;
    }

    public void setPreferredApp(String preferredApp) {
        this.preferredApp = preferredApp;
    }
    
    /**
     * Returns null when this person has no ContactData, otherwise whatever ContactData returns.
     */
    public PhoneNumber getFirstMobilePhoneNumber() {
        PhoneNumber pn = null;
        if(contactData != null){
            pn = contactData.getFirstMobilePhoneNumber();
        }
        return pn;
    }

    /**
     * Scans the phone numbers in list order and returns the number of the first one whose location
     * equals "Mobile" exactly, case included. It returns null when there is no ContactData, the
     * list is null or empty, or nothing matches. The literal is the receiver of equals, so a null
     * location simply fails to match.
     */
    public String getFirstMobilePhoneNumberValue() {
        String s = null;
        if(contactData != null){
            if(contactData.getPhoneNumbers() != null && contactData.getPhoneNumbers().size() > 0) {
                for (PhoneNumber phoneNumber : contactData.getPhoneNumbers()) {
                    if("Mobile".equals(phoneNumber.getLocation())){
                        s = phoneNumber.getNumber();
                        break;
                    }
                }
            }
        }
        return s;
    }

    /**
     * Returns false without ContactData, as hasEmailAddress below does; otherwise the answer comes
     * entirely from ContactData.
     */
    public boolean hasMobilePhoneNumber() {
        if(contactData == null){
            return false;
        } else {
            return contactData.hasMobilePhoneNumber();
        }
    }

    public boolean hasEmailAddress() {
        if(contactData == null){
            return false;
        } else {
            return contactData.hasEmailAddress();
        }
    }

    /**
     * Turns off scheduling-request texts in place on each text-enabled phone number, changing the
     * PhoneNumber objects held by ContactData. isTextEnabled is tested first, so getTextSetting is
     * only reached for text-enabled numbers, and numbers already off are left untouched. With no
     * ContactData or no numbers nothing changes.
     */
    public void disableTextSchedulingNotifications(){
        if(getContactData() != null && getContactData().getPhoneNumbers() != null &&
                getContactData().getPhoneNumbers().size() > 0){
            for(PhoneNumber phoneNumber : getContactData().getPhoneNumbers()){
                if(phoneNumber.isTextEnabled() && phoneNumber.getTextSetting().isSchedulingRequestsEnabled()){
                    phoneNumber.getTextSetting().setSchedulingRequestsEnabled(false);
                }
            }
        }
    }

    /**
     * Uses the same test as disableTextSchedulingNotifications and stops at the first number that
     * passes, so both methods agree on which numbers count; false when there is no ContactData or
     * no numbers.
     */
    public boolean hasTextSchedulingNotificationsEnabled(){
        boolean hasTextSchedulingNotificationsEnabled = false;
        if(getContactData() != null && getContactData().getPhoneNumbers() != null &&
                getContactData().getPhoneNumbers().size() > 0){
            for(PhoneNumber phoneNumber : getContactData().getPhoneNumbers()){
                if(phoneNumber.isTextEnabled() && phoneNumber.getTextSetting().isSchedulingRequestsEnabled()){
                    hasTextSchedulingNotificationsEnabled = true;
                    break;
                }
            }
        }
        return hasTextSchedulingNotificationsEnabled;
    }

    /**
     * Zero means the parcelled data carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is a contract with the Parcel constructor: adding, removing or reordering a
     * write without the matching read shifts every later value. Booleans go out as one byte, 1 or
     * 0; nested objects use their own Parcelable writing, and each typed list is written with its
     * size first.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(type);
        out.writeString(firstName);
        out.writeString(middleName);
        out.writeString(lastName);
        out.writeString(namePrefix);
        out.writeString(nameSuffix);
        out.writeString(fullName);
        out.writeString(name);
        out.writeString(photoThumbnailUrl);
        out.writeString(photoUrl);
        out.writeInt(lastServiceTypeId);
        out.writeInt(organizationId);
        out.writeInt(lastScheduledId);
        out.writeString(lastScheduledDates);
        out.writeString(notes);
        out.writeString(createdAt);
        out.writeString(updatedAt);
        out.writeInt(createdById);
        out.writeInt(updatedById);
        out.writeString(loggedInAt);
        out.writeString(permissions);
        out.writeString(maxPermissions);
        out.writeString(facebookId);
        out.writeInt(remoteId);
        out.writeString(birthdate);
        out.writeString(anniversary);
        out.writeString(connectedPersonIds);
        // A null contactData or organization is written as null and read back as null.
        out.writeParcelable(contactData, flags);
        out.writeTypedList(properties);
        out.writeString(icalCode);
        out.writeString(status);
        out.writeInt(legacyId);
        out.writeByte((byte) (siteAdministrator ? 1 : 0));
        out.writeParcelable(organization, flags);
        out.writeTypedList(personApps);
        out.writeString(meTab);
        out.writeString(plansTab);
        out.writeString(songsTab);
        out.writeString(mediaTab);
        out.writeString(peopleTab);
        out.writeInt(currentFolderId);
        out.writeByte((byte) (praiseChartsEnabled ? 1 : 0));
        out.writeByte((byte) (canEditAllPeople ? 1 : 0));
        out.writeByte((byte) (canViewAllPeople ? 1 : 0));
        out.writeByte((byte) (accessMediaAttachments ? 1 : 0));
        out.writeByte((byte) (accessPlanAttachments ? 1 : 0));
        out.writeByte((byte) (accessSongAttachments ? 1 : 0));
        out.writeString(preferredApp);
        // excluded, planPersonIds and sortByValue are transient yet still parcelled, so they
        // survive passing a Person through a Parcel.
        out.writeByte((byte) (excluded ? 1 : 0));
        // Uses the untyped writeList, so each Integer goes out with a type tag; the reader
        // supplies the Integer class loader to match.
        out.writeList(planPersonIds);
        out.writeInt(sortByValue);
    }

    /**
     * Used by createPerson and, through this(), by the Parcel constructor, so the list field
     * initializers run before any value is read.
     */
    public Person() {
    }

    /**
     * Copies the scalar and string fields of from into this object; the id goes through setId, so
     * this person gains a ContactData keyed to from's id when it has none. Lists, contactData,
     * organization and the transient fields are not assigned here and keep this object's values.
     */
    @Override
    public void copyFrom(Person from) {
        this.setId(from.getId());
        this.type = from.getType();
        this.firstName = from.getFirstName();
        this.middleName = from.getMiddleName();
        this.lastName = from.getLastName();
        this.namePrefix = from.getNamePrefix();
        this.nameSuffix = from.getNameSuffix();
        this.fullName = from.getFullName();
        this.name = from.getName();
        this.photoThumbnailUrl = from.getPhotoThumbnailUrl();
        this.photoUrl = from.getPhotoUrl();
        this.lastServiceTypeId = from.getLastServiceTypeId();
        this.organizationId = from.getOrganizationId();
        this.lastScheduledId = from.getLastScheduledId();
        this.lastScheduledDates = from.getLastScheduledDates();
        this.notes = from.getNotes();
        this.createdAt = from.getCreatedAt();
        this.updatedAt = from.getUpdatedAt();
        this.createdById = from.getCreatedById();
        this.updatedById = from.getUpdatedById();
        this.loggedInAt = from.getLoggedInAt();
        this.permissions = from.getPermissions();
        this.maxPermissions = from.getMaxPermissions();
        this.facebookId = from.getFacebookId();
        this.remoteId = from.getRemoteId();
        this.birthdate = from.getBirthdate();
        this.anniversary = from.getAnniversary();
        this.connectedPersonIds = from.getConnectedPersonIds();
        this.icalCode = from.getIcalCode();
        this.status = from.getStatus();
        this.legacyId = from.getLegacyId();
        this.siteAdministrator = from.isSiteAdministrator();
        this.currentFolderId = from.getCurrentFolderId();
        this.praiseChartsEnabled = from.isPraiseChartsEnabled();
        this.canEditAllPeople = from.isCanEditAllPeople();
        this.canViewAllPeople = from.isCanViewAllPeople();
        this.accessMediaAttachments = from.isAccessMediaAttachments();
        this.accessPlanAttachments = from.isAccessPlanAttachments();
        this.accessSongAttachments = from.isAccessSongAttachments();
        this.preferredApp = from.getPreferredApp();
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A boolean reads back as true
     * only for the byte 1.
     */
    private Person(Parcel in) {
        this();
        // setId may create a ContactData here, but the value read for contactData further down
        // replaces it, even when that value is null.
        setId(in.readInt());
        type = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        namePrefix = in.readString();
        nameSuffix = in.readString();
        fullName = in.readString();
        name = in.readString();
        photoThumbnailUrl = in.readString();
        photoUrl = in.readString();
        lastServiceTypeId = in.readInt();
        organizationId = in.readInt();
        lastScheduledId = in.readInt();
        lastScheduledDates = in.readString();
        notes = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        createdById = in.readInt();
        updatedById = in.readInt();
        loggedInAt = in.readString();
        permissions = in.readString();
        maxPermissions = in.readString();
        facebookId = in.readString();
        remoteId = in.readInt();
        birthdate = in.readString();
        anniversary = in.readString();
        connectedPersonIds = in.readString();
        // Passes the ContactData class loader so the nested Parcelable class can be found when it
        // is rebuilt.
        contactData = in.readParcelable(ContactData.class.getClassLoader());
        // Fills the list made by the field initializer, building each element with
        // Property.CREATOR; personApps below is filled the same way with App.CREATOR.
        in.readTypedList(properties, Property.CREATOR);
        icalCode = in.readString();
        status = in.readString();
        legacyId = in.readInt();
        siteAdministrator = in.readByte() == 1;
        organization = in.readParcelable(Organization.class.getClassLoader());
        in.readTypedList(personApps, App.CREATOR);
        meTab = in.readString();
        plansTab = in.readString();
        songsTab = in.readString();
        mediaTab = in.readString();
        peopleTab = in.readString();
        currentFolderId = in.readInt();
        praiseChartsEnabled = in.readByte() == 1;
        canEditAllPeople = in.readByte() == 1;
        canViewAllPeople = in.readByte() == 1;
        accessMediaAttachments = in.readByte() == 1;
        accessPlanAttachments = in.readByte() == 1;
        accessSongAttachments = in.readByte() == 1;
        preferredApp = in.readString();
        excluded = in.readByte() == 1;
        in.readList(planPersonIds, Integer.class.getClassLoader());
        sortByValue = in.readInt();
    }


}
