/*
 * Declares the contract for reading and writing songs, their arrangements, keys, tags and
 * schedules, and for searching community songs, rehearsal mixes and chart purchases. Every method
 * takes an Android Context first, and nested resources are addressed by ids in the order song,
 * arrangement, key. Deletes and tag assignments return a bare int, updates and saves return an
 * ApiResponseWrapper, and reads return model objects or lists of them.
 */
package com.elrinix.pco.api.songs;

import android.content.Context;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.RecentArrangement;
import com.elrinix.pco.models.songs.RehearsalMixSearchResult;
import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.models.songs.SongsFilter;

import java.util.List;

/**
 * Songs API handles get and save requests for songs related resources
 */
public interface SongsApi {

    /**
     * The arrangement is addressed under its song, so both ids are needed; the result is a plain
     * int rather than a wrapper.
     */
    int deleteArrangement(Context context, int songId, int arrangementId);

    /**
     * Custom field values travel as a separate list next to the arrangement update.
     */
    ApiResponseWrapper updateArrangement(Context context, Arrangement arrangementUpdate, List<CustomField> customFieldValues);

    /**
     * Takes only the Arrangement, with no custom field or purchase lists.
     */
    ApiResponseWrapper updateArrangementMetronome(Context context, Arrangement arrangement);

    /**
     * Unlike updateArrangement, also takes a list of PraiseChartsPurchase alongside the custom
     * field values.
     */
    ApiResponseWrapper saveArrangement(Context context, Arrangement updatedArrangement, List<CustomField> customFieldValues, List<PraiseChartsPurchase> praiseChartsPurchases);

    List<Arrangement> getArrangements(Context context, int songId, boolean allData);

    /**
     * The two flags choose whether keys and attachments are requested along with the arrangement.
     */
    Arrangement getArrangement(Context context, int songId, int arrangementId, boolean includeKeys, boolean includeAttachments);

    List<Key> getKeys(Context context, int songId, int arrangementId, boolean allData);

    /**
     * Unlike getKey, receives the Key object and the song id instead of separate arrangement and
     * key ids.
     */
    int deleteKey(Context context, Key key, int songId);

    Key getKey(Context context, int songId, int arrangementId, int keyId);

    /**
     * The three Boolean import flags are boxed, so each may be null as well as true or false.
     * importCcliChordCharts is a primitive and always has a value.
     */
    ApiResponseWrapper updateKey(Context context, Key keyUpdate, int songId, boolean importCcliChordCharts, Boolean importRehearsalMix, Boolean importRehearsalPack, Boolean importChartPro, List<PraiseChartsPurchase> praiseChartsPurchases);

    /**
     * Same parameter list as updateKey, including the nullable Boolean import flags.
     */
    ApiResponseWrapper saveKey(Context context, Key updatedKey, int songId, boolean importCcliChordCharts, Boolean importRehearsalMix, Boolean importRehearsalPack, Boolean importChartPro, List<PraiseChartsPurchase> praiseChartsPurchases);

    int assignTag(Context context, int songId, TagAssignment tagAssignment);

    /**
     * Same shape as assignTag, but scoped one level deeper to an arrangement of the song.
     */
    int assignArrangementTags(Context context, int songId, int arrangementId, TagAssignment tagAssignment);

    List<SongScheduledInstance> getSongSchedules(Context context, int songId);

    List<SongScheduledInstance> getArrangementSchedules(Context context, int songId, int arrangementId);

    RecentArrangement getRecentArrangement(Context context, int songId);

    /**
     * Looks a song up by its ccli number and returns a single Song, not a list.
     */
    Song getSongByCcliNumber(Context context, int ccliNumber);

    /**
     * Four independent flags control how much nested data is requested: arrangements, keys, and
     * attachments at arrangement and key level.
     */
    Song getSong(Context context, int songId, boolean includeArrangements, boolean includeKeys, boolean includeAttachmentsForArrangements, boolean includeAttachmentsForKeys);

    /**
     * The rehearsal mix id is a String, unlike the int song and arrangement ids.
     */
    Song getSongByRehearsalMixId(Context context, String rehearsalMixId);

    /**
     * sort is a plain string rather than an enum, so the caller supplies its exact value.
     */
    Songs getSongs(Context context, SongsFilter songsFilter, String nextLink, String sort);

    List<Song> searchSongs(Context context, String title);

    CommunitySong getCommunitySong(Context context, int communitySongId);

    List<CommunitySong> searchCommunitySongs(Context context, String title);

    /**
     * Song and arrangement custom fields are passed as two separate lists, so values for each
     * level stay apart.
     */
    ApiResponseWrapper saveSong(Context context, Song song, List<CustomField> songCustomFieldValues, List<CustomField> arrangementCustomFieldValues, List<PraiseChartsPurchase> praiseChartsPurchases);

    List<RehearsalMixSearchResult> searchRehearsalMixes(Context context, String query);

    RehearsalMixSong getRehearsalMixSong(Context context, String mixId);

    /**
     * Searches by title and ccli number together.
     */
    List<PraiseChartsPurchase> searchPraiseCharts(Context context, String title, int ccli);
}
