/*
 * Model for one attachment: it holds the metadata parsed for it (file name, URLs, type strings,
 * the object it is linked to, view offsets and zoom) plus client-side state such as downloading,
 * the PlanItem parent and the skip flag. The boolean helpers classify an attachment by its
 * attachmentType string, its linkedObjectType, or the extension of filename. Instances round-trip
 * through an Android Parcel: the private constructor reads fields in exactly the order
 * writeToParcel writes them, and parent and skip are never parcelled. clone copies field by field
 * through the setters, so the copy shares the same customZooms list and parent reference.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Attachment extends BaseModel implements Parcelable {

    /**
     * Placed between url and updatedAt by generateCacheKey.
     */
    private static final String CACHE_KEY_SEPARATOR = ":";

    public static final Pattern REMOTE_LINK_PATTERN = Pattern.compile("\\Ahttps?:\\/\\/.*\\..*\\z");

    private String id;
    private String type;
    private String attachmentType;
    private String filename;
    private String displayName;
    private String url;
    private boolean streamable;
    private boolean webStreamable;
    private boolean downloadable;
    private boolean allowMp3Download;
    private String createdAt;
    private int createdById;
    private String updatedAt;
    private String contentType;
    private String secureLink;
    private int size;
    private int linkedObjectId;
    private String linkedObjectType;
    private String commaSeparatedPageOrder;
    private String commaSeparatedAttachmentTypeIds;
    private float offsetX;
    private float offsetY;
    private float zoom;
    /**
     * Starts at -1 rather than 0, and clone and the Parcel round-trip both carry it over.
     */
    private int annotationUserId = -1;
    /**
     * Initialised to an empty list because the Parcel constructor fills this existing list through
     * readTypedList instead of assigning a new one.
     */
    private List<CustomZoom> customZooms = new ArrayList<>();
    private String remoteLink;

    private String expiresAt;
    private String partImageUrl;
    /**
     * Transient and absent from writeToParcel, so an unparcelled copy always has a null parent;
     * only clone and setParent(PlanItem) set it.
     */
    private transient PlanItem parent;
    private boolean downloading;
    private String convertedUrl;
    private String apiLink;
    private boolean hasPreview;

    /**
     * A nullable Boolean, so "not set" (null) stays distinct from false; it is neither parcelled
     * nor copied by clone, so both produce null here.
     */
    private transient Boolean skip;

    /**
     * Reads every field in the same order and with the same types as writeToParcel; adding,
     * removing or reordering a field in only one of the two shifts every later read. Booleans come
     * back as bytes compared with 1, and the id goes through setId so BaseModel receives it too.
     */
    private Attachment(Parcel in) {
        this();
        setId(in.readString());
        type = in.readString();
        attachmentType = in.readString();
        filename = in.readString();
        displayName = in.readString();
        url = in.readString();
        streamable = in.readByte() == 1;
        webStreamable = in.readByte() == 1;
        downloadable = in.readByte() == 1;
        allowMp3Download = in.readByte() == 1;
        createdAt = in.readString();
        createdById = in.readInt();
        updatedAt = in.readString();
        contentType = in.readString();
        secureLink = in.readString();
        size = in.readInt();
        linkedObjectId = in.readInt();
        linkedObjectType = in.readString();
        commaSeparatedPageOrder = in.readString();
        commaSeparatedAttachmentTypeIds = in.readString();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        zoom = in.readFloat();
        annotationUserId = in.readInt();
        // Fills the list created by the field initialiser, using CustomZoom.CREATOR for each
        // element.
        in.readTypedList(customZooms, CustomZoom.CREATOR);
        remoteLink = in.readString();
        expiresAt = in.readString();
        partImageUrl = in.readString();
        downloading = in.readByte() == 1;
        convertedUrl = in.readString();
        apiLink = in.readString();
        hasPreview = in.readByte() == 1;
    }

    public Attachment() {
    }

    @Override
    public Attachment clone() {
        Attachment clone = new Attachment();
        clone.setId(id);
        clone.setType(type);
        clone.setAttachmentType(attachmentType);
        clone.setFilename(filename);
        clone.setDisplayName(displayName);
        clone.setUrl(url);
        clone.setStreamable(streamable);
        clone.setWebStreamable(webStreamable);
        clone.setDownloadable(downloadable);
        clone.setAllowMp3Download(allowMp3Download);
        clone.setCreatedAt(createdAt);
        clone.setCreatedById(createdById);
        clone.setUpdatedAt(updatedAt);
        clone.setContentType(contentType);
        clone.setSecureLink(secureLink);
        clone.setSize(size);
        clone.setLinkedObjectId(linkedObjectId);
        clone.setLinkedObjectType(linkedObjectType);
        clone.setCommaSeparatedPageOrder(commaSeparatedPageOrder);
        clone.setCommaSeparatedAttachmentTypeIds(commaSeparatedAttachmentTypeIds);
        clone.setOffsetX(offsetX);
        clone.setOffsetY(offsetY);
        clone.setZoom(zoom);
        clone.setParent(parent);
        clone.setAnnotationUserId(annotationUserId);
        clone.setCustomZooms(customZooms);
        clone.setRemoteLink(remoteLink);
        clone.setExpiresAt(expiresAt);
        clone.setPartImageUrl(partImageUrl);
        clone.setDownloading(downloading);
        clone.setConvertedUrl(convertedUrl);
        clone.setApiLink(apiLink);
        clone.setHasPreview(hasPreview);
        return clone;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    /**
     * Appends ":" and updatedAt only when updatedAt is non-null and non-empty, so a url "a" with
     * updatedAt "b" gives "a:b", while a null or empty updatedAt gives just "a". A null url
     * contributes the text "null".
     */
    public String generateCacheKey() {
        return this.url + ((this.updatedAt != null && this.updatedAt.length() > 0) ? CACHE_KEY_SEPARATOR + this.updatedAt : "");
    }

    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    /**
     * TextUtils.equals treats null safely, so a null linkedObjectType returns false.
     */
    public boolean isArrangementAttachment() {
        return TextUtils.equals(this.linkedObjectType, "Arrangement");
    }

    /**
     * Cuts at the last dot, so "song.v2.pdf" gives "song.v2" and ".pdf" gives an empty string; a
     * null name or one without a dot is returned unchanged.
     */
    public String getFilenameWithoutExtension() {
        if (filename != null && filename.contains(".")) {
            return filename.substring(0, filename.lastIndexOf('.'));
        }
        return filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isStreamable() {
        return streamable;
    }

    public void setStreamable(boolean streamable) {
        this.streamable = streamable;
    }

    public boolean isWebStreamable() {
        return webStreamable;
    }

    public void setWebStreamable(boolean webStreamable) {
        this.webStreamable = webStreamable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isAllowMp3Download() {
        return allowMp3Download;
    }

    public void setAllowMp3Download(boolean allowMp3Download) {
        this.allowMp3Download = allowMp3Download;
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

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSecureLink() {
        return secureLink;
    }

    public void setSecureLink(String secureLink) {
        this.secureLink = secureLink;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * True when the linked object type is Song, Arrangement or Key; isArrangementAttachment
     * matches Arrangement only.
     */
    public boolean isAssociatedWithArrangement() {
        return TextUtils.equals(this.linkedObjectType, "Song") ||
                TextUtils.equals(this.linkedObjectType, "Arrangement") ||
                TextUtils.equals(this.linkedObjectType, "Key");
    }

    public int getLinkedObjectId() {
        return linkedObjectId;
    }

    public void setLinkedObjectId(int linkedObjectId) {
        this.linkedObjectId = linkedObjectId;
    }

    public String getLinkedObjectType() {
        return linkedObjectType;
    }

    public void setLinkedObjectType(String linkedObjectType) {
        this.linkedObjectType = linkedObjectType;
    }

    public String getCommaSeparatedPageOrder() {
        return commaSeparatedPageOrder;
    }

    public void setCommaSeparatedPageOrder(String commaSeparatedPageOrder) {
        this.commaSeparatedPageOrder = commaSeparatedPageOrder;
    }

    public String getCommaSeparatedAttachmentTypeIds() {
        return commaSeparatedAttachmentTypeIds;
    }

    public void setCommaSeparatedAttachmentTypeIds(String commaSeparatedAttachmentTypeIds) {
        this.commaSeparatedAttachmentTypeIds = commaSeparatedAttachmentTypeIds;
    }

    /**
     * When the filter is off, or the attachment has no type ids, the attachment is viewable. An
     * attachment that has type ids is hidden from a user with none. Otherwise it is viewable only
     * if the two lists share at least one id.
     */
    public boolean isViewableForUserTypes(boolean filterEnabled, String commaSeparatedUserTypeIds) {
        if (!filterEnabled) {
            return true;
        }
        boolean missingAttachmentRestrction = this.commaSeparatedAttachmentTypeIds == null || this.commaSeparatedAttachmentTypeIds.equals("");
        if (missingAttachmentRestrction) {
            return true;
        }
        boolean missingUserRestrction = commaSeparatedUserTypeIds == null || commaSeparatedUserTypeIds.equals("");
        if (missingUserRestrction && !missingAttachmentRestrction) {
            return false;
        }
        if (missingUserRestrction && missingAttachmentRestrction) {
            return true;
        }
        // The split removes whitespace only around commas, so for attachment "1, 2" and user "3,2"
        // the lists are [1, 2] and [3, 2] and "2" matches; leading or trailing spaces on the whole
        // string remain part of the first or last id.
        List<String> attachmentTypeIds = Arrays.asList(this.commaSeparatedAttachmentTypeIds.split("\\s*,\\s*"));
        List<String> userTypeIds = Arrays.asList(commaSeparatedUserTypeIds.split("\\s*,\\s*"));
        for (String id : attachmentTypeIds) {
            if (userTypeIds.contains(id)) {
                return true;
            }
        }
        return false;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Ignores its argument; the stored parent changes only through the PlanItem overload below.
     */
    @Override
    public void setParent(Parent parent) {

    }

    public PlanItem getParent() {
        return this.parent;
    }

    public void setParent(PlanItem parent) {
        this.parent = parent;
    }

    /**
     * A prefix match, so any attachmentType that begins with "AttachmentChart" counts.
     */
    public boolean isChart() {
        return attachmentType != null && attachmentType.startsWith("AttachmentChart");
    }

    /**
     * Also requires a non-null filename, unlike isChart and isLink.
     */
    public boolean isRehearsalMix() {
        return filename != null && attachmentType != null && attachmentType.equals("AttachmentRehearsalMix");
    }

    public boolean isRehearsalMixV2() {
        return filename != null && attachmentType != null && attachmentType.equals("AttachmentRehearsalMixV2");
    }

    /**
     * True for every non-null attachmentType that isChart rejects; a null attachmentType makes
     * both methods return false.
     */
    public boolean isEditable() {
        return attachmentType != null && !attachmentType.startsWith("AttachmentChart");
    }

    public boolean isLink() {
        return "AttachmentLink".equals(attachmentType);
    }

    public boolean isYouTube() {
        return "AttachmentYoutube".equals(attachmentType);
    }

    /**
     * Lowercases the name before the suffix checks, so "PHOTO.JPG" matches.
     */
    public boolean isImage() {
        if (filename == null) {
            return false;
        }
        return filename.toLowerCase().endsWith(".jpg") ||
                filename.toLowerCase().endsWith(".jpeg") ||
                filename.toLowerCase().endsWith(".png") ||
                filename.toLowerCase().endsWith(".bmp") ||
                filename.toLowerCase().endsWith(".gif") ||
                filename.toLowerCase().endsWith(".webp");
    }

    public boolean isPdf() {
        if (filename == null) {
            return false;
        }
        return filename.toLowerCase().endsWith(".pdf");
    }

    /**
     * Every entry is a suffix test except ".doc", which uses contains, so ".docx" and any name
     * containing ".doc" also match.
     */
    public boolean isDoc() {
        if (filename == null) {
            return false;
        }
        return filename.toLowerCase().endsWith(".numbers") ||
                filename.toLowerCase().endsWith(".pages") ||
                filename.toLowerCase().endsWith(".key") ||
                filename.toLowerCase().endsWith(".htm") ||
                filename.toLowerCase().endsWith(".html") ||
                filename.toLowerCase().endsWith(".xlsx") ||
                filename.toLowerCase().endsWith(".txt") ||
                filename.toLowerCase().endsWith(".rtf") ||
                filename.toLowerCase().endsWith(".csv") ||
                filename.toLowerCase().contains(".doc");
    }

    public boolean isVideo() {
        if (filename == null) {
            return false;
        }
        return filename.toLowerCase().endsWith(".mp4");
    }

    /**
     * Suffix list used only by isExpandedAudio.
     */
    private boolean isAudioFile() {
        if (filename == null) {
            return false;
        }
        return filename.toLowerCase().endsWith(".m4a") ||
                filename.toLowerCase().endsWith(".mp3") ||
                filename.toLowerCase().endsWith(".aac") ||
                filename.toLowerCase().endsWith(".3gp") ||
                filename.toLowerCase().endsWith(".wav") ||
                filename.toLowerCase().endsWith(".aiff");
    }

    /**
     * Both filename and attachmentType must be non-null, so an ".mp3" whose attachmentType is null
     * returns false; rehearsal-mix types qualify whatever their extension.
     */
    public boolean isExpandedAudio() {
        return filename != null && attachmentType != null && (isAudioFile() || attachmentType.equals("AttachmentRehearsalMix") || attachmentType.equals("AttachmentRehearsalMixV2"));
    }

    /**
     * Uses contains, so ".fla" matches anywhere in the lowercased name, not only at the end.
     */
    public boolean isFlash() {
        if (filename == null) {
            return false;
        }
        return filename.toLowerCase().contains(".fla");
    }

    /**
     * Uses contains, so both ".ppt" and ".pptx" match.
     */
    public boolean isSlideShow() {
        if (filename == null) {
            return false;
        }
        return filename.toLowerCase().contains(".ppt");
    }

    public List<CustomZoom> getCustomZooms() {
        return customZooms;
    }

    public void setCustomZooms(List<CustomZoom> customZooms) {
        this.customZooms = customZooms;
    }

    public int getAnnotationUserId() {
        return annotationUserId;
    }

    public void setAnnotationUserId(int annotationUserId) {
        this.annotationUserId = annotationUserId;
    }

    public Boolean getSkip() {
        return skip;
    }

    public void setSkip(Boolean skip) {
        this.skip = skip;
    }

    public String getRemoteLink() {
        return remoteLink;
    }

    public void setRemoteLink(String remoteLink) {
        this.remoteLink = remoteLink;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getPartImageUrl() {
        return partImageUrl;
    }

    public void setPartImageUrl(String partImageUrl) {
        this.partImageUrl = partImageUrl;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isKeyAttachment() {
        return TextUtils.equals(this.linkedObjectType, "Key");
    }

    public String getConvertedUrl() {
        return convertedUrl;
    }

    public void setConvertedUrl(String convertedUrl) {
        this.convertedUrl = convertedUrl;
    }

    public String getApiLink() {
        return apiLink;
    }

    public void setApiLink(String apiLink) {
        this.apiLink = apiLink;
    }

    public boolean isHasPreview() {
        return hasPreview;
    }

    public void setHasPreview(boolean hasPreview) {
        this.hasPreview = hasPreview;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Attachment{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", attachmentType='" + attachmentType + '\'' +
                ", filename='" + filename + '\'' +
                ", displayName='" + displayName + '\'' +
                ", url='" + url + '\'' +
                ", streamable=" + streamable +
                ", webStreamable=" + webStreamable +
                ", downloadable=" + downloadable +
                ", allowMp3Download=" + allowMp3Download +
                ", createdAt='" + createdAt + '\'' +
                ", createdById=" + createdById +
                ", updatedAt='" + updatedAt + '\'' +
                ", contentType='" + contentType + '\'' +
                ", secureLink='" + secureLink + '\'' +
                ", size=" + size +
                ", linkedObjectId=" + linkedObjectId +
                ", linkedObjectType='" + linkedObjectType + '\'' +
                ", commaSeparatedPageOrder='" + commaSeparatedPageOrder + '\'' +
                ", commaSeparatedAttachmentTypeIds='" + commaSeparatedAttachmentTypeIds + '\'' +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", zoom=" + zoom +
                ", parent=" + parent +
                ", annotationUserId=" + annotationUserId +
                ", customZooms=" + customZooms +
                ", remoteLink='" + remoteLink + '\'' +
                ", expiresAt='" + expiresAt + '\'' +
                ", partImageUrl='" + partImageUrl + '\'' +
                ", downloading=" + downloading +
                ", convertedUrl='" + convertedUrl + '\'' +
                ", apiLink='" + apiLink + '\'' +
                ", hasPreview=" + hasPreview +
                ", skip=" + skip +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(attachmentType);
        dest.writeString(filename);
        dest.writeString(displayName);
        dest.writeString(url);
        dest.writeByte((byte) (streamable ? 1 : 0));
        dest.writeByte((byte) (webStreamable ? 1 : 0));
        dest.writeByte((byte) (downloadable ? 1 : 0));
        dest.writeByte((byte) (allowMp3Download ? 1 : 0));
        dest.writeString(createdAt);
        dest.writeInt(createdById);
        dest.writeString(updatedAt);
        dest.writeString(contentType);
        dest.writeString(secureLink);
        dest.writeInt(size);
        dest.writeInt(linkedObjectId);
        dest.writeString(linkedObjectType);
        dest.writeString(commaSeparatedPageOrder);
        dest.writeString(commaSeparatedAttachmentTypeIds);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeFloat(zoom);
        dest.writeInt(annotationUserId);
        dest.writeTypedList(customZooms);
        dest.writeString(remoteLink);
        dest.writeString(expiresAt);
        dest.writeString(partImageUrl);
        dest.writeByte((byte) (downloading ? 1 : 0));
        dest.writeString(convertedUrl);
        dest.writeString(apiLink);
        dest.writeByte((byte) (hasPreview ? 1 : 0));
    }


    /**
     * Required by Parcelable; createFromParcel delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
