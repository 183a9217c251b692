/*
 * Parses tags, reading the name attribute and the link to the owning tag group. The group
 * relationship is registered with the tag group parser in the constructor, and linkRelated turns
 * it into a group reference on the tag.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagGroup;
import com.elrinix.pco.models.properties.TagGroups;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class TagApiStreamParser extends BaseApiStreamParser<Tag, Tags> {
    public TagApiStreamParser(ApiParser<TagGroup, TagGroups> tagGroupsParser)  {
        super(Tag.class, Tags.class);
        registerParser("TagGroup", "tag_group", false, tagGroupsParser);
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware obj, Tag tag) {
        if ("tag_group".equals(relationshipName)) {
            // A fresh TagGroup holding only the id is attached instead of the parsed object, so
            // the tag carries an id-only reference with none of the group's other fields.
            TagGroup tagGroup = new TagGroup();
            tagGroup.setId(((TagGroup)obj).getId());
            tag.setTagGroup(tagGroup);
        }
    }

    @Override
    protected void parseAttribute(String field, JsonReader reader, Tag tag) throws IOException {
        if (field.equals("name")) {
            tag.setName(BaseStreamParser.readString(reader));
        }  else {
            BaseStreamParser.skipValue(reader, field);
        }
    }
}
