/*
 * Declares the song-side contract that GsonSongsApiParser implements. Parse methods turn a JSON
 * string into one model or its collection wrapper. Build and serialize methods produce request
 * strings from models, plain values or a SongsFilter. Callers depend only on these signatures,
 * while the implementation decides the wire format.
 */
package com.elrinix.pco.parsing.songs;

import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.CommunitySongs;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.PraiseChartsPurchases;
import com.elrinix.pco.models.songs.RecentArrangement;
import com.elrinix.pco.models.songs.RehearsalMixSearchResults;
import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstances;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.models.songs.SongsFilter;

import java.util.List;

/**
 * Every method is abstract, so a method added here must also be added to GsonSongsApiParser before
 * that class compiles.
 */
public interface SongsParser {
    RecentArrangement parseRecentArrangement(String json);

    Arrangements parseArrangements(String json);

    Arrangement parseArrangement(String json);

    CommunitySong parseCommunitySong(String json);

    CommunitySongs parseCommunitySongs(String json);

    /**
     * In the Gson implementation, an empty title or a ccli of 0 or less leaves that criterion out
     * of the body.
     */
    String buildPraiseChartsSearchBody(String title, int ccli);

    PraiseChartsPurchases parsePraiseChartsPurchases(String json);

    String serializePraiseChartsPurchase(PraiseChartsPurchase purchase);

    String serializePraiseChartsPurchaseKeys(PraiseChartsPurchase purchase, List<Key> keys);

    Song parseSong(String json);

    Songs parseSongs(String json);

    /**
     * In the Gson implementation, the returned string is either empty or begins with "&", and a
     * null filter yields an empty string.
     */
    String buildSongsFilterQuery(SongsFilter filter);

    Key parseKey(String json);

    Keys parseKeys(String json);

    RehearsalMixSearchResults parseRehearsalMixSearchResults(String json);

    /**
     * The two booleans are positional, lyrics first and then chord chart, and the Gson
     * implementation writes both as attributes whether true or false.
     */
    String serializeSongWithOptions(Song song, List<CustomField> categoryProps, List<CustomField> themeProps, boolean importCcliLyrics, boolean importCcliChordChart);

    String serializeArrangementWithFields(Arrangement arrangement, List<CustomField> customFields);

    String serializeArrangementWithLyrics(Arrangement arrangement, List<CustomField> customFields, boolean includeLyrics, boolean includeChordChart);

    SongScheduledInstances parseSongScheduledInstances(String json);

    String buildRehearsalMixRequest(String id);

    String buildSearchQueryBody(String title);

    String serializeArrangementUpdate(Arrangement arrangement);

    /**
     * The boxed flags are optional: null omits the attribute.
     */
    String serializeKeyForImport(Key key, boolean importCcliChordChart, Boolean importRehearsalMix, Boolean importRehearsalPack, Boolean importChartPro);

    /**
     * This shares the optional-flag rule of serializeKeyForImport, and the Gson implementation
     * builds identical output for both methods.
     */
    String serializeKeyImportOptions(Key key, boolean importCcliChordChart, Boolean importRehearsalMix, Boolean importRehearsalPack, Boolean importChartPro);

    RehearsalMixSong parseRehearsalMixSong(String json);
}
