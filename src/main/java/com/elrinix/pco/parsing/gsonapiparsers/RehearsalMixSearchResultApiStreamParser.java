/*
 * Reads rehearsal mix search results, copying album, author, CCLI number, ISRC, preview URL,
 * thumbnail and title onto a RehearsalMixSearchResult; any attribute not named here is skipped.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.stream.JsonReader;

import com.elrinix.pco.models.songs.RehearsalMixSearchResult;
import com.elrinix.pco.models.songs.RehearsalMixSearchResults;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

public class RehearsalMixSearchResultApiStreamParser extends BaseApiStreamParser<RehearsalMixSearchResult, RehearsalMixSearchResults> {

    public RehearsalMixSearchResultApiStreamParser() {
        super(
                RehearsalMixSearchResult.class,
                RehearsalMixSearchResults.class);
    }

    @Override
    protected void parseAttribute(String lastName, JsonReader reader, RehearsalMixSearchResult modelObject) throws IOException {
        if (lastName.equals("album")) {
            modelObject.setAlbum(BaseStreamParser.readString(reader));
        } else if (lastName.equals("author")) {
            modelObject.setAuthor(BaseStreamParser.readString(reader));
        } else if (lastName.equals("ccli_number")) {
            // The CCLI number is read as an integer here, while the purchase parser keeps it as a
            // string.
            modelObject.setCcliNumber(BaseStreamParser.readInt(reader));
        } else if (lastName.equals("isrc")) {
            modelObject.setIsrc(BaseStreamParser.readString(reader));
        } else if (lastName.equals("preview_url")) {
            modelObject.setPreviewUrl(BaseStreamParser.readString(reader));
        } else if (lastName.equals("thumbnail")) {
            modelObject.setThumbnail(BaseStreamParser.readString(reader));
        } else if (lastName.equals("title")) {
            modelObject.setTitle(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, lastName);
        }
    }
}
