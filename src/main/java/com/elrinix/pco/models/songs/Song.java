/*
 * Represents a song with its metadata, attachments, properties and arrangements. It can be built
 * through factory methods, parcelled, or overwritten from another Song. Each createNewSong variant
 * makes one Arrangement through the matching Arrangement factory, sets the title and CCLI id, and
 * attaches that arrangement. The Parcel constructor and writeToParcel must list fields in
 * identical order, including the two import flags; these are transient, so field-based serializers
 * skip them, yet they still travel through the Parcel. setId feeds BaseModel, setParent feeds
 * organizationId, and copyFrom copies scalar fields only.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public class Song extends BaseModel implements Parcelable, Copyable<Song> {

    public static final String TYPE = "Song";

    /**
     * Marks a song with no CCLI number; the factories use it for a title-only song and when the
     * source object is null.
     */
    public static final int DEFAULT_CCLI_NUMBER = -1;

    public static final Creator<Song> CREATOR =
            new Creator<Song>() {
                @Override
                public Song createFromParcel(Parcel source) {
                    return new Song(source);
                }

                @Override
                public Song[] newArray(int size) {
                    return new Song[size];
                }
            };

    /**
     * Builds a title-only song: one default arrangement from Arrangement.createNewArrangement()
     * and CCLI id -1, with every other field at its default, such as id 0 and hidden false.
     */
    public static Song createNewSong(String title) {
        Arrangement newArrangement = Arrangement.createNewArrangement();
        Song newSong = new Song();
        newSong.setTitle(title);
        newSong.setCcliId(DEFAULT_CCLI_NUMBER);
        newSong.addArrangement(newArrangement);
        return newSong;
    }

    /**
     * Accepts null. With a null source the song gets a null title and CCLI id -1, and the null is
     * still passed to Arrangement.createNewArrangement. A source whose CCLI number is 12345 gives
     * the song ccliId 12345.
     */
    public static Song createNewSong(RehearsalMixSong rehearsalMixSong) {
        Arrangement newArrangement = Arrangement.createNewArrangement(rehearsalMixSong);
        Song newSong = new Song();
        newSong.setTitle(rehearsalMixSong != null ? rehearsalMixSong.getTitle() : null);
        newSong.setCcliId(rehearsalMixSong != null ? rehearsalMixSong.getCcliNumber() : DEFAULT_CCLI_NUMBER);
        newSong.addArrangement(newArrangement);
        return newSong;
    }

    /**
     * Same pattern, but the community song's own id becomes the CCLI id; a null source gives a
     * null title and CCLI id -1.
     */
    public static Song createNewSong(CommunitySong communitySong) {
        Arrangement newArrangement = Arrangement.createNewArrangement(communitySong);
        Song newSong = new Song();
        newSong.setTitle(communitySong != null ? communitySong.getTitle() : null);
        newSong.setCcliId(communitySong != null ? communitySong.getId() : DEFAULT_CCLI_NUMBER);
        newSong.addArrangement(newArrangement);
        return newSong;
    }

    /**
     * Local copy of the id passed to setId(int); getId returns it and writeToParcel writes it.
     */
    private int id;
    private String type;
    private int createdById;
    private String themes;
    private String author;
    private String admin;
    private String streamable;
    private String notes;
    private String title;
    private String copyright;
    private String createdAt;
    private String updatedAt;
    private int updatedById;
    private int lastPlanId;
    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    private boolean hidden;
    private int ccliId;

    /**
     * The lists start empty; the add methods recreate any list that a setter has replaced with
     * null.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();
    private List<Property> properties = new ArrayList<Property>();
    private List<Arrangement> arrangements = new ArrayList<Arrangement>();

    /**
     * Set directly through its setter, or copied from the parent's id in setParent.
     */
    private int organizationId;

    private String lastScheduledAt;
    private String lastScheduledShortDates;

    // not populated from JSON
    private transient boolean importCcliLyrics;
    private transient boolean importCcliChordCharts;

    public Song() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them. Any change must be made on both
     * sides, or every later field lands in the wrong place, for example notes ending up in title.
     */
    private Song(Parcel in) {
        this();
        id = in.readInt();
        // Sends the id just read through the setId override so BaseModel receives it as well as
        // the local field.
        setId(id);
        type = in.readString();
        createdById = in.readInt();
        themes = in.readString();
        author = in.readString();
        createdAt = in.readString();
        lastPlanId = in.readInt();
        updatedById =  in.readInt();
        title = in.readString();
        notes = in.readString();
        admin = in.readString();
        streamable = in.readString();
        updatedAt = in.readString();
        // Only a byte of exactly 1 restores true; any other value reads as false.
        hidden = in.readByte() == 1;
        ccliId = in.readInt();
        copyright = in.readString();
        // The three lists are filled in place after their field initializers created them; the
        // order attachments, properties, arrangements must match writeToParcel.
        in.readTypedList(attachments, Attachment.CREATOR);
        in.readTypedList(properties, Property.CREATOR);
        in.readTypedList(arrangements, Arrangement.CREATOR);
        organizationId = in.readInt();
        lastScheduledAt = in.readString();
        lastScheduledShortDates = in.readString();
        importCcliLyrics = in.readByte() == 1;
        importCcliChordCharts = in.readByte() == 1;
    }

    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public int getCreatedById() {
        return createdById;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public String getThemes() {
        return themes;
    }

    public void setThemes(String themes) {
        this.themes = themes;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getLastPlanId() {
        return lastPlanId;
    }

    public void setLastPlanId(int lastPlanId) {
        this.lastPlanId = lastPlanId;
    }

    public int getUpdatedById() {
        return updatedById;
    }

    public void setUpdatedById(int updatedById) {
        this.updatedById = updatedById;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getStreamable() {
        return streamable;
    }

    public void setStreamable(String streamable) {
        this.streamable = streamable;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Recreates the list if setAttachments(null) cleared it, so adding never fails on a null list.
     */
    public void addAttachment(Attachment attachment) {
        if (attachments == null) {
            attachments = new ArrayList<Attachment>();
        }
        attachments.add(attachment);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    /**
     * Same lazy re-creation as addAttachment, for properties.
     */
    public void addProperty(Property property) {
        if (properties == null) {
            properties = new ArrayList<Property>();
        }
        properties.add(property);
    }

    public List<Arrangement> getArrangements() {
        return arrangements;
    }

    public void setArrangements(List<Arrangement> arrangements) {
        this.arrangements = arrangements;
    }

    /**
     * Same lazy re-creation, used by every createNewSong factory to attach its single arrangement.
     */
    public void addArrangement(Arrangement arrangement) {
        if (arrangements == null) {
            arrangements = new ArrayList<Arrangement>();
        }
        arrangements.add(arrangement);
    }

    public int getCcliId() {
        return ccliId;
    }

    public void setCcliId(int ccliId) {
        this.ccliId = ccliId;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Copies the parent's id into organizationId; a null parent throws NullPointerException, so
     * callers must pass one.
     */
    @Override
    public void setParent(Parent parent) {
        organizationId = parent.getId();
    }

    public String getLastScheduledAt() {
        return lastScheduledAt;
    }

    public void setLastScheduledAt(String lastScheduledAt) {
        this.lastScheduledAt = lastScheduledAt;
    }

    public String getLastScheduledShortDates() {
        return lastScheduledShortDates;
    }

    public void setLastScheduledShortDates(String lastScheduledShortDates) {
        this.lastScheduledShortDates = lastScheduledShortDates;
    }

    public boolean isImportCcliLyrics() {
        return importCcliLyrics;
    }

    public void setImportCcliLyrics(boolean importCcliLyrics) {
        this.importCcliLyrics = importCcliLyrics;
    }

    public boolean isImportCcliChordCharts() {
        return importCcliChordCharts;
    }

    public void setImportCcliChordCharts(boolean importCcliChordCharts) {
        this.importCcliChordCharts = importCcliChordCharts;
    }

    /**
     * True when at least one CCLI import was requested, for example lyrics on and chord charts
     * off.
     */
    public boolean includesImports() {
        return importCcliLyrics || importCcliChordCharts;
    }

    @Override
    public String toString() {
        return "Song{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", createdById=" + createdById +
                ", themes='" + themes + '\'' +
                ", author='" + author + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", lastPlanId=" + lastPlanId +
                ", updatedById=" + updatedById +
                ", title='" + title + '\'' +
                ", notes='" + notes + '\'' +
                ", admin='" + admin + '\'' +
                ", streamable='" + streamable + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", hidden=" + hidden +
                ", ccliId=" + ccliId +
                ", copyright='" + copyright + '\'' +
                ", attachments=" + attachments +
                ", properties=" + properties +
                ", arrangements=" + arrangements +
                ", organizationId=" + organizationId +
                ", lastScheduledAt='" + lastScheduledAt + '\'' +
                ", lastScheduledShortDates='" + lastScheduledShortDates + '\'' +
                ", importCcliLyrics=" + importCcliLyrics +
                ", importCcliChordCharts=" + importCcliChordCharts +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as bytes and lists as typed lists; the two import-flag bytes come last,
     * which is where the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeInt(createdById);
        dest.writeString(themes);
        dest.writeString(author);
        dest.writeString(createdAt);
        dest.writeInt(lastPlanId);
        dest.writeInt(updatedById);
        dest.writeString(title);
        dest.writeString(notes);
        dest.writeString(admin);
        dest.writeString(streamable);
        dest.writeString(updatedAt);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeInt(ccliId);
        dest.writeString(copyright);
        dest.writeTypedList(attachments);
        dest.writeTypedList(properties);
        dest.writeTypedList(arrangements);
        dest.writeInt(organizationId);
        dest.writeString(lastScheduledAt);
        dest.writeString(lastScheduledShortDates);
        dest.writeByte((byte) (importCcliLyrics ? 1 : 0));
        dest.writeByte((byte) (importCcliChordCharts ? 1 : 0));
    }

    /**
     * Overwrites the scalar fields from model and routes the id through setId so the base class is
     * updated. Attachments, properties, arrangements and both import flags are left as they were.
     * model must be non-null, because every step calls a getter on it.
     */
    @Override
    public void copyFrom(Song model) {
        setId(model.getId());
        this.type = model.getType();
        this.createdById = model.getCreatedById();
        this.themes = model.getThemes();
        this.author = model.getAuthor();
        this.createdAt = model.getCreatedAt();
        this.lastPlanId = model.getLastPlanId();
        this.updatedById = model.getUpdatedById();
        this.title = model.getTitle();
        this.notes = model.getNotes();
        this.admin = model.getAdmin();
        this.streamable = model.getStreamable();
        this.updatedAt = model.getUpdatedAt();
        this.hidden = model.isHidden();
        this.ccliId = model.getCcliId();
        this.copyright = model.getCopyright();
        this.organizationId = model.getOrganizationId();
        this.lastScheduledAt = model.getLastScheduledAt();
        this.lastScheduledShortDates = model.getLastScheduledShortDates();
    }
}
