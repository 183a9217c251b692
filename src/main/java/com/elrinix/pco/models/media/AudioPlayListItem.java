/*
 * Holds one entry of an audio play list: the play list and section it belongs to, playback and
 * caching flags, an Attachment, song details, its order in the list and section, and loop bounds.
 * isDownloadable and isYouTubeItem work out their answers from these flags and the attachment.
 * createCopy and clone both produce a second item that shares the same Attachment object.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order so the
 * item can be passed between Android components.
 */
package com.elrinix.pco.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Attachment;

public class AudioPlayListItem implements Parcelable, Cloneable {

    /**
     * Starts at -1 and stays there until setId is called. createCopy and the parcel both carry the
     * value over unchanged.
     */
    private int id = -1;

    private int playListId;

    private int playListSectionId;

    private String playListSectionName;

    private boolean isPlaying;

    private boolean isPreparing;

    private boolean cached;

    private boolean caching;

    private boolean queuedForCaching;

    private Attachment attachment;

    private float arrangementBpm;

    private String songKeyName;

    private String artworkUrl;

    private int sequence;

    private int sectionSequence;

    private int loopStart;

    private int loopEnd;

    /**
     * A skipped item is never downloadable, whatever its other flags are.
     */
    private boolean skip;

    // can items be shown in list or enabled for playing / can they be downloaded
    private boolean isViewable;

    // item is a section header
    private transient boolean header;

    // item is currently playing
    private transient boolean active;

    private String arrangementName;

    private String songName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlayListId() {
        return playListId;
    }

    public void setPlayListId(int playListId) {
        this.playListId = playListId;
    }

    public int getPlayListSectionId() {
        return playListSectionId;
    }

    public void setPlayListSectionId(int playListSectionId) {
        this.playListSectionId = playListSectionId;
    }

    public String getPlayListSectionName() {
        return playListSectionName;
    }

