/*
 * Talks to the songs service over HTTP. Each public method fills a SongsApiConstants URL template
 * with Locale.US formatting, sends it through the shared ApiClient, and turns the response body
 * into models with SongsParser, or with SharedParser for tags and attachments. Reads that span
 * several pages share one loop: a container seeded with the first link is fetched again and again
 * while the parsed page reports a next link. Writes return an ApiResponseWrapper or a raw status
 * code, where 0 means no response was received. saveSong and saveArrangement chain the other
 * methods in a fixed order (create, tag, update, keys, imports) and skip the later steps once a
 * checked step fails.
 */
package com.elrinix.pco.api.songs;

import android.content.Context;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiResponseWithStatus;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.CommunitySongs;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.RecentArrangement;
import com.elrinix.pco.models.songs.RehearsalMixSearchResult;
import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.models.songs.SongScheduledInstances;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.songs.SongsParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Request exceptions are caught inside each method and logged under logTag. Callers see a failed
 * request only as null, an empty or null list, or a zero or non-success code. Code that runs after
 * a request, outside its try block, is not covered by these catches.
 */
public class OnlineSongsApi implements SongsApi {

    /**
     * Sends every request. The paths it gets are either formatted templates or next links taken
     * from earlier responses.
     */
    private ApiClient apiClient;
    /**
     * Builds the JSON bodies and parses the responses for songs, arrangements, keys, schedules and
     * search results.
     */
    private SongsParser songsParser;
    /**
     * Used only to serialize tag assignments and to parse attachment and tag pages.
     */
    private SharedParser sharedParser;

    /**
     * Tag for every Log.e call in this class.
     */
    private String logTag = OnlineSongsApi.class.getSimpleName();

    /**
     * Stores the three collaborators as given, with no null checks.
     */
    public OnlineSongsApi(ApiClient apiClient, SongsParser songsParser, SharedParser sharedParser) {
        this.apiClient = apiClient;
        this.songsParser = songsParser;
        this.sharedParser = sharedParser;
    }

    /**
     * Fetches a single page of songs. With a null nextLink, the first-page URL is built from the
     * search template, the number 100, the sort value and the archived flag, and the filter query
     * is appended. A non-null nextLink is requested unchanged, so songsFilter and sort only shape
     * the first page. Returns null when the request fails or the body is missing.
     */
    @Override
    public Songs getSongs(Context context, SongsFilter songsFilter, String nextLink, String sort) {
        String responseData = null;
        Songs songPagedList = null;
        try {
            if (nextLink == null) {
                // songsFilter may be null here: the archived argument then formats as false, and
                // buildSongsFilterQuery receives null.
                nextLink = String.format(
                        Locale.US,
                        SongsApiConstants.getSongsSearchUrl(),
                        100,
                        sort,
                        songsFilter != null && songsFilter.isShowArchivedSongs()
                );
                nextLink += songsParser.buildSongsFilterQuery(songsFilter);
            }
            responseData = apiClient.get(context, nextLink).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get songs: " + e.getMessage(), e);
        }
        // Parsing runs outside the try, so only errors from building the URL or from the request
        // itself are caught and logged here.
        if (responseData != null) {
            songPagedList = songsParser.parseSongs(responseData);
        }
        return songPagedList;
    }

    /**
     * Looks a song up by CCLI number through a list response and keeps only the first entry. For
     * example, a response holding two songs yields the first and drops the second. Returns null
     * when the request fails, the body is missing, the parser returns null, or the list is empty.
     */
    @Override
    public Song getSongByCcliNumber(Context context, int ccliNumber) {
        String responseData = null;
        Song song = null;
        try {
            String requestPath = String.format(Locale.US, SongsApiConstants.getSongByCcliUrl(), ccliNumber);
            responseData = apiClient.get(context, requestPath).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to find song by CCLI number: " + e.getMessage(), e);
        }
        if (responseData != null) {
            BaseModelContainer<Song> songsContainer = songsParser.parseSongs(responseData);
            if (songsContainer != null && songsContainer.getDataItemList().size() > 0) {
                song = songsContainer.getDataItemList().get(0);
            }
        }
        return song;
    }

    /**
     * Same lookup as the CCLI one, but the rehearsal mix id is URL-encoded as UTF-8 before
     * formatting. A null id makes URLEncoder.encode throw, which is caught and logged, so the
     * method returns null.
     */
    @Override
    public Song getSongByRehearsalMixId(Context context, String rehearsalMixId) {
        String responseData = null;
        Song song = null;
        try {
            String requestPath = String.format(Locale.US, SongsApiConstants.getSongByRehearsalMixUrl(), URLEncoder.encode(rehearsalMixId, "UTF-8"));
            responseData = apiClient.get(context, requestPath).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to find song by RehearsalMix id: " + e.getMessage(), e);
        }
        if (responseData != null) {
            BaseModelContainer<Song> songsContainer = songsParser.parseSongs(responseData);
            if (songsContainer != null && songsContainer.getDataItemList().size() > 0) {
                song = songsContainer.getDataItemList().get(0);
            }
        }
        return song;
    }

