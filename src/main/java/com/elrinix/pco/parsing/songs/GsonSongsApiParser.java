/*
 * Converts between song-domain JSON and model objects with Gson, and builds request bodies and
 * filter query strings. Parsing is delegated: each parse method passes the text to the inherited
 * parseSingle or parseCollection helper, together with one of nine injected ApiParser instances.
 * There is one instance per model and wrapper pair, such as Key and Keys. Serialization either
 * asks the matching ApiParser for a node through toNode, sometimes with extra CustomAttribute
 * entries, or assembles a {"data":{"attributes":{...}}} object by hand. The only state is those
 * parsers, assigned only in the constructor, so no method depends on an earlier call.
 */
package com.elrinix.pco.parsing.songs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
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
import com.elrinix.pco.models.songs.RecentArrangements;
import com.elrinix.pco.models.songs.RehearsalMixSearchResult;
import com.elrinix.pco.models.songs.RehearsalMixSearchResults;
import com.elrinix.pco.models.songs.RehearsalMixSong;
import com.elrinix.pco.models.songs.RehearsalMixSongs;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongScheduledInstance;
import com.elrinix.pco.models.songs.SongScheduledInstances;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.CustomAttribute;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GsonSongsApiParser extends BaseGsonApiParser
        implements SongsParser {

    /**
     * This is the log tag used by appendQueryParam when URL encoding fails.
     */
    private static final String TAG = GsonSongsApiParser.class.getSimpleName();

    /**
     * Each ApiParser field pairs a single model with its collection wrapper, and the same instance
     * serves both directions: keyParser, for example, backs parseKey, parseKeys and both key
     * serializers.
     */
    private ApiParser<Song, Songs> songParser;
    private ApiParser<Arrangement, Arrangements> arrangementsParser;
    private ApiParser<Key, Keys> keyParser;
    private ApiParser<SongScheduledInstance, SongScheduledInstances> scheduledInstancesParser;
    private ApiParser<CommunitySong, CommunitySongs> communitySongParser;
    private ApiParser<PraiseChartsPurchase, PraiseChartsPurchases> praiseChartsPurchaseParser;
    private ApiParser<RehearsalMixSearchResult, RehearsalMixSearchResults> rehearsalMixSearchResultsParser;
    private ApiParser<RehearsalMixSong, RehearsalMixSongs> rehearsalMixSongParser;
    private ApiParser<RecentArrangement, RecentArrangements> recentArrangementParser;

    /**
     * The constructor stores the nine parsers exactly as given, with no null checks, so a null
     * parser goes unnoticed until a method passes it on or calls it.
     */
    public GsonSongsApiParser(ApiParser<Song, Songs> songParser,
                              ApiParser<Arrangement, Arrangements> arrangementsParser,
                              ApiParser<Key, Keys> keyParser,
                              ApiParser<SongScheduledInstance, SongScheduledInstances> scheduledInstancesParser,
                              ApiParser<CommunitySong, CommunitySongs> communitySongParser,
                              ApiParser<PraiseChartsPurchase, PraiseChartsPurchases> praiseChartsPurchaseParser,
                              ApiParser<RehearsalMixSearchResult, RehearsalMixSearchResults> rehearsalMixSearchResultsParser,
                              ApiParser<RehearsalMixSong, RehearsalMixSongs> rehearsalMixSongParser,
                              ApiParser<RecentArrangement, RecentArrangements> recentArrangementParser) {
        this.songParser = songParser;
        this.arrangementsParser = arrangementsParser;
        this.keyParser = keyParser;
        this.scheduledInstancesParser = scheduledInstancesParser;
        this.communitySongParser = communitySongParser;
        this.praiseChartsPurchaseParser = praiseChartsPurchaseParser;
        this.rehearsalMixSearchResultsParser = rehearsalMixSearchResultsParser;
        this.rehearsalMixSongParser = rehearsalMixSongParser;
        this.recentArrangementParser = recentArrangementParser;
    }

    @Override
    public CommunitySongs parseCommunitySongs(String json) {
        return parseCollection(json, communitySongParser);
    }

    /**
     * Builds the Key body through keyParser.toNode, with the type name Key plus extra attributes.
     * import_ccli_chord_chart is always present, and each boxed flag is added only when it is
     * non-null. For example, the flags (true, null, false, null) yield two attributes:
     * import_ccli_chord_chart=true and import_rehearsal_pack=false.
     */
    @Override
    public String serializeKeyForImport(Key key,
                                        boolean importCcliChordChart,
                                        Boolean importRehearsalMix,
                                        Boolean importRehearsalPack,
                                        Boolean importChartPro) {
        List<CustomAttribute> customAttributes = new ArrayList<>();
        customAttributes.add(new CustomAttribute("import_ccli_chord_chart", importCcliChordChart));
        if(importRehearsalMix != null)
            customAttributes.add(new CustomAttribute("import_rehearsal_mix", importRehearsalMix));
        if(importRehearsalPack != null)
            customAttributes.add(new CustomAttribute("import_rehearsal_pack", importRehearsalPack));
        if(importChartPro != null)
            customAttributes.add(new CustomAttribute("import_chart_pro", importChartPro));
        // toArray turns the list into the varargs array that toNode expects; the empty array
        // argument only fixes the element type.
        return keyParser.toNode(key, "Key", customAttributes.toArray(new CustomAttribute[]{})).toString();
    }

    /**
     * Builds a PraiseChartsSearch body whose attributes hold only the criteria supplied; with an
     * empty title and a ccli of 0, the attributes object stays empty.
     */
    @Override
    public String buildPraiseChartsSearchBody(String title, int ccli) {
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();
        // The attributes object is attached before it is filled, which works because Gson keeps
        // the reference, so the later addProperty calls still appear in the output.
        data.add("attributes", attributes);
        data.addProperty("type", "PraiseChartsSearch");
        if (!TextUtils.isEmpty(title)) {
            attributes.addProperty("title", title);
        }
        // Zero and negative CCLI numbers count as absent; a positive one is sent as a string, so
        // 12345 becomes "12345".
        if (ccli > 0) {
            attributes.addProperty("ccli_number", String.valueOf(ccli));
        }
        root.add("data", data);
        return root.toString();
    }

    @Override
    public CommunitySong parseCommunitySong(String json) {
        return parseSingle(json, communitySongParser);
    }

    @Override
    public Arrangements parseArrangements(String json) {
        return parseCollection(json, arrangementsParser);
    }

    /**
     * Unlike the PraiseCharts search body, this one carries no type field, only the
     * rehearsal_mix_id attribute.
     */
    @Override
    public String buildRehearsalMixRequest(String rmId) {
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();
        data.add("attributes", attributes);
        attributes.addProperty("rehearsal_mix_id", rmId);
        root.add("data", data);
        return root.toString();
    }

    /**
     * The title is wrapped as the query attribute with no emptiness check, unlike in
     * buildPraiseChartsSearchBody.
     */
    @Override
    public String buildSearchQueryBody(String title) {
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();
        data.add("attributes", attributes);
        attributes.addProperty("query", title);
        root.add("data", data);
        return root.toString();
    }

    @Override
    public String serializeArrangementWithFields(Arrangement arrangement, List<CustomField> customFields) {
        // Serializes through arrangementsParser.toNode with the type name Arrangement and no extra
        // attributes.
        return arrangementsParser.toNode(arrangement, "Arrangement").toString();
    }

    @Override
    public PraiseChartsPurchases parsePraiseChartsPurchases(String json) {
        return parseCollection(json, praiseChartsPurchaseParser);
    }

    /**
     * Builds a partial body by hand instead of going through arrangementsParser, sending only bpm
     * and meter.
     */
    @Override
    public String serializeArrangementUpdate(Arrangement arrangement) {
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();
        data.add("attributes", attributes);
        // A negative bpm means the value is left out: 0 is still sent, while -1 is omitted; meter
        // is always written.
        if (arrangement.getBpm() >= 0) {
            attributes.addProperty("bpm", arrangement.getBpm());
        }
        attributes.addProperty("meter", arrangement.getMeter());
        root.add("data", data);
        return root.toString();
    }

    @Override
    public Song parseSong(String json) {
        return parseSingle(json, songParser);
    }

    /**
     * Returns an empty string when filters is null or sets nothing. Otherwise every parameter
     * starts with "&", so the result starts with "&" too. Keys are appended as written and only
     * values are URL-encoded, so an author of "John Doe" adds &where[author]=John+Doe.
     */
    @Override
    public String buildSongsFilterQuery(SongsFilter filters) {
        StringBuilder sb = new StringBuilder();
        if (filters != null) {
            appendQueryParam(sb, "where[author]", filters.getAuthor());
            appendQueryParam(sb, "where[lyrics]", filters.getLyrics());
            appendQueryParam(sb, "where[themes]", filters.getThemes());
            appendQueryParam(sb, "where[arrangement_name]", filters.getArrangementName());
            appendQueryParam(sb, "where[meter]", filters.getMeter());
            appendQueryParam(sb, "where[bpm_min]", filters.getBpmMin());
            appendQueryParam(sb, "where[bpm_max]", filters.getBpmMax());
            appendQueryParam(sb, "where[key_name]", filters.getKeyName());
            if (filters.getServiceType() != null) {
                appendQueryParam(sb, "where[service_type_id]", Integer.toString(filters.getServiceType().getId()));
            }
            // The start key must split into exactly two whitespace-separated tokens. Only the
            // first token is sent, and whether the key is minor comes from isStartKeyMinor, not
            // from the second token. "C major" sends starting_key=C, while "C" alone sends
            // nothing, and so does " C major", whose leading space makes an empty first token.
            if (filters.getStartKey() != null && !filters.getStartKey().equals("")) {
                String[] key_and_scale = filters.getStartKey().split("\\s+");
                if (key_and_scale.length == 2) {
                    appendQueryParam(sb, "where[starting_key]", key_and_scale[0]);
                    appendQueryParam(sb, "where[starting_key_minor]", filters.isStartKeyMinor() ? "true" : "false");
                }
            }
            // The same two-token rule as the start key applies here, to the end key and its minor
            // flag.
            if (filters.getEndKey() != null && !filters.getEndKey().equals("")) {
                String[] key_and_scale = filters.getEndKey().split("\\s+");
                if (key_and_scale.length == 2) {
                    appendQueryParam(sb, "where[ending_key]", key_and_scale[0]);
                    appendQueryParam(sb, "where[ending_key_minor]", filters.isEndKeyMinor() ? "true" : "false");
                }
            }
            if (filters.getSongTags() != null) {
                for (FilterCustomField group : filters.getSongTags()) {
                    // Within each tag group, "any" wins over "none" because it is tested first.
                    // Individual tag ids are sent only when neither flag is set and at least one
                    // property is selected, one where[song_tag_ids][] entry per property.
                    if (group.isPropertySelectedAny()) {
                        appendQueryParam(sb, "where[song_tag_group_ids][]", Integer.toString(group.getId()));
                    } else if (group.isPropertySelectedNone()) {
                        // the "none" selection is sent as the negated group id
                        appendQueryParam(sb, "where[song_tag_group_ids][]", Integer.toString(-group.getId()));
                    } else if (group.getSelectedCustomProperties() != null
                            && group.getSelectedCustomProperties().size() > 0) {
                        for (FilterCustomProperty property : group.getSelectedCustomProperties()) {
                            appendQueryParam(sb, "where[song_tag_ids][]", Integer.toString(property.getId()));
                        }
                    }
                }
            }
            // Arrangement tags follow the song-tag rules under their own parameter names,
            // including the negated group id for "none": a group with id 7 and "none" selected
            // sends -7.
            if (filters.getArrangementTags() != null) {
                for (FilterCustomField group : filters.getArrangementTags()) {
                    if (group.isPropertySelectedAny()) {
                        appendQueryParam(sb, "where[arrangement_tag_group_ids][]", Integer.toString(group.getId()));
                    } else if (group.isPropertySelectedNone()) {
                        appendQueryParam(sb, "where[arrangement_tag_group_ids][]", Integer.toString(-group.getId()));
                    } else if (group.getSelectedCustomProperties() != null
                            && group.getSelectedCustomProperties().size() > 0) {
                        for (FilterCustomProperty property : group.getSelectedCustomProperties()) {
                            appendQueryParam(sb, "where[arrangement_tag_ids][]", Integer.toString(property.getId()));
                        }
                    }
                }
            }
            // The search text is appended last and maps to the title filter.
            if (!TextUtils.isEmpty(filters.getSearchText())) {
                appendQueryParam(sb, "where[title]", filters.getSearchText());
            }
        }
        return sb.toString();
    }

    @Override
    public SongScheduledInstances parseSongScheduledInstances(String json) {
        return parseCollection(json, scheduledInstancesParser);
    }

    /**
     * products holds JSON text that is parsed and embedded as a JSON value rather than a quoted
     * string, so "[1,2]" becomes an array; malformed text makes JsonParser.parseString throw.
     */
    @Override
    public String serializePraiseChartsPurchase(PraiseChartsPurchase purchase) {
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();
        data.add("attributes", attributes);
        if(!TextUtils.isEmpty(purchase.getProducts())) {
            attributes.add("products", JsonParser.parseString(purchase.getProducts()));
        }
        root.add("data", data);
        return root.toString();
    }

    /**
     * Builds exactly the same attribute list and Key node as serializeKeyForImport, so both
     * methods return the same string for the same arguments.
     */
    @Override
    public String serializeKeyImportOptions(Key key,
                                            boolean importCcliChordChart,
                                            Boolean importRehearsalMix,
                                            Boolean importRehearsalPack,
                                            Boolean importChartPro) {
        List<CustomAttribute> customAttributes = new ArrayList<>();
        customAttributes.add(new CustomAttribute("import_ccli_chord_chart", importCcliChordChart));
        if(importRehearsalMix != null)
            customAttributes.add(new CustomAttribute("import_rehearsal_mix", importRehearsalMix));
        if(importRehearsalPack != null)
            customAttributes.add(new CustomAttribute("import_rehearsal_pack", importRehearsalPack));
        if(importChartPro != null)
            customAttributes.add(new CustomAttribute("import_chart_pro", importChartPro));
        return keyParser.toNode(key, "Key", customAttributes.toArray(new CustomAttribute[]{})).toString();
    }

    @Override
    public RehearsalMixSearchResults parseRehearsalMixSearchResults(String json) {
        return parseCollection(json, rehearsalMixSearchResultsParser);
    }

    @Override
    public RecentArrangement parseRecentArrangement(String json) {
        return parseSingle(json, recentArrangementParser);
    }

    @Override
    public String serializeArrangementWithLyrics(Arrangement arrangement, List<CustomField> customFields, boolean includeLyrics, boolean includeChordChart) {
        // Adds import_ccli_lyrics and import_ccli_chord_chart as extra attributes on the
        // Arrangement node, and both are always present, whether true or false.
        return arrangementsParser.toNode(arrangement, "Arrangement", new CustomAttribute("import_ccli_lyrics", includeLyrics),
                new CustomAttribute("import_ccli_chord_chart", includeChordChart)).toString();
    }

    @Override
    public String serializePraiseChartsPurchaseKeys(PraiseChartsPurchase purchase, List<Key> keys) {
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();
        data.add("attributes", attributes);
        // The keys attribute is always written, as an empty array when keys is null or empty;
        // otherwise each entry is that key's getStarting value, in list order.
        JsonArray keysJa = new JsonArray();
        if (keys != null && keys.size() > 0) {
            for(Key key : keys) {
                keysJa.add(key.getStarting());
            }
        }
        attributes.add("keys", keysJa);
        // The products attribute gets the same handling as in serializePraiseChartsPurchase,
        // parsed and embedded only when non-empty.
        if(!TextUtils.isEmpty(purchase.getProducts())) {
            attributes.add("products", JsonParser.parseString(purchase.getProducts()));
        }
        root.add("data", data);
        return root.toString();
    }

    @Override
    public Key parseKey(String json) {
        return parseSingle(json, keyParser);
    }

    @Override
    public String serializeSongWithOptions(Song song, List<CustomField> categoryProps, List<CustomField> themeProps, boolean importCcliLyrics, boolean importCcliChordChart) {
        // Serializes the song through songParser.toNode, always adding both CCLI import flags as
        // extra attributes, lyrics first and then chord chart.
        return songParser.toNode(song, "Song", new CustomAttribute("import_ccli_lyrics", importCcliLyrics),
                new CustomAttribute("import_ccli_chord_chart", importCcliChordChart)).toString();
    }

    @Override
    public Keys parseKeys(String json) {
        return parseCollection(json, keyParser);
    }

    @Override
    public Arrangement parseArrangement(String json) {
        return parseSingle(json, arrangementsParser);
    }

    @Override
    public Songs parseSongs(String json) {
        return parseCollection(json, songParser);
    }

    @Override
    public RehearsalMixSong parseRehearsalMixSong(String json) {
        return parseSingle(json, rehearsalMixSongParser);
    }

    // Appends "&key=value" with the value URL-encoded; null or empty values are skipped.
    private void appendQueryParam(StringBuilder sb, String key, String value) {
        if (value != null && !value.equals("")) {
            sb.append("&");
            sb.append(key);
            sb.append("=");
            // The key and "=" are already written before encoding, so if encoding throws, the
            // parameter is left with an empty value and only a log entry records it.
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                Log.e(TAG, "Error encoding filter parameters");
            }
        }
    }
}
