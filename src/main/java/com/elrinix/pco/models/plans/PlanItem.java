/*
 * Models one item of a plan, filled from JSON through Gson's SerializedName field mapping and
 * passed between Android components as a Parcelable. The attachment adders and setters make this
 * item the parent of each attachment. setParent goes the other way and takes the plan's id as
 * planId. writeToParcel and the private Parcel constructor form a pair: the constructor must read
 * fields in exactly the order they were written. copyFrom overwrites only some scalar fields, and
 * setId keeps the BaseModel id and the local id field in step.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Song;

import java.util.ArrayList;
import java.util.List;

public class PlanItem extends BaseModel implements Parcelable, Copyable<PlanItem> {

    public static final String TYPE = "Item";

    /**
     * Android rebuilds items from a parcel through this static CREATOR, which hands the work to
     * the private Parcel constructor.
     */
    public static final Parcelable.Creator<PlanItem> CREATOR
            = new Parcelable.Creator<PlanItem>() {
        @Override
        public PlanItem createFromParcel(Parcel in) {
            return new PlanItem(in);
        }

        @Override
        public PlanItem[] newArray(int size) {
            return new PlanItem[size];
        }
    };

    /**
     * Title given to every item made by createNewPlanItem.
     */
    private static final String DEFAULT_ITEM_NAME = "";

    /**
     * flag for whether page reordering is enabled
     * non-persistent
     */
    private transient boolean pageReorderEnabled = false;

    /**
     * Builds a local item with id -1, set through setId so the base id matches, and the default
     * title. The caller supplies the plan, the position in the sequence and the item type; every
     * other field keeps its initial value.
     */
    public static PlanItem createNewPlanItem(int planId, int sequence, String itemType) {
        PlanItem createPlanItem = new PlanItem();
        createPlanItem.setPlanId(planId);
        createPlanItem.setId(-1);
        createPlanItem.setSequence(sequence);
        createPlanItem.setItemType(itemType);
        createPlanItem.setTitle(DEFAULT_ITEM_NAME);
        return createPlanItem;
    }

    public void addAttachment(Attachment attachment) {
        // The list is recreated here if it is null, as it can be after Gson assigns an explicit
        // JSON null to the field.
        if (attachments == null) {
            attachments = new ArrayList<Attachment>();
        }
        // The attachment is linked back to this item before it is added; the mp3 and PDF adders
        // below follow the same order.
        attachment.setParent(this);
        attachments.add(attachment);
    }

    public void addMp3Attachment(Attachment attachment) {
        if (mp3Attachments == null) {
            mp3Attachments = new ArrayList<Attachment>();
        }
        attachment.setParent(this);
        mp3Attachments.add(attachment);
    }

    public void addPdfSongAttachment(Attachment attachment) {
        if (pdfSongAttachments == null) {
            pdfSongAttachments = new ArrayList<Attachment>();
        }
        attachment.setParent(this);
        pdfSongAttachments.add(attachment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a suffix to show after a title. With keyName "G" the result is " - G", while a null
     * or empty keyName gives an empty string rather than null.
     */
    public String generateKeyName() {
        StringBuilder sb = new StringBuilder();
        if (keyName != null && !keyName.equals("")) {
            sb.append(" - ");
            sb.append(keyName);
        }
        return sb.toString();
    }

    public Arrangement getArrangement() {
        return arrangement;
    }

    /**
     * Falls back to defaultVal only when no arrangement is attached; otherwise it returns the
     * arrangement's bpm, whatever its value.
     */
    public float getArrangementBpm(float defaultVal) {
        if (arrangement != null) {
            return arrangement.getBpm();
        }
        return defaultVal;
    }

    public int getArrangementId() {
        return arrangementId;
    }

    /**
     * Returns null when no arrangement is attached, as getSongName does for a missing song.
     */
    public String getArrangementName() {
        if (arrangement != null) {
            return arrangement.getName();
        }
        return null;
    }

    public String getArrangmentSequenceToS() {
        return arrangmentSequenceToS;
    }

    /**
     * returns the url of the arrangement's rehearsal mix thumbnail, if present
     */
    public String getArtworkUrl() {
        String url = null;
        if (arrangement != null) {
            url = arrangement.getRehearsalMixThumbnail();
        }
        return url;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public int getCcliCustomArrangement() {
        return ccliCustomArrangement;
    }

    public int getCcliPrintCollected() {
        return ccliPrintCollected;
    }

    public int getCcliPrintSingle() {
        return ccliPrintSingle;
    }

    public int getCcliRecorded() {
        return ccliRecorded;
    }

    public int getCcliScreen() {
        return ccliScreen;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public String getDomId() {
        return domId;
    }

    /**
     * Reads the local copy written by setId, not the BaseModel value.
     */
    public int getId() {
        return id;
    }

    public String getItemType() {
        return itemType;
    }

    public Key getKey() {
        return key;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getKeyName() {
        return keyName;
    }

    public int getLength() {
        return length;
    }

    public String getLengthFormatted() {
        return lengthFormatted;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public List<Attachment> getMp3Attachments() {
        return mp3Attachments;
    }

    public String getMusicStandAttachmentId() {
        return musicStandAttachmentId;
    }

    public List<Attachment> getPdfSongAttachments() {
        return pdfSongAttachments;
    }

    public int getPlanId() {
        return planId;
    }

    public List<PlanItemNote> getPlanItemNotes() {
        return planItemNotes;
    }

    public List<PlanItemTime> getPlanItemTimes() {
        return planItemTimes;
    }

    public String getSelectedLayoutId() {
        return selectedLayoutId;
    }

    public int getSequence() {
        return sequence;
    }

    public Song getSong() {
        return song;
    }

    public int getSongId() {
        return songId;
    }

    public String getSongName() {
        if (song != null) {
            return song.getTitle();
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isPageReorderEnabled() {
        return pageReorderEnabled;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isPostService() {
        return isPostService;
    }

    public boolean isPreservice() {
        return isPreservice;
    }

    public void setArrangement(Arrangement arrangement) {
        this.arrangement = arrangement;
    }

    public void setArrangementId(int arrangementId) {
        this.arrangementId = arrangementId;
    }

    public void setArrangmentSequenceToS(String arrangmentSequenceToS) {
        this.arrangmentSequenceToS = arrangmentSequenceToS;
    }

    /**
     * Each attachment gets this item as parent before the list is stored. The list object itself
     * is kept as passed, and a null list throws NullPointerException in the loop.
     */
    public void setAttachments(List<Attachment> attachments) {
        for(Attachment attachment:attachments) {
            attachment.setParent(this);
        }
        this.attachments = attachments;
    }

    public void setCcliCustomArrangement(int ccliCustomArrangement) {
        this.ccliCustomArrangement = ccliCustomArrangement;
    }

    public void setCcliPrintCollected(int ccliPrintCollected) {
        this.ccliPrintCollected = ccliPrintCollected;
    }

    public void setCcliPrintSingle(int ccliPrintSingle) {
        this.ccliPrintSingle = ccliPrintSingle;
    }

    public void setCcliRecorded(int ccliRecorded) {
        this.ccliRecorded = ccliRecorded;
    }

    public void setCcliScreen(int ccliScreen) {
        this.ccliScreen = ccliScreen;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDomId(String domId) {
        this.domId = domId;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    @Override
    public void setId(int id) {
        // Writes both the BaseModel id and this class's id field, because getId reads only the
        // local field; assigning the field directly would let the two drift apart.
        super.setId(id);
        this.id = id;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLengthFormatted(String lengthFormatted) {
        this.lengthFormatted = lengthFormatted;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public void setMp3Attachments(List<Attachment> mp3Attachments) {
        for(Attachment attachment:mp3Attachments) {
            attachment.setParent(this);
        }
        this.mp3Attachments = mp3Attachments;
    }

    public void setMusicStandAttachmentId(String musicStandAttachmentId) {
        this.musicStandAttachmentId = musicStandAttachmentId;
    }

    /**
     * The flag is transient and left out of writeToParcel, so it is never read from JSON and is
     * false again on any item rebuilt from a parcel.
     */
    public void setPageReorderEnabled(boolean pageReorderEnable) {
        pageReorderEnabled = pageReorderEnable;
    }

    /**
     * Keeps only the parent's id, as planId, and stores no reference to the parent; a null parent
     * throws NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.planId = parent.getId();
    }

    public void setPdfSongAttachments(List<Attachment> pdfSongAttachments) {
        for(Attachment attachment:pdfSongAttachments) {
            attachment.setParent(this);
        }
        this.pdfSongAttachments = pdfSongAttachments;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanItemNotes(List<PlanItemNote> planItemNotes) {
        this.planItemNotes = planItemNotes;
    }

    public void setPlanItemTimes(List<PlanItemTime> planItemTimes) {
        this.planItemTimes = planItemTimes;
    }

    public void setPostService(boolean isPostService) {
        this.isPostService = isPostService;
    }

    public void setPreservice(boolean isPreservice) {
        this.isPreservice = isPreservice;
    }

    public void setSelectedLayoutId(String selectedLayoutId) {
        this.selectedLayoutId = selectedLayoutId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Lists every field, including the transient pageReorderEnabled. Nested lists, song, key
        // and arrangement print through their own toString.
        return "PlanItem{" +
                "lengthFormatted='" + lengthFormatted + '\'' +
                ", type='" + type + '\'' +
                ", itemType='" + itemType + '\'' +
                ", keyName='" + keyName + '\'' +
                ", sequence=" + sequence +
                ", arrangmentSequenceToS='" + arrangmentSequenceToS + '\'' +
                ", description='" + description + '\'' +
                ", title='" + title + '\'' +
                ", id=" + id +
                ", attachments=" + attachments +
                ", pdfSongAttachments=" + pdfSongAttachments +
                ", mp3Attachments=" + mp3Attachments +
                ", musicStandAttachmentId='" + musicStandAttachmentId + '\'' +
                ", songId=" + songId +
                ", song=" + song +
                ", key=" + key +
                ", arrangementId=" + arrangementId +
                ", arrangement=" + arrangement +
                ", planItemNotes=" + planItemNotes +
                ", planItemTimes=" + planItemTimes +
                ", isPostService=" + isPostService +
                ", commentsCount=" + commentsCount +
                ", isHeader=" + isHeader +
                ", keyId=" + keyId +
                ", ccliRecorded=" + ccliRecorded +
                ", planId=" + planId +
                ", length=" + length +
                ", ccliPrintSingle=" + ccliPrintSingle +
                ", ccliPrintCollected=" + ccliPrintCollected +
                ", isPreservice=" + isPreservice +
                ", medias=" + medias +
                ", detail='" + detail + '\'' +
                ", ccliScreen=" + ccliScreen +
                ", ccliCustomArrangement=" + ccliCustomArrangement +
                ", domId='" + domId + '\'' +
                ", selectedLayoutId='" + selectedLayoutId + '\'' +
                ", pageReorderEnabled=" + pageReorderEnabled +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel format: the private Parcel constructor reads the same
        // fields in the same sequence, so adding or moving a field means changing both places
        // together. pageReorderEnabled is not written.
        dest.writeString(lengthFormatted);
        dest.writeString(type);
        dest.writeString(itemType);
        dest.writeString(keyName);
        dest.writeInt(sequence);
        dest.writeString(arrangmentSequenceToS);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeInt(id);
        // Typed lists are written through each element's own writeToParcel and read back with the
        // matching CREATOR.
        dest.writeTypedList(attachments);
        dest.writeTypedList(pdfSongAttachments);
        dest.writeTypedList(mp3Attachments);
        dest.writeString(musicStandAttachmentId);
        dest.writeInt(songId);
        dest.writeParcelable(song, flags);
        dest.writeParcelable(key, flags);
        dest.writeInt(arrangementId);
        dest.writeParcelable(arrangement, flags);
        dest.writeTypedList(planItemNotes);
        dest.writeTypedList(planItemTimes);
        // Booleans travel as one byte, 1 for true and 0 for false, and are decoded by comparing
        // with 1.
        dest.writeByte((byte) (isPostService ? 1 : 0));
        dest.writeInt(commentsCount);
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeInt(keyId);
        dest.writeInt(ccliRecorded);
        dest.writeInt(planId);
        dest.writeInt(length);
        dest.writeInt(ccliPrintSingle);
        dest.writeInt(ccliPrintCollected);
        dest.writeByte((byte) (isPreservice ? 1 : 0));
        dest.writeTypedList(medias);
        dest.writeString(detail);
        dest.writeInt(ccliScreen);
        dest.writeInt(ccliCustomArrangement);
        dest.writeString(domId);
        dest.writeString(selectedLayoutId);
    }

    /**
     * No-argument constructor that createNewPlanItem and the Parcel constructor both go through.
     */
    public PlanItem() {
        super();
    }

    @Override
    public void copyFrom(PlanItem other) {
        // Copies only id, type, title, sequence, itemType, keyName, length, description and
        // detail. Attachments, notes, times, medias, song, key, arrangement, planId and the other
        // fields keep this item's own values. setId is used so the base id follows the copied one.
        this.setId(other.getId());
        this.type = other.getType();
        this.title = other.getTitle();
        this.sequence = other.getSequence();
        this.itemType = other.getItemType();
        this.keyName = other.getKeyName();
        this.length = other.getLength();
        this.description = other.getDescription();
        this.detail = other.getDetail();
    }

    private PlanItem(Parcel in) {
        // Calling this() means the field initializers have run, so readTypedList gets the non-null
        // empty lists it fills in place.
        this();
        lengthFormatted = in.readString();
        type = in.readString();
        itemType = in.readString();
        keyName = in.readString();
        sequence = in.readInt();
        arrangmentSequenceToS = in.readString();
        description = in.readString();
        title = in.readString();
        // Goes through setId rather than a field write so the BaseModel id matches the parceled
        // one.
        setId(in.readInt());
        in.readTypedList(attachments, Attachment.CREATOR);
        in.readTypedList(pdfSongAttachments, Attachment.CREATOR);
        in.readTypedList(mp3Attachments, Attachment.CREATOR);
        musicStandAttachmentId = in.readString();
        songId = in.readInt();
        // Each nested parcelable is read with its own class's loader so its CREATOR can be found.
        song = in.readParcelable(Song.class.getClassLoader());
        key = in.readParcelable(Key.class.getClassLoader());
        arrangementId = in.readInt();
        arrangement = in.readParcelable(Arrangement.class.getClassLoader());
        in.readTypedList(planItemNotes, PlanItemNote.CREATOR);
        in.readTypedList(planItemTimes, PlanItemTime.CREATOR);
        isPostService = (in.readByte() == 1);
        commentsCount = in.readInt();
        isHeader = (in.readByte() == 1);
        keyId = in.readInt();
        ccliRecorded = in.readInt();
        planId = in.readInt();
        length = in.readInt();
        ccliPrintSingle = in.readInt();
        ccliPrintCollected = in.readInt();
        isPreservice = (in.readByte() == 1);
        in.readTypedList(medias, Media.CREATOR);
        detail = in.readString();
        ccliScreen = in.readInt();
        ccliCustomArrangement = in.readInt();
        domId = in.readString();
        selectedLayoutId = in.readString();
    }

    /**
     * Mirrors the id held by BaseModel; change it through setId.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("attachments")
    private List<Attachment> attachments = new ArrayList<Attachment>();
    /**
     * The PDF and mp3 lists are transient, so Gson skips them, yet they are still parceled. They
     * are filled only through their add and set methods.
     */
    private transient List<Attachment> pdfSongAttachments = new ArrayList<Attachment>();
    private transient List<Attachment> mp3Attachments = new ArrayList<Attachment>();
    @SerializedName("music_stand_attachment_id")
    private String musicStandAttachmentId;
    @SerializedName("song_id")
    private int songId;
    @SerializedName("song")
    private Song song;
    @SerializedName("key")
    private Key key;
    @SerializedName("arrangement_id")
    private int arrangementId;
    @SerializedName("arrangement")
    private Arrangement arrangement;
    @SerializedName("plan_item_notes")
    private List<PlanItemNote> planItemNotes = new ArrayList<PlanItemNote>();
    @SerializedName("plan_item_times")
    private List<PlanItemTime> planItemTimes = new ArrayList<PlanItemTime>();
    @SerializedName("is_postservice")
    private boolean isPostService;
    @SerializedName("comments_count")
    private int commentsCount;
    @SerializedName("is_header")
    private boolean isHeader;
    @SerializedName("key_id")
    private int keyId;
    @SerializedName("ccli_recorded")
    private int ccliRecorded;
    /**
     * Also set by setParent from the parent's id.
     */
    @SerializedName("plan_id")
    private int planId;
    @SerializedName("length_formatted")
    private String lengthFormatted;
    @SerializedName("length")
    private int length;
    @SerializedName("ccli_print_single")
    private int ccliPrintSingle;
    @SerializedName("ccli_print_collected")
    private int ccliPrintCollected;
    @SerializedName("is_preservice")
    private boolean isPreservice;
    @SerializedName("type")
    private String type;
    /**
     * itemType, keyName and selectedLayoutId carry no SerializedName mapping.
     */
    private String itemType;
    /**
     * Filled from the JSON key plan_item_medias.
     */
    @SerializedName("plan_item_medias")
    private List<Media> medias = new ArrayList<Media>();
    @SerializedName("detail")
    private String detail;
    @SerializedName("description")
    private String description;
    @SerializedName("ccli_screen")
    private int ccliScreen;
    @SerializedName("ccli_custom_arrangement")
    private int ccliCustomArrangement;
    @SerializedName("dom_id")
    private String domId;
    private String keyName;

    private String selectedLayoutId;
    @SerializedName("sequence")
    private int sequence;
    /**
     * Filled from the JSON key arrangement_sequence_to_s.
     */
    @SerializedName("arrangement_sequence_to_s")
    private String arrangmentSequenceToS;
    @SerializedName("title")
    private String title;

}
