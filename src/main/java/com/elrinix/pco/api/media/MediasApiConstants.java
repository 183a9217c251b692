/*
 * Holds the media endpoint URL templates and the two-way mapping between media type keys and
 * display names. Each template method rebuilds its string from ApiConstants.getApiHost() on every
 * call, so a changed host is picked up, and leaves placeholders for String.format.
 */
package com.elrinix.pco.api.media;

import com.elrinix.pco.api.ApiConstants;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediasApiConstants extends ApiConstants {

    // media type key -> display name
    public static final Map<String, String> mediaTypeNames = buildMediaTypeNames();
    // display name -> media type key
    public static final Map<String, String> mediaTypeKeys = buildMediaTypeKeys();

    /**
     * Placeholders in order are page size, sort order and hidden flag, for example 100, a sort
     * value and false.
     */
    public static final String mediaListUrl() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/media?per_page=%d&order=%s&where[hidden]=%s";
    }

    public static final String mediaUrl() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/media/%d";
    }

    /**
     * The filter value is inserted into the query as given, so it must already be URL-encoded.
     */
    public static final String mediaFilterUrl() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/media?per_page=%d&filter=%s";
    }

    public static final String mediaFilterSearchUrl() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/media?per_page=%d&filter=%s";
    }

    /**
     * Takes the media id; the attachments, tags and schedules templates all extend the /media/%d
     * path of mediaUrl.
     */
    public static final String mediaAttachmentsUrl() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/media/%d/attachments";
    }

    public static final String mediaTagsUrl() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/media/%d/tags";
    }

    public static final String mediaSchedulesUrl() {
        return "https://" + ApiConstants.getApiHost() + "/services/v2/media/%d/media_schedules";
    }

    /**
     * Inverse of buildMediaTypeNames, so a new media type needs its pair in both maps or lookups
     * in one direction will miss it. LinkedHashMap keeps the listed order for iteration, and the
     * unmodifiable wrapper makes put throw UnsupportedOperationException.
     */
    private static Map<String, String> buildMediaTypeKeys() {
        Map<String, String> mediaTypeKeys = new LinkedHashMap<>();
        mediaTypeKeys.put("Audio", "audio");
        mediaTypeKeys.put("Background Audio", "background_audio");
        mediaTypeKeys.put("Background Image", "background_image");
        mediaTypeKeys.put("Background Video", "background_video");
        mediaTypeKeys.put("Countdown", "countdown");
        mediaTypeKeys.put("Document", "document");
        mediaTypeKeys.put("Drama", "drama");
        mediaTypeKeys.put("Image", "image");
        mediaTypeKeys.put("Powerpoint", "powerpoint");
        mediaTypeKeys.put("Song Video", "song_video");
        mediaTypeKeys.put("Video", "video");
        return Collections.unmodifiableMap(mediaTypeKeys);
    }

    /**
     * Keys are lower-case with underscores; for example "background_video" maps to "Background
     * Video".
     */
    private static Map<String, String> buildMediaTypeNames() {
        Map<String, String> mediaTypeNames = new LinkedHashMap<>();
        mediaTypeNames.put("audio", "Audio");
        mediaTypeNames.put("background_audio", "Background Audio");
        mediaTypeNames.put("background_image", "Background Image");
        mediaTypeNames.put("background_video", "Background Video");
        mediaTypeNames.put("countdown", "Countdown");
        mediaTypeNames.put("document", "Document");
        mediaTypeNames.put("drama", "Drama");
        mediaTypeNames.put("image", "Image");
        mediaTypeNames.put("powerpoint", "Powerpoint");
        mediaTypeNames.put("song_video", "Song Video");
        mediaTypeNames.put("video", "Video");
        return Collections.unmodifiableMap(mediaTypeNames);
    }

}
