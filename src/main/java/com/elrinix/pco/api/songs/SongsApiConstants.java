/*
 * Builds URL templates for the songs endpoints, each starting with https and the host that the
 * inherited getApiHost returns at call time. Each template is meant for String.format: %d slots
 * take numeric ids in path order (song, arrangement, key), and %s slots take text such as an
 * order, a filter value or a title. String.format inserts text unchanged, so anything put into a
 * query slot is used exactly as given. Several getters return the same template under different
 * names.
 */
package com.elrinix.pco.api.songs;

import com.elrinix.pco.api.ApiConstants;

public class SongsApiConstants extends ApiConstants {

    public static final String getKeysUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/keys";
    }

    public static final String getKeyAttachmentsUrl() {
        // Three ids in order: song, arrangement, key.
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/keys/%d/attachments";
    }

    /**
     * Import at arrangement level; getKeyPraiseChartsImportUrl adds a key id as a third slot.
     */
    public static final String getPraiseChartsImportUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/praise_charts_import";
    }

    public static final String getKeyPraiseChartsImportUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/keys/%d/praise_charts_import";
    }

    public static final String getPraiseChartsSearchUrl() {
        // Has no placeholders, so it can be used without String.format.
        return "https://" + getApiHost() + "/services/v2/praise_charts_search";
    }

    public static final String getRecentArrangementUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/recent_arrangement";
    }

    public static final String getRehearsalMixFindSongUrl() {
        return "https://" + getApiHost() + "/services/v2/rehearsal_mix_find_song";
    }

    public static final String getRehearsalMixSearchUrl() {
        return "https://" + getApiHost() + "/services/v2/rehearsal_mix_search";
    }

    public static final String getSongUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d";
    }

    public static final String getSongsSearchUrl() {
        // Three slots in order: page size as a number, order as text, and the hidden filter as
        // text, e.g. (25, "title", "false") gives per_page=25&order=title&where[hidden]=false.
        return "https://" + getApiHost() + "/services/v2/songs?per_page=%d&order=%s&where[hidden]=%s";
    }

    public static final String getArrangementSongSchedulesUrl() {
        // Slots are song id, arrangement id, then order text; the filter and amount=3 are fixed in
        // the template and cannot be set by the caller.
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/song_schedules?order=%s&filter=most_recent_with_upcoming&amount=3";
    }

    public static final String getSongAttachmentsUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/attachments";
    }

    public static final String getSongSchedulesUrl() {
        // Song-level twin of getArrangementSongSchedulesUrl, with only the song id and order to
        // fill.
        return "https://" + getApiHost() + "/services/v2/songs/%d/song_schedules?order=%s&filter=most_recent_with_upcoming&amount=3";
    }

    public static final String getArrangementUrl() {
        // Same path as getArrangementDetailUrl and getArrangementResourceUrl.
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d";
    }

    public static final String getKeyUrl() {
        // Same path as getArrangementKeyDetailUrl and getKeyDetailUrl: song, arrangement, then key
        // id.
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/keys/%d";
    }

    public static final String getSongArrangementsUrl() {
        // Same path as getArrangementsUrl; one slot for the song id.
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements";
    }

    public static final String getArrangementKeysUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/keys";
    }

    public static final String getSongsUrl() {
        return "https://" + getApiHost() + "/services/v2/songs";
    }

    public static final String getArrangementDetailUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d";
    }

    public static final String getArrangementsUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements";
    }

    public static final String getArrangementAttachmentsUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/attachments";
    }

    public static final String getArrangementTagsUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/tags";
    }

    public static final String getAssignArrangementTagsUrl() {
        // Tag assignment for an arrangement; getAssignSongTagsUrl is the song-level form with only
        // a song id.
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/assign_tags";
    }

    public static final String getAssignSongTagsUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/assign_tags";
    }

    public static final String getCommunitySongUrl() {
        // The id slot is %s, so an int id is formatted through its string form.
        return "https://" + getApiHost() + "/services/v2/community_songs/%s";
    }

    public static final String getCommunitySongSearchUrl() {
        // The title goes straight into the where filter as given.
        return "https://" + getApiHost() + "/services/v2/community_songs?where[song_title]=%s";
    }

    public static final String getArrangementResourceUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d";
    }

    public static final String getArrangementKeyDetailUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/keys/%d";
    }

    public static final String getSongSearchByTitleUrl() {
        // Slots are order then title; the page size is fixed at 100.
        return "https://" + getApiHost() + "/services/v2/songs?per_page=100&order=%s&where[title]=%s";
    }

    public static final String getSongByCcliUrl() {
        // per_page=1 means at most one song comes back per request for the ccli number.
        return "https://" + getApiHost() + "/services/v2/songs?per_page=1&where[ccli_number]=%d";
    }

    public static final String getSongByRehearsalMixUrl() {
        // The rehearsal mix id is text (%s), with the page size fixed at 1.
        return "https://" + getApiHost() + "/services/v2/songs?per_page=1&where[arrangement_rehearsal_mix_id]=%s";
    }

    public static final String getKeyDetailUrl() {
        return "https://" + getApiHost() + "/services/v2/songs/%d/arrangements/%d/keys/%d";
    }

}
