/*
 * Turns a MediaFilter into URL query parameters and parses media JSON into Media and MediaSchedule
 * models. Parsing goes to the inherited parseList and parseSingle helpers, each paired with one of
 * the two injected ApiParser instances. buildFilterQuery sends every parameter through
 * appendFilterParam, which skips empty values and URL-encodes the rest. A non-empty query
 * therefore always starts with "&" and is meant to follow parameters already on the URL.
 */
package com.elrinix.pco.parsing.media;

import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.pco.models.media.MediaSchedule;
import com.elrinix.pco.models.media.MediaSchedules;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

import java.net.URLEncoder;

public class GsonMediaApiParser extends BaseGsonApiParser implements MediaParser {

    private static final String TAG = GsonMediaApiParser.class.getSimpleName();

    /**
     * Used by both parseMedias for a list and parseMedia for a single item.
     */
    private ApiParser<Media, Medias> mediaParser;
    private ApiParser<MediaSchedule, MediaSchedules> mediaScheduleParser;

    public GsonMediaApiParser(
            ApiParser<Media, Medias> mediaParser,
            ApiParser<MediaSchedule, MediaSchedules> mediaScheduleParser
    ) {
        this.mediaParser = mediaParser;
        this.mediaScheduleParser = mediaScheduleParser;
    }

    /**
     * Appends "&param=value" with the value URL-encoded; null or empty values add nothing. Each
     * pair starts with "&", so the result also begins with "&" and callers must attach it after
     * existing parameters.
     */
    private void appendFilterParam(StringBuilder sb, String param, String value) {
        if (value != null && !value.equals("")) {
            sb.append("&");
            sb.append(param);
            sb.append("=");
            try {
                // UTF-8 form encoding turns spaces into "+" and commas into "%2C", so media types
                // "video,audio" are sent as "video%2Caudio".
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
                Log.e(TAG, "Error encoding filter parameters");
            }
        }
    }

    @Override
    public String buildFilterQuery(MediaFilter filter) {
        StringBuilder queryParams = new StringBuilder();
        if (filter != null) {
            if (filter.getMediaTypes() != null && filter.getMediaTypes().size() > 0) {
                // Joins the types with commas and no trailing separator, e.g. ["video", "audio"]
                // gives "video,audio".
                StringBuilder encTypes = new StringBuilder();
                for (String type : filter.getMediaTypes()) {
                    if (encTypes.length() > 0) {
                        encTypes.append(",");
                    }
                    encTypes.append(type);
                }
                appendFilterParam(queryParams, "where[media_types]", encTypes.toString());
            }
            appendFilterParam(queryParams, "where[creator_name]", filter.getCreator());
            appendFilterParam(queryParams, "where[themes]", filter.getThemes());
            if (!TextUtils.isEmpty(filter.getSearchText())) {
                appendFilterParam(queryParams, "where[title]", filter.getSearchText());
            }
            if (filter.getTags() != null) {
                // The repeated "[]" keys build array parameters, one entry per group or per tag.
                for (FilterCustomField tagGroup : filter.getTags()) {
                    // "Any" is checked before "none": selecting any of group 7 sends 7, selecting
                    // none sends -7, and otherwise each selected tag id is sent separately under
                    // where[media_tag_ids][].
                    if (tagGroup.isPropertySelectedAny()) {
                        appendFilterParam(queryParams, "where[media_tag_group_ids][]",
                                Integer.toString(tagGroup.getId()));
                    } else if (tagGroup.isPropertySelectedNone()) {
                        appendFilterParam(queryParams, "where[media_tag_group_ids][]",
                                Integer.toString(-tagGroup.getId()));
                    } else {
                        if (tagGroup.getSelectedCustomProperties() != null && tagGroup.getSelectedCustomProperties().size() > 0) {
                            for (FilterCustomProperty prop : tagGroup.getSelectedCustomProperties()) {
                                appendFilterParam(queryParams, "where[media_tag_ids][]", Integer.toString(prop.getId()));
                            }
                        }
                    }
                }
            }
        }
        return queryParams.toString();
    }

    @Override
    public Medias parseMedias(String json) {
        return parseList(json, mediaParser);
    }

    @Override
    public MediaSchedules parseMediaSchedules(String json) {
        return parseList(json, mediaScheduleParser);
    }

    @Override
    public Media parseMedia(String json) {
        return parseSingle(json, mediaParser);
    }

}
