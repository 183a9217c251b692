/*
 * Converts service plan items between the PlanItem model and JSON:API. addAttributes builds an
 * outgoing request, sending attributes plus song, arrangement, key, media and layout
 * relationships. While reading, parseAttribute fills scalar fields and linkRelated sets single
 * relations with their ids. attachContainer appends media, notes and times lists, and
 * attachIncluded then copies full included records into the matching objects already held by the
 * item.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.models.plans.Layout;
import com.elrinix.pco.models.plans.Layouts;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemNotes;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItemTimes;
import com.elrinix.pco.models.plans.PlanItems;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.Songs;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlanItemApiStreamParser extends BaseApiStreamParser<PlanItem, PlanItems> {

    /**
     * Media, item notes and item times are registered with true and arrive as lists through
     * attachContainer. Song, arrangement, key and layout are single objects handled by
     * linkRelated.
     */
    public PlanItemApiStreamParser(
            ApiParser<Media, Medias> mediaParser,
            ApiParser<PlanItemNote, PlanItemNotes> planItemNoteParser,
            ApiParser<Song, Songs> songParser,
            ApiParser<Arrangement, Arrangements> arrangementParser,
            ApiParser<Key, Keys> keyParser,
            ApiParser<PlanItemTime, PlanItemTimes> itemTimeParser,
            ApiParser<Layout, Layouts> layoutParser
    ) {
        super(PlanItem.class, PlanItems.class);

        registerParser("Media", "media", true, mediaParser);
        registerParser("ItemNote", "item_notes", true, planItemNoteParser);
        registerParser("Song", "song", false, songParser);
        registerParser("Arrangement", "arrangement", false, arrangementParser);
        registerParser("Key", "key", false, keyParser);
        registerParser("ItemTime", "item_times", true, itemTimeParser);
        registerParser("Layout", "selected_layout", false, layoutParser);
    }

    @Override
    protected void addAttributes(JsonObject node, PlanItem planItem) {
        JsonObject attributes = node.getAsJsonObject("attributes");
        attributes.addProperty("length", planItem.getLength());
        attributes.addProperty("description", planItem.getDescription());
        attributes.addProperty("title", planItem.getTitle());
        // Maps the two flags to one value: preservice wins if both are set, and neither set gives
        // "during".
        attributes.addProperty("service_position", planItem.isPreservice() ? "pre" : planItem.isPostService() ? "post" : "during");

        // An id of -1 marks an item not yet created, and only such an item sends item_type.
        if (planItem.getId() == -1) {
            attributes.addProperty("item_type", planItem.getItemType());
        }
        // An id of 0 is treated as no relation and passed on as null.
        String songId = planItem.getSongId() != 0 ? Integer.toString(planItem.getSongId()) : null;
        String arrangementId = planItem.getArrangementId() != 0 ? Integer.toString(planItem.getArrangementId()) : null;
        String keyId = planItem.getKeyId() != 0 ? Integer.toString(planItem.getKeyId()) : null;

        addToOneRelationship(node, "song", "Song", songId);
        addToOneRelationship(node, "arrangement", "Arrangement", arrangementId);
        addToOneRelationship(node, "key", "Key", keyId);

        // Collects the ids of the media already attached; a null or empty media list leaves this
        // empty.
        List<String> mediaIds = new ArrayList<String>();
        if (planItem.getMedias() != null && planItem.getMedias().size() > 0) {
            for (Media media : planItem.getMedias()) {
                mediaIds.add(Integer.toString(media.getId()));
            }
        }
        if (mediaIds.size() > 0) {
            addToManyRelationship(node, "media", "Media", mediaIds);
        } else {
            // Only send it up if it's not a new item
            if (planItem.getId() != -1) {
                addToManyRelationship(node, "media", "Media", mediaIds);
            }
        }

        // html_details and selected_layout are added only when present, so a null value is simply
        // not sent.
        if (planItem.getDetail() != null) {
            attributes.addProperty("html_details", planItem.getDetail());
        }

        if (planItem.getSelectedLayoutId() != null) {
            addToOneRelationship(node, "selected_layout", "Layout", planItem.getSelectedLayoutId());
        }
    }

    /**
     * Names are compared ignoring case, unlike the other parsers in this package. Unknown names
     * are skipped so the reader stays aligned on the next name.
     */
    @Override
    protected void parseAttribute(String name, JsonReader in, PlanItem planItem) throws IOException {
        if (name.equalsIgnoreCase("title")) {
            planItem.setTitle(BaseStreamParser.readString(in));
        } else if (name.equalsIgnoreCase("sequence")) {
            planItem.setSequence(BaseStreamParser.readInt(in));
        } else if (name.equalsIgnoreCase("service_position")) {
            // Only "pre" and "post" set a flag; any other value, such as "during", leaves both
            // flags untouched.
            String val = BaseStreamParser.readString(in);
            if ("pre".equals(val)) {
                planItem.setPreservice(true);
            } else if ("post".equals(val)) {
                planItem.setPostService(true);
            }
        } else if (name.equalsIgnoreCase("item_type")) {
            planItem.setItemType(BaseStreamParser.readString(in));
        } else if (name.equalsIgnoreCase("key_name")) {
            planItem.setKeyName(BaseStreamParser.readString(in));
        } else if (name.equalsIgnoreCase("length")) {
            int lengthSeconds = BaseStreamParser.readInt(in);
            // Splits seconds into minutes and zero-padded seconds with a US locale; for example,
            // 245 seconds gives 4 minutes and 245 - 240 = 5, so "4:05".
            String lengthFormatted = String.format(Locale.US, "%d:%02d", TimeUnit.SECONDS.toMinutes(lengthSeconds), lengthSeconds - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(lengthSeconds)));
            planItem.setLength(lengthSeconds);
            planItem.setLengthFormatted(lengthFormatted);
        } else if (name.equalsIgnoreCase("description")) {
            planItem.setDescription(BaseStreamParser.readString(in));
        } else if (name.equalsIgnoreCase("html_details")) {
            planItem.setDetail(BaseStreamParser.readString(in));
        } else if (name.equalsIgnoreCase("custom_arrangement_sequence")) {
            // Joins entries with a comma and space; for example, ["V1", "C", "V2"] gives "V1, C,
            // V2". A null or empty list leaves the stored sequence unchanged.
            List<String> seqList = BaseStreamParser.readStringList(in);
            if (seqList != null && seqList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String seq : seqList) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(seq);
                }
                planItem.setArrangmentSequenceToS(sb.toString());
            }
        } else {
            BaseStreamParser.skipValue(in, name);
        }
    }

    /**
     * Lists are scanned in full, and every entry whose id matches receives the included fields.
     * Song, arrangement and key match on the stored id, and an id of 0 never matches. Copying in
     * place keeps the references set by linkRelated and attachContainer.
     */
    @Override
    protected void attachIncluded(JsonApiDotOrgAware included, PlanItem model) {
        if (included instanceof Media) {
            for (Media media : model.getMedias()) {
                if (media.idMatches(included)) {
                    media.copyFrom((Media) included);
                }
            }
        } else if (included instanceof PlanItemNote) {
            for (PlanItemNote planItemNote : model.getPlanItemNotes()) {
                if (planItemNote.idMatches(included)) {
                    planItemNote.copyFrom((PlanItemNote) included);
                }
            }
        } else if (included instanceof Song) {
            if (model.getSongId() != 0 && model.getSongId() == ((Song) included).getId()) {
                model.getSong().copyFrom((Song) included);
            }
        } else if (included instanceof Arrangement) {
            if (model.getArrangementId() != 0 && model.getArrangementId() == ((Arrangement) included).getId()) {
                model.getArrangement().copyFrom((Arrangement) included);
            }
        } else if (included instanceof Key) {
            if (model.getKeyId() != 0 && model.getKeyId() == ((Key) included).getId()) {
                model.getKey().copyFrom((Key) included);
            }
        } else if (included instanceof PlanItemTime) {
            for (PlanItemTime planItemTime : model.getPlanItemTimes()) {
                if (planItemTime.idMatches(included)) {
                    planItemTime.copyFrom((PlanItemTime) included);
                }
            }
        }
    }

    /**
     * Song, arrangement and key store both the id and the object. For the layout only the id is
     * kept. Unknown names are ignored.
     */
    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware relationship, PlanItem model) {
        if ("song".equals(relationshipName)) {
            Song song = (Song) relationship;
            model.setSongId(song.getId());
            model.setSong(song);
        } else if ("arrangement".equals(relationshipName)) {
            Arrangement arrangement = (Arrangement) relationship;
            model.setArrangementId(arrangement.getId());
            model.setArrangement(arrangement);
        } else if ("key".equals(relationshipName)) {
            Key key = (Key) relationship;
            model.setKeyId(key.getId());
            model.setKey(key);
        } else if ("selected_layout".equals(relationshipName)) {
            Layout layout = (Layout) relationship;
            model.setSelectedLayoutId(layout.getId());
        }
    }

    /**
     * Lists are appended to with addAll rather than replaced, so items already in the model stay
     * and a second container for the same name adds to them.
     */
    @Override
    protected void attachContainer(String relationshipName, ModelContainer container, PlanItem model) {
        if ("media".equals(relationshipName)) {
            @SuppressWarnings("unchecked") List<Media> mediaList = container.getDataItemList();
            model.getMedias().addAll(mediaList);
        } else if ("item_notes".equals(relationshipName)) {
            @SuppressWarnings("unchecked") List<PlanItemNote> noteList = container.getDataItemList();
            model.getPlanItemNotes().addAll(noteList);
        } else if ("item_times".equals(relationshipName)) {
            @SuppressWarnings("unchecked") List<PlanItemTime> timeList = container.getDataItemList();
            model.getPlanItemTimes().addAll(timeList);
        }
    }

}
