/*
 * Parses team option lists. Their one recognised attribute, "options", holds nested plain JSON
 * rather than JSON API resources, so it is walked by hand with the JsonReader. parseOptions loops
 * over the array and calls parseOption for each element. Each option may hold a "positions" array,
 * read by parsePositions and parsePosition, and a "service_type" object, read by parseServiceType.
 * Each helper consumes one whole value, either by matching begin and end calls or by skipValue,
 * and the enclosing loop relies on that to stay on the next name or element.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.TeamOptions;
import com.elrinix.pco.models.organization.TeamOptionsContainer;
import com.elrinix.pco.models.organization.TeamOptionsOption;
import com.elrinix.pco.models.organization.TeamOptionsOptionPosition;
import com.elrinix.pco.models.organization.TeamOptionsOptionServiceType;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TeamOptionsApiStreamParser extends BaseApiStreamParser<TeamOptions, TeamOptionsContainer>  {
    public TeamOptionsApiStreamParser()  {
        super(TeamOptions.class, TeamOptionsContainer.class);
    }

    /**
     * Returns null when the value is JsonToken.NULL, otherwise a fully read option. "id" is matched
     * ignoring case, while the other keys must match exactly; unknown keys are skipped.
     */
    private TeamOptionsOption parseOption(JsonReader reader) throws IOException {
        TeamOptionsOption option = null;
        // A null value is consumed with skipValue in the else branch, and null is returned, so the
        // caller's reader is still advanced past it.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            option = new TeamOptionsOption();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("id")) {
                    option.setId(BaseStreamParser.readInt(reader));
                } else if (name.equals("name")) {
                    option.setName(BaseStreamParser.readString(reader));
                } else if (name.equals("is_archived")) {
                    option.setArchived(BaseStreamParser.readBoolean(reader));
                } else if (name.equals("is_my_team")) {
                    option.setMyTeam(BaseStreamParser.readBoolean(reader));
                } else if (name.equals("is_team_i_lead")) {
                    option.setTeamIdLead(BaseStreamParser.readBoolean(reader));
                } else if (name.equals("positions")) {
                    // Nested positions are parsed in place while the option object is still open;
                    // the reader resumes at the option's next key afterwards.
                    List<TeamOptionsOptionPosition> positions = parsePositions(reader);
                    option.setPositions(positions);
                } else if (name.equals("service_type")) {
                    TeamOptionsOptionServiceType serviceType = parseServiceType(reader);
                    option.setServiceType(serviceType);
                } else {
                    BaseStreamParser.skipValue(reader, name);
                }
            }
            // endObject must follow the loop so the reader leaves this option's object; without it
            // the caller would read this object's closing brace as the next element.
            reader.endObject();
        } else {
            reader.skipValue();
        }
        return option;
    }

    private List<TeamOptionsOption> parseOptions(JsonReader reader) throws IOException {
        List<TeamOptionsOption> teamOptions = new ArrayList<>();
        // Anything other than an array, such as null, a string or an object, is skipped and yields
        // an empty list, so an absent-looking options value and an empty array give the same
        // result.
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                // A null array element adds a null entry; for example, [null, {"id": 3}] yields a
                // list of size 2 whose first item is null.
                teamOptions.add(parseOption(reader));
            }
            reader.endArray();
        } else {
            reader.skipValue();
        }
        return teamOptions;
    }

    /**
     * Same shape as parseOption. The id here is read with readIdAsInt, unlike the readInt used for
     * options and service types.
     */
    private TeamOptionsOptionPosition parsePosition(JsonReader reader) throws IOException {
        TeamOptionsOptionPosition position = null;
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            position = new TeamOptionsOptionPosition();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("id")) {
                    position.setId(BaseApiStreamParser.readIdAsInt(reader));
                } else if (name.equals("name")) {
                    position.setName(BaseStreamParser.readString(reader));
                } else {
                    BaseStreamParser.skipValue(reader, name);
                }
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
        return position;
    }

    private List<TeamOptionsOptionPosition> parsePositions(JsonReader reader) throws IOException {
        List<TeamOptionsOptionPosition> positions = new ArrayList<>();
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                // A null element becomes a null entry in the list, the same as for options.
                positions.add(parsePosition(reader));
            }
            reader.endArray();
        } else {
            reader.skipValue();
        }
        return positions;
    }

    private TeamOptionsOptionServiceType parseServiceType(JsonReader reader) throws IOException {
        TeamOptionsOptionServiceType serviceType = null;
        // A null service_type leaves the option's service type null rather than an empty object.
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            serviceType = new TeamOptionsOptionServiceType();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("id")) {
                    serviceType.setId(BaseStreamParser.readInt(reader));
                } else if (name.equals("name")) {
                    serviceType.setName(BaseStreamParser.readString(reader));
                } else if (name.equals("path")) {
                    // path is read as a list of ints by readIntList rather than as a string.
                    serviceType.setPath(BaseStreamParser.readIntList(reader));
                } else {
                    BaseStreamParser.skipValue(reader, name);
                }
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
        return serviceType;
    }

    @Override
    protected void parseAttribute(String fieldName, JsonReader reader, TeamOptions teamOptions) throws IOException {
        if (fieldName.equals("options")) {
            // The options list is replaced by the newly built list, never merged with an earlier
            // one.
            teamOptions.setOptions(parseOptions(reader));
        } else {
            BaseStreamParser.skipValue(reader, fieldName);
        }
    }
}
