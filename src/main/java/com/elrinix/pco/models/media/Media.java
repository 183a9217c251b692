/*
 * Describes one media record: its ids, type names, themes, length, title, notes, creator, image
 * and preview URLs, attachments, properties and last scheduled dates. It extends BaseModel and
 * keeps its own id in step with the base id through setId. Records move between Android components
 * through writeToParcel and the private Parcel constructor, which must keep the same field order.
 * copyFrom refreshes this record from another Media, but only for its scalar fields.
 */
package com.elrinix.pco.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.properties.Property;

import java.util.ArrayList;
import java.util.List;

public class Media extends BaseModel implements Parcelable, Copyable<Media> {

    /**
     * Mirrors the id stored in BaseModel. setId updates both, and every path in this class that
     * sets the id goes through setId.
     */
    private int id;

    private String type;

    private int lastScheduledId;

    private String mediaType;

    private String mediaTypeName;

    private String themes;

    private String imageUrl;

    private int length;

    private String title;

    private String notes;

    private String creator;

    private String previewUrl;

    private String thumbnailUrl;

    /**
     * Starts as an empty list because the Parcel constructor reads directly into it, so it must
     * already exist at that point.
     */
    private List<Attachment> attachments = new ArrayList<>();

    private String formattedLength;

    /**
     * Also created empty so the Parcel constructor can fill it in place.
     */
    private List<Property> properties = new ArrayList<>();

    private String lastScheduledDates;

    private String titleHash;

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Stored only in this class. Unlike setId, nothing is passed up to BaseModel.
     */
    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    public int getLastScheduledId() {
        return lastScheduledId;
    }

    public void setLastScheduledId(int lastScheduledId) {
        this.lastScheduledId = lastScheduledId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaTypeName() {
        return mediaTypeName;
    }

    public void setMediaTypeName(String mediaTypeName) {
        this.mediaTypeName = mediaTypeName;
    }

    public String getThemes() {
        return themes;
    }

    public void setThemes(String themes) {
        this.themes = themes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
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

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getFormattedLength() {
        return formattedLength;
    }

    public void setFormattedLength(String formattedLength) {
        this.formattedLength = formattedLength;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public String getLastScheduledDates() {
        return lastScheduledDates;
    }

    public void setLastScheduledDates(String lastScheduledDates) {
        this.lastScheduledDates = lastScheduledDates;
    }

    public String getTitleHash() {
        return titleHash;
    }

    public void setTitleHash(String titleHash) {
        this.titleHash = titleHash;
    }

    @Override
    public void setParent(Parent parent) {
        // BaseModel interface support - does nothing
    }

    @Override
    public String toString() {
        return "Media{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", lastScheduledId=" + lastScheduledId +
                ", mediaType='" + mediaType + '\'' +
                ", mediaTypeName='" + mediaTypeName + '\'' +
                ", themes='" + themes + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", length=" + length +
                ", title='" + title + '\'' +
                ", notes='" + notes + '\'' +
                ", creator='" + creator + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", attachments=" + attachments +
                ", formattedLength='" + formattedLength + '\'' +
                ", properties=" + properties +
                ", lastScheduledDates='" + lastScheduledDates + '\'' +
                ", titleHash='" + titleHash + '\'' +
                '}';
    }

    /**
     * The field initializers give every new Media empty attachment and property lists and null
     * strings.
     */
    public Media() {}

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the reads in the private Parcel constructor exactly.
        // Strings may be null.
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeInt(lastScheduledId);
        dest.writeString(mediaType);
        dest.writeString(mediaTypeName);
        dest.writeString(themes);
        dest.writeString(imageUrl);
        dest.writeInt(length);
        dest.writeString(title);
        dest.writeString(notes);
        dest.writeString(creator);
        dest.writeString(previewUrl);
        dest.writeString(thumbnailUrl);
        // Typed lists are written as a count followed by each element's own data, without class
        // names. That is why the reader must supply Attachment.CREATOR, and Property.CREATOR for
        // the properties.
        dest.writeTypedList(attachments);
        dest.writeString(formattedLength);
        dest.writeTypedList(properties);
        dest.writeString(lastScheduledDates);
        dest.writeString(titleHash);
    }

    @Override
    public void copyFrom(Media model) {
        // Goes through setId, not a direct assignment, so the BaseModel id is updated as well.
        this.setId(model.getId());
        this.type = model.getType();
        this.lastScheduledId = model.getLastScheduledId();
        this.mediaType = model.getMediaType();
        this.mediaTypeName = model.getMediaTypeName();
        this.themes = model.getThemes();
        this.imageUrl = model.getImageUrl();
        this.length = model.getLength();
        this.title = model.getTitle();
        this.notes = model.getNotes();
        this.creator = model.getCreator();
        this.previewUrl = model.getPreviewUrl();
        this.thumbnailUrl = model.getThumbnailUrl();
        this.formattedLength = model.getFormattedLength();
        this.lastScheduledDates = model.getLastScheduledDates();
    }

    /**
     * Chains to the no-arg constructor so the attachment and property lists exist before
     * readTypedList fills them.
     */
    private Media(Parcel in) {
        this();
        // Uses setId so the base id matches the id read from the parcel.
        this.setId(in.readInt());
        type = in.readString();
        lastScheduledId = in.readInt();
        mediaType = in.readString();
        mediaTypeName = in.readString();
        themes = in.readString();
        imageUrl = in.readString();
        length = in.readInt();
        title = in.readString();
        notes = in.readString();
        creator = in.readString();
        previewUrl = in.readString();
        thumbnailUrl = in.readString();
        // Fills the existing list, building each element with Attachment.CREATOR to match
        // writeTypedList.
        in.readTypedList(attachments, Attachment.CREATOR);
        formattedLength = in.readString();
        in.readTypedList(properties, Property.CREATOR);
        lastScheduledDates = in.readString();
        titleHash = in.readString();
    }

    /**
     * Android uses this creator to rebuild Media objects, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        public Media createFromParcel(Parcel source) {
            return new Media(source);
        }

        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

}
