/*
 * Parses tag groups together with their tags. The tags relationship is registered with the boolean
 * argument true, the only registration among these parsers that does so. It is handled by
 * attachContainer, which appends the whole list of related tags to the group, rather than by
 * linkRelated. attachIncluded then copies data from included Tag records onto matching tags, and
 * it only updates tags already present in the group's list.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagGroup;
import com.elrinix.pco.models.properties.TagGroups;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class TagGroupApiStreamParser extends BaseApiStreamParser<TagGroup, TagGroups> {
    public TagGroupApiStreamParser(ApiParser<Tag, Tags> tagsParser) {
        super(TagGroup.class, TagGroups.class);
        registerParser("Tag", "tags", true, tagsParser);
    }

    @Override
    protected void attachIncluded(JsonApiDotOrgAware included, TagGroup tagGroup) {
        // Modify just the Tag object in this TagGroup with new Tag data
        if (included instanceof Tag) {
            // Every tag whose id matches is updated, so duplicate ids in the list all receive the
            // same data; an included Tag with no match is ignored.
            for (Tag tag : tagGroup.getTags()) {
                if (tag.idMatches(included)) {
                    tag.copyFrom((Tag)included);
                }
            }
        }
    }

    @Override
    protected void attachContainer(String relationshipName, ModelContainer related, TagGroup dataItem) {
        if ("tags".equals(relationshipName)) {
            // Appends rather than replaces, so a second call for the same group would list its
            // tags twice.
            dataItem.getTags().addAll(related.getDataItemList());
        }
    }

    @Override
    protected void parseAttribute(String field, JsonReader reader, TagGroup tagGroup) throws IOException {
        if (field.equals("name")) {
            tagGroup.setName(BaseStreamParser.readString(reader));
        } else if (field.equals("allow_multiple_selections")) {
            tagGroup.setAllowMultipleSelections(BaseStreamParser.readBoolean(reader));
        } else if (field.equals("service_type_folder_name")) {
            tagGroup.setServiceTypeFolderName(BaseStreamParser.readString(reader));
        } else if (field.equals("tags_for")) {
            tagGroup.setTagsFor(BaseStreamParser.readString(reader));
        } else if (field.equals("required")) {
            tagGroup.setRequired(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, field);
        }
    }
}
