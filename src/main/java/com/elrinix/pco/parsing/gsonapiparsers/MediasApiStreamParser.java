/*
 * Parses media records by matching JSON attribute names exactly to Media setters and skipping
 * every other name. It has no relationships and no output side.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class MediasApiStreamParser extends BaseApiStreamParser<Media, Medias> {

    public MediasApiStreamParser() {
        super(Media.class, Medias.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader jsonReader, Media media) throws IOException {
        if (name.equals("media_type")) {
            media.setMediaType(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("media_type_name")) {
            media.setMediaTypeName(BaseStreamParser.readString(jsonReader));
        }  else if (name.equals("themes")) {
            media.setThemes(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("image_url")) {
            media.setImageUrl(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("length")) {
            // length is the only integer field. formatted_length is read separately as a string,
            // so both forms are stored.
            media.setLength(BaseStreamParser.readInt(jsonReader));
        } else if (name.equals("formatted_length")) {
            media.setFormattedLength(BaseStreamParser.readString(jsonReader));
        }  else if (name.equals("title")) {
            media.setTitle(BaseStreamParser.readString(jsonReader));
        }  else if (name.equals("creator_name")) {
            // The JSON name creator_name feeds setCreator, so the setter name does not mirror the
            // attribute name.
            media.setCreator(BaseStreamParser.readString(jsonReader));
        }  else if (name.equals("preview_url")) {
            media.setPreviewUrl(BaseStreamParser.readString(jsonReader));
        }  else if (name.equals("thumbnail_url")) {
            media.setThumbnailUrl(BaseStreamParser.readString(jsonReader));
        } else {
            // Unmatched names, including ones that differ only in case, are skipped so the reader
            // moves past their values.
            BaseStreamParser.skipValue(jsonReader, name);
        }
    }
}
