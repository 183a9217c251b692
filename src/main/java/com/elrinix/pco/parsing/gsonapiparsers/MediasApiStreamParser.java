package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Maps media attributes onto Media. Every field not listed is skipped so the reader stays aligned.
 */
public class MediasApiStreamParser extends BaseApiStreamParser<Media, Medias> {

    public MediasApiStreamParser() {
        super(Media.class, Medias.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader jsonReader, Media updateParser) throws IOException {
        if (name.equals("media_type")) {
            updateParser.setMediaType(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("media_type_name")) {
            updateParser.setMediaTypeName(BaseStreamParser.readString(jsonReader));
        }  else if (name.equals("themes")) {
            updateParser.setThemes(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("image_url")) {
            updateParser.setImageUrl(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("length")) {
            // length is read as an int, not a string.
            updateParser.setLength(BaseStreamParser.readInt(jsonReader));
        } else if (name.equals("formatted_length")) {
            updateParser.setFormattedLength(BaseStreamParser.readString(jsonReader));
        }  else if (name.equals("title")) {
            updateParser.setTitle(BaseStreamParser.readString(jsonReader));
        }  else if (name.equals("creator_name")) {
            // The JSON name is creator_name, but the value is stored through setCreator.
            updateParser.setCreator(BaseStreamParser.readString(jsonReader));
        }  else if (name.equals("preview_url")) {
            updateParser.setPreviewUrl(BaseStreamParser.readString(jsonReader));
        }  else if (name.equals("thumbnail_url")) {
            updateParser.setThumbnailUrl(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, name);
        }
    }
}
