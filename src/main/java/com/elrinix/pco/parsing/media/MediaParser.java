/*
 * Declares the media operations: building a filter query string from a MediaFilter and parsing
 * JSON into Media, Medias and MediaSchedules.
 */
package com.elrinix.pco.parsing.media;

import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.pco.models.media.MediaSchedules;
import com.elrinix.pco.models.media.Medias;

public interface MediaParser {

    String buildFilterQuery(MediaFilter filter);

    Medias parseMedias(String json);

    MediaSchedules parseMediaSchedules(String json);

    Media parseMedia(String json);
}
