/*
 * Mutable record describing one download: an id, byte progress and total size, text fields such as
 * title, description and media type, several URIs, numeric status and reason codes, a
 * last-modified timestamp and a separate file-exists flag. Values are set one by one through
 * setters and kept exactly as given; the class converts nothing and checks no relation between
 * them. It travels between Android components as a Parcelable whose byte layout is fixed by the
 * order of writes in writeToParcel.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadManagerItem implements Parcelable {

    /**
     * Stored as a long and parceled with writeLong, so the full 64-bit range survives a round
     * trip.
     */
    private long id;
    /**
     * No bound ties this to totalSizeBytes: the total may be zero or smaller than the progress, so
     * any ratio a caller forms must handle both cases.
     */
    private long bytesDownloadSoFar;
    private String description;
    private long lastModifiedTimestamp;
    private String localUri;
    private String mediaProviderUri;
    private String mediaType;
    /**
     * Reason and status are opaque longs here; no constants or decoding live in this class.
     */
    private long reason;
    private long status;
    private String title;
    private long totalSizeBytes;
    private String uri;

    /**
     * Set only through setFileExists; nothing here inspects localUri or the file system to derive
     * it.
     */
    private boolean fileExists;


    public long getBytesDownloadSoFar() {
        return bytesDownloadSoFar;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getMediaProviderUri() {
        return mediaProviderUri;
    }

    public String getMediaType() {
        return mediaType;
    }

    public long getReason() {
        return reason;
    }

    public long getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalSizeBytes() {
        return totalSizeBytes;
    }

    public String getUri() {
        return uri;
    }

    public void setBytesDownloadSoFar(long bytesDownloadSoFar) {
        this.bytesDownloadSoFar = bytesDownloadSoFar;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastModifiedTimestamp(long lastModifiedTimestamp) {
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public void setMediaProviderUri(String mediaProviderUri) {
        this.mediaProviderUri = mediaProviderUri;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setReason(long reason) {
        this.reason = reason;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalSizeBytes(long totalSizeBytes) {
        this.totalSizeBytes = totalSizeBytes;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isFileExists() {
        return fileExists;
    }

    public void setFileExists(boolean fileExists) {
        this.fileExists = fileExists;
    }

    @Override
    public String toString() {
        return "DownloadManagerItem{" +
                "id=" + id +
                ", bytesDownloadSoFar=" + bytesDownloadSoFar +
                ", description='" + description + '\'' +
                ", lastModifiedTimestamp=" + lastModifiedTimestamp +
                ", localUri='" + localUri + '\'' +
                ", mediaProviderUri='" + mediaProviderUri + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", reason=" + reason +
                ", status=" + status +
                ", title='" + title + '\'' +
                ", totalSizeBytes=" + totalSizeBytes +
                ", uri='" + uri + '\'' +
                ", fileExists=" + fileExists +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The layout is id, progress, description, timestamp, localUri, mediaProviderUri,
        // mediaType, reason, status, title, total size and uri, then one byte for the flag. The
        // parcel constructor reads in exactly this sequence.
        out.writeLong(id);
        out.writeLong(bytesDownloadSoFar);
        out.writeString(description);
        out.writeLong(lastModifiedTimestamp);
        out.writeString(localUri);
        out.writeString(mediaProviderUri);
        out.writeString(mediaType);
        out.writeLong(reason);
        out.writeLong(status);
        out.writeString(title);
        out.writeLong(totalSizeBytes);
        out.writeString(uri);
        // The flag travels as byte 1 for true and 0 for false.
        out.writeByte((byte) (fileExists ? 1 : 0));
    }

    public DownloadManagerItem() {}

    private DownloadManagerItem(Parcel in) {
        // Runs the empty constructor first; every field is then replaced from the parcel.
        this();
        id = in.readLong();
        bytesDownloadSoFar = in.readLong();
        description = in.readString();
        lastModifiedTimestamp = in.readLong();
        localUri = in.readString();
        mediaProviderUri = in.readString();
        mediaType = in.readString();
        reason = in.readLong();
        status = in.readLong();
        title = in.readString();
        totalSizeBytes = in.readLong();
        uri = in.readString();
        // Only a byte equal to 1 reads as true, so any other value, not just 0, restores false.
        fileExists = in.readByte() == 1;
    }

    public static final Parcelable.Creator<DownloadManagerItem> CREATOR = new Parcelable.Creator<DownloadManagerItem>() {
        public DownloadManagerItem createFromParcel(Parcel in) {
            return new DownloadManagerItem(in);
        }

        public DownloadManagerItem[] newArray(int size) {
            return new DownloadManagerItem[size];
        }
    };


}
