/*
 * Holds a destination as a type, id and name, with an optional child for a nested level such as an
 * arrangement under a song. Instances come only from the static factories or from a parcel. The
 * whole chain of children travels through intents by writing itself recursively. Ids are kept as
 * strings, built from ints here and parsed back to ints when navigation extras are built.
 */
package com.elrinix.planningcenteronline.attachments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes where a file is attached: a typed, named target with an optional child target.
 */
public class FileDestinationInfo implements Parcelable {

    /**
     * The factories set "Song", "Arrangement" or "Media", while createFromFields accepts any
     * value.
     */
    public String type;

    public String id;

    public String name;

    /**
     * Null when there is no nested level; each child may hold its own child.
     */
    public FileDestinationInfo child;

    /**
     * Leaves child null and stores id as given. Numeric ids are still needed if the type is "Song"
     * or "Media" and navigation extras are built.
     */
    public static FileDestinationInfo createFromFields(String type, String id, String name) {
        FileDestinationInfo fileDestinationInfo = new FileDestinationInfo();
        fileDestinationInfo.type = type;
        fileDestinationInfo.id = id;
        fileDestinationInfo.name = name;
        return fileDestinationInfo;
    }

    public static FileDestinationInfo createSong(int songId, String songName) {
        FileDestinationInfo fileDestinationInfo = new FileDestinationInfo();
        fileDestinationInfo.type = "Song";
        fileDestinationInfo.id = String.valueOf(songId);
        fileDestinationInfo.name = songName;
        return fileDestinationInfo;
    }

    /**
     * Builds a two-level chain: the song at the top and an "Arrangement" child holding
     * arrangementId and arrangementName.
     */
    public static FileDestinationInfo createSongWithArrangement(int songId, String songName, int arrangementId, String arrangementName) {
        FileDestinationInfo fileDestinationInfo = new FileDestinationInfo();
        fileDestinationInfo.type = "Song";
        fileDestinationInfo.id = String.valueOf(songId);
        fileDestinationInfo.name = songName;
        FileDestinationInfo arrangementInfo = new FileDestinationInfo();
        arrangementInfo.type = "Arrangement";
        arrangementInfo.id = String.valueOf(arrangementId);
        arrangementInfo.name = arrangementName;
        fileDestinationInfo.child = arrangementInfo;
        return fileDestinationInfo;
    }

    public static FileDestinationInfo createMedia(int mediaId, String mediaName) {
        FileDestinationInfo fileDestinationInfo = new FileDestinationInfo();
        fileDestinationInfo.type = "Media";
        fileDestinationInfo.id = String.valueOf(mediaId);
        fileDestinationInfo.name = mediaName;
        return fileDestinationInfo;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public String toString() {
        return "AddFileDestinationInfo{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", child=" + child +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of type, id, name and child must match the read order in the Parcel
        // constructor, or fields come back shifted.
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(name);
        // Writes the child with its class name, recursing down the chain; a null child is written
        // as null and read back as null.
        dest.writeParcelable(child, flags);
    }

    /**
     * Private, so instances come only from the factories and CREATOR.
     */
    private FileDestinationInfo() {

    }

    private FileDestinationInfo(Parcel in) {
        this();
        type = in.readString();
        id = in.readString();
        name = in.readString();
        // Passes this class's loader so the nested child's class can be resolved when the chain is
        // unpacked.
        child = in.readParcelable(FileDestinationInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<FileDestinationInfo> CREATOR
            = new Parcelable.Creator<FileDestinationInfo>() {
        public FileDestinationInfo createFromParcel(Parcel in) {
            return new FileDestinationInfo(in);
        }

        public FileDestinationInfo[] newArray(int size) {
            return new FileDestinationInfo[size];
        }
    };
}