    /**
     * Formats the title search URL with the literal field name "title" and the UTF-8 encoded
     * title. It then returns the songs of that one response page and does not follow next links.
     * The list starts empty and stays empty when the request fails or the body is missing.
     */
    @Override
    public List<Song> searchSongs(Context context, String title) {
        List<Song> songList = new ArrayList<>();
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getSongSearchByTitleUrl(),
                    "title",
                    URLEncoder.encode(title, "UTF-8")
            );
            String responseData = apiClient.get(context, requestPath).responseData;
            if (responseData != null) {
                BaseModelContainer<Song> songsContainer = songsParser.parseSongs(responseData);
                songList.addAll(songsContainer.getDataItemList());
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to find song by title: " + e.getMessage(), e);
        }
        return songList;
    }

    /**
     * Creates a song and then completes it step by step. On success it returns the created song,
     * with its default arrangement updated and its keys created. Otherwise it returns a null song
     * with the status of the first checked step that failed. Caller-owned objects are changed
     * along the way: the first arrangement of song gets the server's ids and a chord chart key,
     * and each of its keys gets an arrangement id. Earlier requests are not reverted when a later
     * step fails.
     */
    @Override
    public ApiResponseWrapper saveSong(Context context, Song song,
                                       List<CustomField> songsCategoryCustomFields,
                                       List<CustomField> songsLyricsCustomFields,
                                       List<PraiseChartsPurchase> pcPurchases) {
        // Stays 0 when the POST throws, so a 0 code with a null song means the create request got
        // no response.
        int responseCode = 0;
        Song createdSong = null;
        try {
            // The song collection template has no placeholders, so String.format is applied with
            // no arguments.
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getSongsUrl()
            );
            // The body comes from the song, both custom field lists, and the song's own CCLI lyric
            // and chord chart import flags.
            String jsonBody = songsParser.serializeSongWithOptions(
                    song,
                    songsCategoryCustomFields,
                    songsLyricsCustomFields,
                    song.isImportCcliLyrics(),
                    song.isImportCcliChordCharts()
            );
            ApiResponseWithStatus response = apiClient.post(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            responseCode = response.responseCode;
            // A success code with an empty body leaves createdSong null. That skips every later
            // step, while responseCode still holds the success code.
            if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
                String responseData = response.responseData;
                if (responseData != null) {
                    createdSong = songsParser.parseSong(responseData);
                }
            }
            // Category custom fields become song tags: each selected option becomes a Tag carrying
            // only the option id. If no option is selected, the assignment is still posted with an
            // empty list.
            if (songsCategoryCustomFields != null && songsCategoryCustomFields.size() > 0 && createdSong != null) {
                List<Tag> songCustomFieldTags = new ArrayList<>();
                for (CustomField customField : songsCategoryCustomFields) {
                    for (Option option : customField.getOptions()) {
                        if (option.isSelected()) {
                            Tag selectedTag = new Tag();
                            selectedTag.setId(option.getId());
                            songCustomFieldTags.add(selectedTag);
                        }
                    }
                }
                TagAssignment tagAssignment = TagAssignment.newTagAssignment(songCustomFieldTags);
                // A failed tag assignment puts the tag request's code in place of the POST's
                // success code and clears createdSong. The caller then gets null even though the
                // song itself was created.
                int songTagsAssignResponse = assignTag(context, createdSong.getId(), tagAssignment);
                if (!ApiUtils.getInstance().isSuccessCode(songTagsAssignResponse)) {
                    responseCode = songTagsAssignResponse;
                    createdSong = null;
                }
            }
            // These locals carry the default arrangement through the later steps. They stay null
            // when the request had no arrangements, and that skips the update, key and import
            // blocks below.
            Arrangement updatedArrangement = null;
            List<Arrangement> newArrangements = null;
            Arrangement defaultArrangement = null;
            if (createdSong != null && song.getArrangements() != null && song.getArrangements().size() > 0) {
                // Reads back, without attachments, the arrangements the server now lists for the
                // new song. The caller's arrangement is then matched against them.
                newArrangements = getArrangements(context, createdSong.getId(), false);
                // Only one pairing is handled: exactly one server arrangement and exactly one
                // requested arrangement. For example, if the song is created with id 42 and the
                // server lists one arrangement with id 7, the caller's arrangement object is
                // changed to id 7 and song id 42. That object is then used for every later step.
                if (newArrangements != null
                        && newArrangements.size() == 1
                        && song.getArrangements() != null
                        && song.getArrangements().size() == 1) {
                    defaultArrangement = song.getArrangements().get(0);
                    defaultArrangement.setId(newArrangements.get(0).getId());
                    defaultArrangement.setSongId(createdSong.getId());
                    // Lyrics custom fields become arrangement tags in the same way that category
                    // fields became song tags. They are posted to the arrangement just matched,
                    // using the server ids copied onto it above.
                    if (songsLyricsCustomFields != null && songsLyricsCustomFields.size() > 0) {
                        List<Tag> arrangementCustomFieldTags = new ArrayList<>();
                        for (CustomField customField : songsLyricsCustomFields) {
                            for (Option option : customField.getOptions()) {
                                if (option.isSelected()) {
                                    Tag selectedTag = new Tag();
                                    selectedTag.setId(option.getId());
                                    arrangementCustomFieldTags.add(selectedTag);
                                }
                            }
                        }
                        TagAssignment tagAssignment = TagAssignment.newTagAssignment(arrangementCustomFieldTags);
                        int lyricsTagsAssignResponse = assignArrangementTags(context, defaultArrangement.getSongId(), defaultArrangement.getId(), tagAssignment);
                        // A failed arrangement tag assignment clears the song and reports that
                        // request's code. The update, key and import blocks then skip, because
                        // createdSong is null.
                        if (!ApiUtils.getInstance().isSuccessCode(lyricsTagsAssignResponse)) {
                            responseCode = lyricsTagsAssignResponse;
                            createdSong = null;
                        }
                    }
                } else {
                    // Unexpected arrangement count after creating the song
                    responseCode = 0;
                    // The code is reset to 0 even after a successful song POST. So a null song
                    // with code 0 also covers a failed read-back, or an arrangement count other
                    // than one on either side.
                    createdSong = null;
                }
            }
            // Update the song's default arrangement and create its keys
            if (createdSong != null && defaultArrangement != null) {
                // When the first key has a value, its starting value becomes the arrangement's
                // chord chart key. This happens before the PATCH, so the value is part of the
                // update body.
                if (defaultArrangement.getKeys() != null && defaultArrangement.getKeys().size() > 0
                        && hasStartingOrEnding(defaultArrangement.getKeys().get(0))) {
                    defaultArrangement.setChordChartKey(defaultArrangement.getKeys().get(0).getStarting());
                }
                // The PATCH sends the caller's arrangement together with the lyrics custom fields.
                // Its parsed response, not the caller's object, becomes the arrangement that is
                // stored on the song and that collects the created keys.
                ApiResponseWrapper updateArrangementResponse = updateArrangement(context, defaultArrangement, songsLyricsCustomFields);
                if (ApiUtils.getInstance().isSuccessWrapper(updateArrangementResponse)) {
                    updatedArrangement = (Arrangement) updateArrangementResponse.responseData;
                    if (defaultArrangement.getKeys() != null && defaultArrangement.getKeys().size() > 0) {
                        // Keys are posted one at a time in list order, and a key that
                        // hasStartingOrEnding rejects is skipped. The first failed POST clears the
                        // song, records that key's code and stops the loop. Keys posted before it
                        // are not removed.
                        for (Key key : defaultArrangement.getKeys()) {
                            if (hasStartingOrEnding(key)) {
                                key.setArrangementId(defaultArrangement.getId());
                                ApiResponseWrapper newKeyResponse = saveKey(
                                        context,
                                        key,
                                        defaultArrangement.getSongId(),
                                        song.isImportCcliChordCharts(),
                                        defaultArrangement.isImportRehearsalMix(),
                                        defaultArrangement.isImportRehearsalPack(),
                                        defaultArrangement.isImportChartPro(),
                                        null
                                );
                                if (ApiUtils.getInstance().isSuccessWrapper(newKeyResponse)) {
                                    updatedArrangement.addKey((Key) newKeyResponse.responseData);
                                } else {
                                    createdSong = null;
                                    responseCode = newKeyResponse.responseCode;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // A failed arrangement PATCH reports its own code, and the keys of the
                    // caller's arrangement are then not posted at all.
                    createdSong = null;
                    responseCode = updateArrangementResponse.responseCode;
                }
                if (createdSong != null) {
                    // Slot 0 of newArrangements holds the single server arrangement read back
                    // earlier. It is replaced with the patched copy that also holds the created
                    // keys, so the returned song carries that copy.
                    newArrangements.set(0, updatedArrangement);
                    createdSong.setArrangements(newArrangements);
                }
            }
            // Handle PC imports
            if (createdSong != null && updatedArrangement != null && pcPurchases != null && pcPurchases.size() > 0) {
                for (PraiseChartsPurchase purchase : pcPurchases) {
                    importPraiseChartsArrangement(context, createdSong.getId(), newArrangements.get(0).getId(), purchase, updatedArrangement.getKeys());
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add song: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, createdSong);
    }

    /**
     * Collects arrangements across all pages. With allData set, each arrangement also gets its
     * attachments, fetched page by page from its own attachments URL. If any page request fails or
     * has no body, the whole result becomes null, even when earlier pages were read. For example,
     * with three pages and a failing second request, the caller gets null rather than the first
     * page. A null parse result only ends the loop and keeps what was collected.
     */
    @Override
    public List<Arrangement> getArrangements(Context context, int songId, boolean allData) {
        String responseData = null;
        List<Arrangement> allArrangements = new ArrayList<>();
        String firstPageRequestPath = String.format(
                Locale.US,
                SongsApiConstants.getArrangementsUrl(),
                songId
        );
        // An empty container seeded with the first link lets the loop treat the first request like
        // any other. Each parsed page then replaces the container and supplies the next link, or
        // null on the last page.
        BaseModelContainer<Arrangement> arrangementPagedList = new Arrangements();
        arrangementPagedList.setNextLink(firstPageRequestPath);
        while (arrangementPagedList != null && arrangementPagedList.getNextLink() != null) {
            try {
                responseData = apiClient.get(context, arrangementPagedList.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get arrangements: " + e.getMessage(), e);
                responseData = null;
            }
            if (responseData != null) {
                arrangementPagedList = songsParser.parseArrangements(responseData);
                if (arrangementPagedList != null) {
                    allArrangements.addAll(arrangementPagedList.getDataItemList());
                    if (allData) {
                        for (Arrangement arrangement : arrangementPagedList.getDataItemList()) {
                            List<Attachment> attachments;
                            String requestPath = String.format(
                                    Locale.US,
                                    SongsApiConstants.getArrangementAttachmentsUrl(),
                                    songId, arrangement.getId()
                            );
                            attachments = fetchAttachments(context, requestPath);
                            // fetchAttachments always returns a list, possibly empty, so this
                            // append never receives null.
                            arrangement.getAttachments().addAll(attachments);
                        }
                    }
                }
            } else {
                allArrangements = null;
                arrangementPagedList = null;
            }
        }
        return allArrangements;
    }

    /**
     * Fetches one arrangement and then always adds its attachments and its tag-based properties.
     * Its keys are added only when includeKeys is set. includeAttachments is passed to getKeys and
     * decides whether each key also gets its attachments. Returns null when the request fails or
     * the body is missing.
     */
    @Override
    public Arrangement getArrangement(Context context, int songId, int arrId, boolean includeKeys, boolean includeAttachments) {
        String responseData = null;
        Arrangement arrangement = null;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getArrangementUrl(),
                    songId,
                    arrId
            );
            responseData = apiClient.get(context, requestPath).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get arrangement: " + e.getMessage(), e);
        }
        if (responseData != null) {
            arrangement = songsParser.parseArrangement(responseData);
            // The follow-up fetches run outside the try. When one of them fails, its list is
            // simply not added: properties and keys are appended only when they come back non-null
            // and non-empty.
            List<Attachment> attachments;
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getArrangementAttachmentsUrl(),
                    songId, arrangement.getId()
            );
            attachments = fetchAttachments(context, requestPath);
            arrangement.getAttachments().addAll(attachments);
            List<Property> arrangementProperties = fetchArrangementProperties(context, songId, arrangement.getId());
            if (arrangementProperties != null && arrangementProperties.size() > 0) {
                arrangement.getProperties().addAll(arrangementProperties);
            }
            if (includeKeys) {
                List<Key> keys = getKeys(context, songId, arrangement.getId(), includeAttachments);
                if (keys != null && keys.size() > 0) {
                    arrangement.getKeys().addAll(keys);
                }
            }
        }
        return arrangement;
    }

    /**
     * PATCHes the arrangement addressed by its song id and its own id. The body carries the
     * arrangement and the lyrics custom fields. The wrapper holds the status and the parsed
     * arrangement. The arrangement is null on a non-success code, an empty body or an exception.
     * The code is 0 when the request never returned, including a failure while the body was being
     * built.
     */
    @Override
    public ApiResponseWrapper updateArrangement (Context context, Arrangement arrangement,
                                                 List<CustomField> songsLyricsCustomFields) {
        int responseCode = 0;
        Arrangement updatedArrangement = null;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getArrangementResourceUrl(),
                    arrangement.getSongId(),
                    arrangement.getId()
            );
            String jsonBody = songsParser.serializeArrangementWithFields(arrangement, songsLyricsCustomFields);
            ApiResponseWithStatus response = apiClient.patch(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            responseCode = response.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
                String responseData = response.responseData;
                if (responseData != null) {
                    updatedArrangement = songsParser.parseArrangement(responseData);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update arrangement: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, updatedArrangement);
    }

    /**
     * PATCHes an existing key at its detail URL, addressed by the song id, the key's arrangement
     * id and the key's id. The body is built from the key and the import flags; the boxed Boolean
     * flags are passed to the serializer as given, null included. After a successful parse, each
     * purchase is imported into the updated key. Those import codes are ignored, so the wrapper
     * reflects only the PATCH.
     */
    @Override
    public ApiResponseWrapper updateKey (Context context, Key key, int songId,
                                         boolean importCcliChordCharts,
                                         Boolean importRehearsalMix,
                                         Boolean importRehearsalPack,
                                         Boolean importChartPro,
                                         List<PraiseChartsPurchase> pcPurchases) {
        int responseCode = 0;
        Key updatedKey = null;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getArrangementKeyDetailUrl(),
                    songId,
                    key.getArrangementId(),
                    key.getId()
            );
            String jsonBody = songsParser.serializeKeyImportOptions(
                    key,
                    importCcliChordCharts,
                    importRehearsalMix,
                    importRehearsalPack,
                    importChartPro
            );
            ApiResponseWithStatus response = apiClient.patch(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            responseCode = response.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
                String responseData = response.responseData;
                if (responseData != null) {
                    updatedKey = songsParser.parseKey(responseData);
                    if (updatedKey != null && pcPurchases != null && pcPurchases.size() > 0) {
                        for (PraiseChartsPurchase purchase : pcPurchases) {
                            importPraiseChartsKey(context, songId, key.getArrangementId(), updatedKey.getId(), purchase);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update key: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, updatedKey);
    }

    /**
     * Uses the same PATCH target as updateArrangement, but the body comes from
     * serializeArrangementUpdate and takes no custom field list. Status and parsed result are
     * returned under the same rules.
     */
    @Override
    public ApiResponseWrapper updateArrangementMetronome(Context context, Arrangement arrangement) {
        int responseCode = 0;
        Arrangement updatedArrangement = null;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getArrangementResourceUrl(),
                    arrangement.getSongId(),
                    arrangement.getId()
            );
            String jsonBody = songsParser.serializeArrangementUpdate(arrangement);
            ApiResponseWithStatus response = apiClient.patch(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            responseCode = response.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
                String responseData = response.responseData;
                if (responseData != null) {
                    updatedArrangement = songsParser.parseArrangement(responseData);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to update arrangement metronome info: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, updatedArrangement);
    }

    /**
     * A single GET. Returns null when the request fails or the body is missing, and otherwise
     * whatever the parser produces.
     */
    @Override
    public RecentArrangement getRecentArrangement(Context context, int songId) {
        String responseData = null;
        RecentArrangement recentArrangement = null;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getRecentArrangementUrl(),
                    songId
            );
            responseData = apiClient.get(context, requestPath).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get recent arrangement: " + e.getMessage(), e);
        }
        if (responseData != null) {
            recentArrangement = songsParser.parseRecentArrangement(responseData);
        }
        return recentArrangement;
    }

    /**
     * Creates an arrangement under its song and then, in order, assigns lyrics tags, posts each
     * key and runs the PraiseCharts imports. A failed tag or key step returns null with that
     * step's code. Unlike saveSong, the result is the parsed POST response with the created keys
     * added to it. The caller's arrangement is changed only through its chord chart key, and its
     * keys only through their arrangement ids.
     */
    @Override
    public ApiResponseWrapper saveArrangement(Context context, Arrangement arrangement,
                                              List<CustomField> songsLyricsCustomFields,
                                              List<PraiseChartsPurchase> pcPurchases) {
        int responseCode = 0;
        Arrangement createdArrangement = null;
        try {
            // Runs before serializing so the chord chart key is part of the POST body.
            // hasStartingOrEnding keeps a first key without a value from setting it.
            if (arrangement.getKeys() != null && arrangement.getKeys().size() > 0
                    && hasStartingOrEnding(arrangement.getKeys().get(0))) {
                arrangement.setChordChartKey(arrangement.getKeys().get(0).getStarting());
            }
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getSongArrangementsUrl(),
                    arrangement.getSongId()
            );
            String jsonBody = songsParser.serializeArrangementWithLyrics(arrangement, songsLyricsCustomFields, arrangement.isImportCcliLyrics(), arrangement.isImportCcliChordCharts());
            ApiResponseWithStatus response = apiClient.post(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            responseCode = response.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
                String responseData = response.responseData;
                if (responseData != null) {
                    createdArrangement = songsParser.parseArrangement(responseData);
                }
            }
            // Same tag conversion as in saveSong: each selected option becomes a Tag holding the
            // option id, and an all-unselected set posts an empty assignment. The created
            // arrangement's ids address the request.
            if (songsLyricsCustomFields != null && songsLyricsCustomFields.size() > 0 && createdArrangement != null) {
                List<Tag> arrangementCustomFieldTags = new ArrayList<>();
                for (CustomField customField : songsLyricsCustomFields) {
                    for (Option option : customField.getOptions()) {
                        if (option.isSelected()) {
                            Tag selectedTag = new Tag();
                            selectedTag.setId(option.getId());
                            arrangementCustomFieldTags.add(selectedTag);
                        }
                    }
                }
                TagAssignment tagAssignment = TagAssignment.newTagAssignment(arrangementCustomFieldTags);
                int lyricsTagsAssignResponse = assignArrangementTags(context, createdArrangement.getSongId(), createdArrangement.getId(), tagAssignment);
                if (!ApiUtils.getInstance().isSuccessCode(lyricsTagsAssignResponse)) {
                    responseCode = lyricsTagsAssignResponse;
                    createdArrangement = null;
                }
            }
            // Create the keys of the new arrangement
            if (createdArrangement != null && arrangement.getKeys() != null && arrangement.getKeys().size() > 0) {
                // Keys are read from the caller's arrangement but attached to the created one, and
                // a key without a value is skipped. The first failed key clears the result and
                // records that key's code. Keys already posted stay on the server.
                for (Key key : arrangement.getKeys()) {
                    if (hasStartingOrEnding(key)) {
                        key.setArrangementId(createdArrangement.getId());
                        ApiResponseWrapper wrapper = saveKey(
                                context,
                                key,
                                arrangement.getSongId(),
                                arrangement.isImportCcliChordCharts(),
                                arrangement.isImportRehearsalMix(),
                                arrangement.isImportRehearsalPack(),
                                arrangement.isImportChartPro(),
                                null
                        );
                        if (ApiUtils.getInstance().isSuccessWrapper(wrapper)) {
                            createdArrangement.addKey((Key) wrapper.responseData);
                        } else {
                            createdArrangement = null;
                            responseCode = wrapper.responseCode;
                            break;
                        }
                    }
                }
            }
            // PC imports use the created arrangement and its keys
            if (createdArrangement != null && pcPurchases != null && pcPurchases.size() > 0) {
                // Import codes are not checked. A failing import still returns the created
                // arrangement, with the code from the arrangement POST.
                for (PraiseChartsPurchase purchase : pcPurchases) {
                    importPraiseChartsArrangement(context, createdArrangement.getSongId(), createdArrangement.getId(), purchase, createdArrangement.getKeys());
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add arrangement: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, createdArrangement);
    }

    /**
     * POSTs a new key to the key collection of its arrangement, so key.getArrangementId() must
     * already be set. saveSong and saveArrangement set it just before calling. When purchases are
     * given, each one is imported into the id of the newly created key, and those import codes are
     * ignored.
     */
    @Override
    public ApiResponseWrapper saveKey(Context context, Key key, int songId,
                                   boolean importCcliChordCharts,
                                   Boolean importRehearsalMix,
                                   Boolean importRehearsalPack,
                                   Boolean importChartPro,
                                   List<PraiseChartsPurchase> pcPurchases) {
        int responseCode = 0;
        Key createdKey = null;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getArrangementKeysUrl(),
                    songId,
                    key.getArrangementId()
            );
            String jsonBody = songsParser.serializeKeyForImport(
                    key,
                    importCcliChordCharts,
                    importRehearsalMix,
                    importRehearsalPack,
                    importChartPro);
            ApiResponseWithStatus response = apiClient.post(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            responseCode = response.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
                String responseData = response.responseData;
                if (responseData != null) {
                    createdKey = songsParser.parseKey(responseData);
                    if (createdKey != null && pcPurchases != null && pcPurchases.size() > 0) {
                        for (PraiseChartsPurchase purchase : pcPurchases) {
                            importPraiseChartsKey(context, songId, key.getArrangementId(), createdKey.getId(), purchase);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to add key: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, createdKey);
    }

    /**
     * Collects keys across all pages, following the same rules as getArrangements. With allData
     * set, each key gets its attachments from its own URL. Any failed page or missing body makes
     * the whole result null, while a null parse result only ends the loop.
     */
    @Override
    public List<Key> getKeys(Context context, int songId, int arrId, boolean allData) {
        String responseData = null;
        List<Key> allKeys = new ArrayList<>();
        String firstPageRequestPath = String.format(
                Locale.US,
                SongsApiConstants.getKeysUrl(),
                songId,
                arrId
        );
        BaseModelContainer<Key> keyPagedList = new Keys();
        keyPagedList.setNextLink(firstPageRequestPath);
        while (keyPagedList != null && keyPagedList.getNextLink() != null) {
            try {
                responseData = apiClient.get(context, keyPagedList.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get keys: " + e.getMessage(), e);
                responseData = null;
            }
            if (responseData != null) {
                keyPagedList = songsParser.parseKeys(responseData);
                if (keyPagedList != null) {
                    allKeys.addAll(keyPagedList.getDataItemList());
                    if (allData) {
                        for (Key key : keyPagedList.getDataItemList()) {
                            List<Attachment> attachments;
                            String requestPath = String.format(
                                    Locale.US,
                                    SongsApiConstants.getKeyAttachmentsUrl(),
                                    songId,
                                    arrId,
                                    key.getId()
                            );
                            attachments = fetchAttachments(context, requestPath);
                            // fetchAttachments never returns null, so this append is always valid.
                            key.getAttachments().addAll(attachments);
                        }
                    }
                }
            } else {
                keyPagedList = null;
                allKeys = null;
            }
        }
        return allKeys;
    }

    /**
     * Fetches one key and always adds all of its attachments. Returns null when the request fails
     * or the body is missing.
     */
    @Override
    public Key getKey(Context context, int songId, int arrId, int keyId) {
        String responseData = null;
        Key key = null;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getKeyUrl(),
                    songId,
                    arrId,
                    keyId
            );
            responseData = apiClient.get(context, requestPath).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get key: " + e.getMessage(), e);
        }
        if (responseData != null) {
            key = songsParser.parseKey(responseData);
            List<Attachment> attachments;
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getKeyAttachmentsUrl(),
                    songId,
                    arrId,
                    key.getId()
            );
            attachments = fetchAttachments(context, requestPath);
            key.getAttachments().addAll(attachments);
        }
        return key;
    }

    /**
     * Builds a full song in stages: the song itself, its attachments, its tag properties, then
     * optionally its arrangements and the keys of each arrangement. includeKeys has an effect only
     * when includeArrangements is set and at least one arrangement comes back. The two attachment
     * flags apply only to arrangements and keys; the song's own attachments are always fetched. A
     * failed stage adds nothing, so a partial failure yields shorter lists rather than a null
     * song.
     */
    @Override
    public Song getSong(Context context, int songId,
                        boolean includeArrangements,
                        boolean includeKeys,
                        boolean includeAttachmentsForArrangements,
                        boolean includeAttachmentsForKeys) {
        String responseData = null;
        Song song = null;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getSongUrl(),
                    songId

            );
            responseData = apiClient.get(context, requestPath).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get song: " + e.getMessage(), e);
        }
        if (responseData != null) {
            song = songsParser.parseSong(responseData);

            List<Attachment> attachments;
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getSongAttachmentsUrl(),
                    songId
            );
            attachments = fetchAttachments(context, requestPath);
            song.getAttachments().addAll(attachments);
            // The song's properties come from the "tags" link inside the parsed song, not from a
            // built URL.
            List<Property> songProperties = fetchSongProperties(context, song);
            if (songProperties != null && songProperties.size() > 0) {
                song.getProperties().addAll(songProperties);
            }
            if (includeArrangements) {
               List<Arrangement> allArrangements = getArrangements(context, songId, includeAttachmentsForArrangements);
               if (allArrangements != null && allArrangements.size() > 0) {
                   song.getArrangements().addAll(allArrangements);
                   if (includeKeys) {
                       // One paged getKeys call per arrangement. For example, a song with three
                       // arrangements needs three more key fetches, each with its own attachment
                       // fetches when includeAttachmentsForKeys is set.
                       for (Arrangement arrangement : song.getArrangements()) {
                           List<Key> allKeysForArrangement = getKeys(context, songId, arrangement.getId(), includeAttachmentsForKeys);
                           if (allKeysForArrangement != null && allKeysForArrangement.size() > 0) {
                               arrangement.getKeys().addAll(allKeysForArrangement);
                           }
                       }
                   }
               }
            }
        }
        return song;
    }

    /**
     * Collects community songs across all pages. Unlike getArrangements, a failed page only ends
     * the loop and keeps the songs gathered so far, so the result is never null.
     */
    @Override
    public List<CommunitySong> searchCommunitySongs(Context context, String searchTerm) {
        String responseData = null;
        List<CommunitySong> allCommunitySongs = new ArrayList<>();
        String encodedSearchTerm = "";
        try {
            // URLEncoder.encode also throws on a null searchTerm, so that case also falls back to
            // the empty term.
            encodedSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");
        } catch (Exception e) {
            // Search with an empty term if encoding fails
        }
        String firstPageRequestPath = String.format(
                Locale.US,
                SongsApiConstants.getCommunitySongSearchUrl(),
                encodedSearchTerm
        );
        BaseModelContainer<CommunitySong> communitySongPagedList = new CommunitySongs();
        communitySongPagedList.setNextLink(firstPageRequestPath);
        while (communitySongPagedList != null && communitySongPagedList.getNextLink() != null) {
            try {
                responseData = apiClient.get(context, communitySongPagedList.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get community songs: " + e.getMessage(), e);
                responseData = null;
            }
            if (responseData != null) {
                communitySongPagedList = songsParser.parseCommunitySongs(responseData);
                if (communitySongPagedList != null) {
                    allCommunitySongs.addAll(communitySongPagedList.getDataItemList());
                }
            } else {
                communitySongPagedList = null;
            }
        }
        return allCommunitySongs;
    }

    /**
     * A single GET by id. Returns null when the request fails or the body is missing.
     */
    @Override
    public CommunitySong getCommunitySong(Context context, int communitySongId) {
        String responseData = null;
        CommunitySong song = null;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getCommunitySongUrl(),
                    communitySongId

            );
            responseData = apiClient.get(context, requestPath).responseData;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to get community song: " + e.getMessage(), e);
        }
        if (responseData != null) {
            song = songsParser.parseCommunitySong(responseData);
        }
        return song;
    }

    /**
     * Collects a song's schedule entries across all pages, passing "plan_sort_date" to the
     * template after the song id. A failed page or missing body makes the list null. That list,
     * null or not, is passed to processSongScheduledInstancesUpcomingStatus before it is returned.
     */
    @Override
    public List<SongScheduledInstance> getSongSchedules(Context context, int songId) {
        List<SongScheduledInstance> allSongScheduledInstances = new ArrayList<>();
        String firstPageRequestPath = String.format(
                Locale.US,
                SongsApiConstants.getSongSchedulesUrl(),
                songId, "plan_sort_date"
        );
        BaseModelContainer<SongScheduledInstance> songScheduledInstanceBaseModelContainer = new SongScheduledInstances();
        songScheduledInstanceBaseModelContainer.setNextLink(firstPageRequestPath);
        while (songScheduledInstanceBaseModelContainer != null && songScheduledInstanceBaseModelContainer.getNextLink() != null) {
            String responseData;
            try {
                responseData = apiClient.get(context, songScheduledInstanceBaseModelContainer.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get song schedules: " + e.getMessage(), e);
                responseData = null;
            }
            if (responseData != null) {
                songScheduledInstanceBaseModelContainer = songsParser.parseSongScheduledInstances(responseData);
                if (songScheduledInstanceBaseModelContainer != null) {
                    for (SongScheduledInstance song : songScheduledInstanceBaseModelContainer.getDataItemList()) {
                        allSongScheduledInstances.add(song);
                    }
                }
            } else {
                allSongScheduledInstances = null;
                songScheduledInstanceBaseModelContainer = null;
            }
        }
        SongScheduledInstance.processSongScheduledInstancesUpcomingStatus(allSongScheduledInstances);
        return allSongScheduledInstances;
    }

    /**
     * Same paging and null rules as getSongSchedules, with the template filled with the song id,
     * the arrangement id and "plan_sort_date".
     */
    @Override
    public List<SongScheduledInstance> getArrangementSchedules(Context context, int songId, int arrId) {
        List<SongScheduledInstance> allSongScheduledInstances = new ArrayList<>();
        String firstPageRequestPath = String.format(
                Locale.US,
                SongsApiConstants.getArrangementSongSchedulesUrl(),
                songId, arrId, "plan_sort_date"
        );
        BaseModelContainer<SongScheduledInstance> songScheduledInstanceBaseModelContainer = new SongScheduledInstances();
        songScheduledInstanceBaseModelContainer.setNextLink(firstPageRequestPath);
        while (songScheduledInstanceBaseModelContainer != null && songScheduledInstanceBaseModelContainer.getNextLink() != null) {
            String responseData;
            try {
                responseData = apiClient.get(context, songScheduledInstanceBaseModelContainer.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get song arrangement schedules: " + e.getMessage(), e);
                responseData = null;
            }
            if (responseData != null) {
                songScheduledInstanceBaseModelContainer = songsParser.parseSongScheduledInstances(responseData);
                if (songScheduledInstanceBaseModelContainer != null) {
                    for (SongScheduledInstance song : songScheduledInstanceBaseModelContainer.getDataItemList()) {
                        allSongScheduledInstances.add(song);
                    }
                }
            } else {
                allSongScheduledInstances = null;
                songScheduledInstanceBaseModelContainer = null;
            }
        }
        SongScheduledInstance.processSongScheduledInstancesUpcomingStatus(allSongScheduledInstances);
        return allSongScheduledInstances;
    }

    /**
     * POSTs the mix id inside a JSON body to a fixed URL rather than putting it in the path.
     * Returns the parsed song only for a success code with a body, and null otherwise. The status
     * code itself is not passed back.
     */
    @Override
    public RehearsalMixSong getRehearsalMixSong(Context context, String mixId) {
        RehearsalMixSong song = null;
        try {
            String requestPath = SongsApiConstants.getRehearsalMixFindSongUrl();
            String jsonBody = songsParser.buildRehearsalMixRequest(mixId);
            ApiResponseWithStatus response = apiClient.post(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
                String responseData = response.responseData;
                if (responseData != null) {
                    song = songsParser.parseRehearsalMixSong(responseData);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing RehearsalMix search: " + e.getMessage(), e);
        }
        return song;
    }

    /**
     * One POST carrying the search term in its body. Returns that response's results, or an empty
     * list on a failed request, a non-success code, a missing body or a null parse result.
     */
    @Override
    public List<RehearsalMixSearchResult> searchRehearsalMixes (Context context, String searchTerm) {
        List<RehearsalMixSearchResult> searchResultList = new ArrayList<>();
        try {
            String requestPath = SongsApiConstants.getRehearsalMixSearchUrl();
            String jsonBody = songsParser.buildSearchQueryBody(searchTerm);
            ApiResponseWithStatus response = apiClient.post(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
                String responseData = response.responseData;
                if (responseData != null) {
                    BaseModelContainer<RehearsalMixSearchResult> searchResultContainer = songsParser.parseRehearsalMixSearchResults(responseData);
                    if (searchResultContainer != null) {
                        searchResultList.addAll(searchResultContainer.getDataItemList());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing RehearsalMix search: " + e.getMessage(), e);
        }

        return searchResultList;
    }

    /**
     * title and ccli go into the body. Each call returns one page; no next-link paging is done.
     */
    @Override
    public List<PraiseChartsPurchase> searchPraiseCharts (Context context, String title, int ccli) {
        // The list starts empty and stays empty on a failed request, a non-success code, a missing
        // body or a null parse result, so callers cannot tell a failure from no matches.
        List<PraiseChartsPurchase> searchResultList = new ArrayList<>();
        try {
            String requestPath = SongsApiConstants.getPraiseChartsSearchUrl();
            String jsonBody = songsParser.buildPraiseChartsSearchBody(title, ccli);
            ApiResponseWithStatus response = apiClient.post(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            if (ApiUtils.getInstance().isSuccessCode(response.responseCode)) {
                String responseData = response.responseData;
                if (responseData != null) {
                    BaseModelContainer<PraiseChartsPurchase> searchResultContainer = songsParser.parsePraiseChartsPurchases(responseData);
                    if (searchResultContainer != null) {
                        searchResultList.addAll(searchResultContainer.getDataItemList());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Error executing PraiseCharts search: " + e.getMessage(), e);
        }

        return searchResultList;
    }

    /**
     * POSTs one purchase to the PraiseCharts import URL of a single key and returns the raw
     * status, or 0 when no response arrived. saveKey and updateKey call it once per purchase and
     * do not check the result.
     */
    public int importPraiseChartsKey(Context context, int songId, int arrangementId, int keyId, PraiseChartsPurchase purchase) {
        int responseCode = 0;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getKeyPraiseChartsImportUrl(),
                    songId,
                    arrangementId,
                    keyId
            );
            String jsonBody = songsParser.serializePraiseChartsPurchase(purchase);
            ApiResponseWithStatus response = apiClient.post(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            responseCode = response.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing PraiseCharts import: " + e.getMessage(), e);
        }
        return responseCode;
    }
    /**
     * POSTs one purchase against an arrangement, with a body built from the purchase and the keys
     * already created for it. Callers therefore run it only after the key step. Returns the raw
     * status, or 0 when no response arrived.
     */
    public int importPraiseChartsArrangement(Context context, int songId, int arrangementId,
                                             PraiseChartsPurchase purchase,
                                             List<Key> importedKeys) {
        int responseCode = 0;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getPraiseChartsImportUrl(),
                    songId,
                    arrangementId
            );
            String jsonBody  = songsParser.serializePraiseChartsPurchaseKeys(purchase, importedKeys);
            ApiResponseWithStatus response = apiClient.post(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            responseCode = response.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing PraiseCharts import: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * POSTs a SharedParser-serialized tag assignment to the song's tag URL and returns the raw
     * status. The status is 0 when serializing or sending throws. saveSong compares this value
     * with isSuccessCode.
     */
    @Override
    public int assignTag(Context context, int songId, TagAssignment tagAssignment) {
        int responseCode = 0;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getAssignSongTagsUrl(),
                    songId
            );
            String jsonBody = sharedParser.serializeTagAssignment(tagAssignment);
            ApiResponseWithStatus response = apiClient.post(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            responseCode = response.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to assign tags to song: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Same as assignTag, but the URL is addressed by both the song id and the arrangement id.
     */
    @Override
    public int assignArrangementTags(Context context, int songId, int arrId, TagAssignment tagAssignment) {
        int responseCode = 0;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getAssignArrangementTagsUrl(),
                    songId,
                    arrId
            );
            String jsonBody = sharedParser.serializeTagAssignment(tagAssignment);
            ApiResponseWithStatus response = apiClient.post(
                    context,
                    requestPath,
                    jsonBody,
                    "application/json",
                    "application/json"
            );
            responseCode = response.responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to assign tags to arrangement: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Uses the same detail URL as updateKey, so the key must carry its arrangement id and its own
     * id. Returns the raw DELETE status, or 0 when the request throws.
     */
    @Override
    public int deleteKey(Context context, Key key, int songId) {
        int responseCode = 0;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getArrangementKeyDetailUrl(),
                    songId,
                    key.getArrangementId(),
                    key.getId()
            );
            responseCode = apiClient.delete(context, requestPath).responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to delete key: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Deletes the arrangement resource that updateArrangement also targets, and returns the raw
     * status or 0.
     */
    @Override
    public int deleteArrangement(Context context, int songId, int arrId) {
        int responseCode = 0;
        try {
            String requestPath = String.format(
                    Locale.US,
                    SongsApiConstants.getArrangementResourceUrl(),
                    songId,
                    arrId
            );
            responseCode = apiClient.delete(context, requestPath).responseCode;
        } catch (Exception e) {
            Log.e(logTag, "Error executing request to delete arrangement: " + e.getMessage(), e);
        }
        return responseCode;
    }

    // Collects the attachments of all pages, starting at the given link
    private List<Attachment> fetchAttachments(Context context, String firstPageRequestPath) {
        // Unlike the public paged readers, a failed page here keeps what was already collected,
        // and the list is never null. Callers can therefore append the result without checking it.
        List<Attachment> attachments = new ArrayList<>();
        BaseModelContainer<Attachment> attachmentPagedList = new Attachments();
        attachmentPagedList.setNextLink(firstPageRequestPath);
        while (attachmentPagedList != null && attachmentPagedList.getNextLink() != null) {
            String attachmentsResponseData = null;
            try {
                attachmentsResponseData = apiClient.get(context, attachmentPagedList.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get attachments: " + e.getMessage(), e);
            }
            if (attachmentsResponseData != null) {
                attachmentPagedList = sharedParser.parseAttachments(attachmentsResponseData);
                if (attachmentPagedList != null) {
                    for (Attachment attachment : attachmentPagedList.getDataItemList()) {
                        attachments.add(attachment);
                    }
                }
            } else {
                attachmentPagedList = null;
            }
        }
        return attachments;
    }

    /**
     * Turns a song's tags into Property entries. It follows the link stored under "tags" in the
     * song's links and any next links after it. A song without that link gives an empty list, and
     * a failed page gives null. Each tag maps to the song id, item type "song", its tag group id
     * as field id and its own id as option id. For example, tag 5 in group 2 on song 42 becomes
     * item 42, field 2, option 5.
     */
    private List<Property> fetchSongProperties(Context context, Song song) {
        List<Property> properties = new ArrayList<>();
        BaseModelContainer<Tag> tagPagedList = new Tags();
        // With a null song the link stays unset, so the loop never runs and an empty list is
        // returned.
        if (song != null) {
            tagPagedList.setNextLink(song.getLinks().get("tags"));
        }
        while (tagPagedList != null && tagPagedList.getNextLink() != null) {
            String tagsResponseData = null;
            try {
                tagsResponseData = apiClient.get(context, tagPagedList.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get tags: " + e.getMessage(), e);
            }
            if (tagsResponseData != null) {
                tagPagedList = sharedParser.parseTags(tagsResponseData);
                if (tagPagedList != null) {
                    for (Tag tag : tagPagedList.getDataItemList()) {
                        Property property = new Property();
                        property.setItemId(song.getId());
                        property.setItemType("song");
                        property.setFieldId(tag.getTagGroup().getId());
                        property.setOptionId(tag.getId());
                        properties.add(property);
                    }
                }
            } else {
                properties = null;
                tagPagedList = null;
            }
        }
        return properties;
    }

    /**
     * Same mapping as fetchSongProperties, but it starts from the arrangement tags URL and uses
     * item type "arrangement" with the arrangement id. A failed page gives null, and a null parse
     * result ends the loop, keeping what was collected.
     */
    private List<Property> fetchArrangementProperties(Context context, int songId, int arrId) {
        List<Property> properties = new ArrayList<>();
        BaseModelContainer<Tag> tagPagedList = new Tags();
        String requestPath = String.format(
                Locale.US,
                SongsApiConstants.getArrangementTagsUrl(),
                songId,
                arrId

        );
        tagPagedList.setNextLink(requestPath);
        while (tagPagedList != null && tagPagedList.getNextLink() != null) {
            String tagsResponseData = null;
            try {
                tagsResponseData = apiClient.get(context, tagPagedList.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(logTag, "Error executing request to get tags: " + e.getMessage(), e);
            }
            if (tagsResponseData != null) {
                tagPagedList = sharedParser.parseTags(tagsResponseData);
                if (tagPagedList != null) {
                    for (Tag tag : tagPagedList.getDataItemList()) {
                        Property property = new Property();
                        property.setItemId(arrId);
                        property.setItemType("arrangement");
                        property.setFieldId(tag.getTagGroup().getId());
                        property.setOptionId(tag.getId());
                        properties.add(property);
                    }
                }
            } else {
                properties = null;
                tagPagedList = null;
            }
        }
        return properties;
    }

    /**
     * True when starting is non-null and either starting is non-empty or ending is non-null and
     * non-empty. For example: starting "C" gives true whatever ending is, and starting "" with
     * ending "D" gives true. Starting "" with ending null or "" gives false. Starting null gives
     * false, even with ending "D".
     */
    private boolean hasStartingOrEnding(Key key) {
        return key.getStarting() != null
                && (!"".equals(key.getStarting())
                || (key.getEnding() != null && !"".equals(key.getEnding())));
    }
}
