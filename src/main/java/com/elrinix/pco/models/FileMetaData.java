/*
 * Immutable triple of a file's name, MIME type and size as a long, with a readable toString; no
 * values are checked.
 */
package com.elrinix.pco.models;

public class FileMetaData {
    public final String name;
    public final String mimeType;
    public final long size;

    public FileMetaData(String name, String mimeType, long size) {
        this.name = name;
        this.mimeType = mimeType;
        this.size = size;
    }

    @Override
    public String toString() {
        return "FileMetaData{" +
                "name='" + name + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", size=" + size +
                '}';
    }
}
