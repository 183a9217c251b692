/*
 * Parses file resources into File models from six attributes and registers no related parsers.
 * file_size is the only numeric one; the rest, expires_at included, are stored as strings.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.File;
import com.elrinix.pco.models.Files;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class FilesApiStreamParser extends BaseApiStreamParser<File, Files> {

    public FilesApiStreamParser() {
        super(File.class, Files.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, File item) throws IOException {
        if (attributeName.equals("source_ip")) {
            item.setSourceIp(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("md5")) {
            item.setMd5(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("content_type")) {
            item.setContentType(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("file_size")) {
            // file_size goes through readInt, so the model holds it as an int, whose range ends at
            // 2,147,483,647.
            item.setFileSize(BaseStreamParser.readInt(jsonReader));
        } else if (attributeName.equals("name")) {
            item.setName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("expires_at")) {
            item.setExpiresAt(BaseStreamParser.readString(jsonReader));
        } else {
            // Unlisted attributes are handed to skipValue along with their name.
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }

}
