/*
 * Model of a stored file with name, content type, size, digest, source address, expiry and the id
 * of its parent, carried as a Parcelable. It declares its id a string, so the base model's
 * getToJsonId returns the string id and idMatches compares string ids. setId(int) still keeps this
 * class's integer id and the base integer id equal. setParent records only the parent's id.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

public class File extends BaseModel implements Parcelable {

    public static final String TYPE = "File";

    private int id;
    private String type;
    private String sourceIp;
    private String md5;
    private String contentType;
    private int fileSize;
    private String name;
    private String expiresAt;
    private int parentId;

    public String getContentType() {
        return contentType;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getSourceIp() {
        return sourceIp;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Returning true switches BaseModel's id logic to the string id, e.g. two files with equal
     * integer ids but different string ids do not match.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setParent(Parent parent) {
        // Keeps only the parent's id, which is parceled with the rest; a null parent throws.
        this.parentId = parent.getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the private parcel constructor field for field, ending with
        // parentId.
        out.writeInt(id);
        out.writeString(type);
        out.writeString(sourceIp);
        out.writeString(md5);
        out.writeString(contentType);
        out.writeInt(fileSize);
        out.writeString(name);
        out.writeString(expiresAt);
        out.writeInt(parentId);
    }

    public File() {}

    private File(Parcel in) {
        this();
        // Goes through setId so the base model's integer id is restored too.
        setId(in.readInt());
        type = in.readString();
        sourceIp = in.readString();
        md5 = in.readString();
        contentType = in.readString();
        fileSize = in.readInt();
        name = in.readString();
        expiresAt = in.readString();
        parentId = in.readInt();
    }

    public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        public File createFromParcel(Parcel in) {
            return new File(in);
        }

        public File[] newArray(int size) {
            return new File[size];
        }
    };
}