    public void setPlayListSectionName(String playListSectionName) {
        this.playListSectionName = playListSectionName;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isPreparing() {
        return isPreparing;
    }

    public void setPreparing(boolean preparing) {
        isPreparing = preparing;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isCaching() {
        return caching;
    }

    public void setCaching(boolean caching) {
        this.caching = caching;
    }

    public boolean isQueuedForCaching() {
        return queuedForCaching;
    }

    public void setQueuedForCaching(boolean queuedForCaching) {
        this.queuedForCaching = queuedForCaching;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public float getArrangementBpm() {
        return arrangementBpm;
    }

    public void setArrangementBpm(float arrangementBpm) {
        this.arrangementBpm = arrangementBpm;
    }

    public String getSongKeyName() {
        return songKeyName;
    }

    public void setSongKeyName(String songKeyName) {
        this.songKeyName = songKeyName;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSectionSequence() {
        return sectionSequence;
    }

    public void setSectionSequence(int sectionSequence) {
        this.sectionSequence = sectionSequence;
    }

    public int getLoopStart() {
        return loopStart;
    }

    public void setLoopStart(int loopStart) {
        this.loopStart = loopStart;
    }

    public int getLoopEnd() {
        return loopEnd;
    }

    public void setLoopEnd(int loopEnd) {
        this.loopEnd = loopEnd;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public boolean isViewable() {
        return isViewable;
    }

    /**
     * Checks left to right and stops at the first check that fails, so the attachment is only read
     * once the item is not skipped, is viewable, and is neither cached nor caching. An Attachment
     * is needed at that point because, unlike isYouTubeItem, there is no null check. Example: a
     * viewable, unskipped, uncached item with caching=true returns false before the attachment is
     * read. With caching=false and a non-YouTube attachment it returns true.
     */
    public boolean isDownloadable() {
        return !isSkip() && isViewable() && !isCached() && !isCaching() && !attachment.isYouTube();
    }

    public void setViewable(boolean viewable) {
        isViewable = viewable;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getArrangementName() {
        return arrangementName;
    }

    public void setArrangementName(String arrangementName) {
        this.arrangementName = arrangementName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * Returns false when there is no attachment, so it can be called on items that were never
     * given one.
     */
    public boolean isYouTubeItem() {
        return attachment != null && attachment.isYouTube();
    }


    /**
     * Sets every field, including the transient header and active flags, through the plain
     * setters. The attachment reference is copied, not the Attachment itself, so changing that
     * Attachment affects both items.
     */
    public AudioPlayListItem createCopy() {
        AudioPlayListItem copy = new AudioPlayListItem();

        copy.setId(this.id);
        copy.setPlayListId(this.playListId);
        copy.setPlayListSectionId(this.playListSectionId);
        copy.setPlayListSectionName(this.playListSectionName);
        copy.setPlaying(this.isPlaying);
        copy.setPreparing(isPreparing);
        copy.setCached(this.cached);
        copy.setCaching(this.caching);
        copy.setQueuedForCaching(this.queuedForCaching);
        copy.setAttachment(this.attachment);
        copy.setArrangementBpm(this.arrangementBpm);
        copy.setSongKeyName(this.songKeyName);
        copy.setArtworkUrl(this.artworkUrl);
        copy.setSequence(this.sequence);
        copy.setSectionSequence(this.sectionSequence);
        copy.setLoopStart(this.loopStart);
        copy.setLoopEnd(this.loopEnd);
        copy.setSkip(this.skip);
        copy.setViewable(this.isViewable);
        copy.setHeader(this.header);
        copy.setActive(this.active);
        copy.setArrangementName(this.arrangementName);
        copy.setSongName(this.songName);

        return copy;
    }

    /**
     * Object.clone makes a shallow copy of every field, so the attachment is shared here as well.
     * Because the class implements Cloneable, the catch branch should not run. If it does, the
     * checked exception is rethrown unchanged without being wrapped. Callers must cast the Object
     * result.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw sneakyThrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because the cast is erased, the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(ex)", so the compiler
        // treats that branch as ending.
        throw (T) thrown;
    }

    @Override
    public String toString() {
        return "AudioPlayListItem{" +
                "id=" + id +
                ", playListId=" + playListId +
                ", playListSectionId=" + playListSectionId +
                ", playListSectionName='" + playListSectionName + '\'' +
                ", isPlaying=" + isPlaying +
                ", isPreparing=" + isPreparing +
                ", cached=" + cached +
                ", caching=" + caching +
                ", queuedForCaching=" + queuedForCaching +
                ", attachment=" + attachment +
                ", arrangementBpm=" + arrangementBpm +
                ", songKeyName='" + songKeyName + '\'' +
                ", artworkUrl='" + artworkUrl + '\'' +
                ", sequence=" + sequence +
                ", sectionSequence=" + sectionSequence +
                ", loopStart=" + loopStart +
                ", loopEnd=" + loopEnd +
                ", skip=" + skip +
                ", isViewable=" + isViewable +
                ", header=" + header +
                ", active=" + active +
                ", arrangementName='" + arrangementName + '\'' +
                ", songName='" + songName + '\'' +
                '}';
    }

    /**
     * Leaves id at -1, numbers at 0, flags false and references null. The Parcel constructor
     * starts here before reading.
     */
    public AudioPlayListItem() {}

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here must have a matching read, in the same position, in the private Parcel
        // constructor, or later fields are read from the wrong bytes. Booleans are written as one
        // byte, 1 for true and 0 for false.
        dest.writeInt(id);
        dest.writeInt(playListId);
        dest.writeInt(playListSectionId);
        dest.writeString(playListSectionName);
        dest.writeByte(isPlaying ? (byte) 1 : (byte) 0);
        dest.writeByte(isPreparing ? (byte) 1 : (byte) 0);
        dest.writeByte(cached ? (byte) 1 : (byte) 0);
        dest.writeByte(caching ? (byte) 1 : (byte) 0);
        dest.writeByte(queuedForCaching ? (byte) 1 : (byte) 0);
        // The attachment is written as a nested Parcelable with the same flags. The reader uses
        // Attachment's class loader to rebuild it.
        dest.writeParcelable(attachment, flags);
        dest.writeFloat(this.arrangementBpm);
        dest.writeString(songKeyName);
        dest.writeString(artworkUrl);
        dest.writeInt(sequence);
        dest.writeInt(sectionSequence);
        dest.writeInt(loopStart);
        dest.writeInt(loopEnd);
        dest.writeByte(skip ? (byte) 1 : (byte) 0);
        dest.writeByte(isViewable ? (byte) 1 : (byte) 0);
        // header and active are transient, but that only affects Java serialization, so both still
        // travel in the parcel.
        dest.writeByte(header ? (byte) 1 : (byte) 0);
        dest.writeByte(active ? (byte) 1 : (byte) 0);
        dest.writeString(arrangementName);
        dest.writeString(songName);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    private AudioPlayListItem(Parcel in) {
        this();
        id = in.readInt();
        playListId = in.readInt();
        playListSectionId = in.readInt();
        playListSectionName = in.readString();
        // Only a byte equal to 1 becomes true. Any other value becomes false.
        isPlaying = in.readByte() == 1;
        isPreparing = in.readByte() == 1;
        cached = in.readByte() == 1;
        caching = in.readByte() == 1;
        queuedForCaching = in.readByte() == 1;
        attachment = in.readParcelable(Attachment.class.getClassLoader());
        arrangementBpm = in.readFloat();
        songKeyName = in.readString();
        artworkUrl = in.readString();
        sequence = in.readInt();
        sectionSequence = in.readInt();
        loopStart = in.readInt();
        loopEnd = in.readInt();
        skip = in.readByte() == 1;
        isViewable = in.readByte() == 1;
        header = in.readByte() == 1;
        active = in.readByte() == 1;
        arrangementName = in.readString();
        songName = in.readString();
    }

    /**
     * Android uses this creator to rebuild items, and arrays of items, from a parcel.
     */
    public static final Parcelable.Creator<AudioPlayListItem> CREATOR = new Parcelable.Creator<AudioPlayListItem>() {
        public AudioPlayListItem createFromParcel(Parcel source) {
            return new AudioPlayListItem(source);
        }

        public AudioPlayListItem[] newArray(int size) {
            return new AudioPlayListItem[size];
        }
    };

}
