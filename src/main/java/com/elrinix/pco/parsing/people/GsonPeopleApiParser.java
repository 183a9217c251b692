/*
 * Turns raw JSON response bodies from the people endpoints into model objects, and builds the JSON
 * bodies and URL query fragments that are sent back. Each parse method passes the response string
 * and one of the injected per-type ApiParser instances to the inherited parseCollection or
 * parseItem. It uses the collection form for plural results and the item form for single ones.
 * Serialize methods ask the same per-type parser for a node through toNode, giving it a fixed type
 * name. The build methods assemble request bodies by hand under a top-level "data" object, and
 * buildFilterQuery turns a PeopleFilter into "&where[...]" parameters. All parsers are set once in
 * the constructor and are only read after that.
 */
package com.elrinix.pco.parsing.people;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.EmailTemplates;
import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Addresses;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.AvailableSignups;
import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.BlockoutDate;
import com.elrinix.pco.models.people.BlockoutDates;
import com.elrinix.pco.models.people.BlockoutScheduleConflict;
import com.elrinix.pco.models.people.BlockoutScheduleConflicts;
import com.elrinix.pco.models.people.Blockouts;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.Carriers;
import com.elrinix.pco.models.people.DeliveryPreference;
import com.elrinix.pco.models.people.DeliveryPreferences;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.EmailAddresses;
import com.elrinix.pco.models.people.Feature;
import com.elrinix.pco.models.people.Features;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.people.HouseholdMembers;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.MessageHtml;
import com.elrinix.pco.models.people.MessageHtmls;
import com.elrinix.pco.models.people.Messages;
import com.elrinix.pco.models.people.NextUp;
import com.elrinix.pco.models.people.NextUps;
import com.elrinix.pco.models.people.Notifiable;
import com.elrinix.pco.models.people.Notifiables;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PeopleFilterSelectedPosition;
import com.elrinix.pco.models.people.PeopleFilterSelectedTeam;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonEmail;
import com.elrinix.pco.models.people.PersonEmails;
import com.elrinix.pco.models.people.PersonPhoneNumber;
import com.elrinix.pco.models.people.PersonPhoneNumbers;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.people.Schedules;
import com.elrinix.pco.models.people.StreamUser;
import com.elrinix.pco.models.people.StreamUsers;
import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.people.TextSettings;
import com.elrinix.pco.models.songs.MultiTracks;
import com.elrinix.pco.models.songs.MultiTracksItems;
import com.elrinix.pco.models.songs.RehearsalMixConnected;
import com.elrinix.pco.models.songs.RehearsalMixConnectedItems;
import com.elrinix.pco.parsing.BaseGsonApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonPeopleApiParser extends BaseGsonApiParser implements PeopleParser {


    /**
     * Tag for every Log.e call in this class, taken from the simple class name so it reads
     * "GsonPeopleApiParser".
     */
    private static final String logTag = GsonPeopleApiParser.class.getSimpleName();

    /**
     * One ApiParser per model type, each pairing a single item type with its collection type. The
     * same instance serves parseItem, parseCollection and, for some types, toNode serialization,
     * so changing one parser changes reading and writing together.
     */
    private final ApiParser<Person, People> personParser;
    private final ApiParser<Schedule, Schedules> scheduleParser;
    private final ApiParser<BlockoutScheduleConflict, BlockoutScheduleConflicts> blockoutScheduleConflictParser;
    private final ApiParser<TextSetting, TextSettings> textSettingParser;
    private final ApiParser<Message, Messages> messageParser;
    private final ApiParser<Carrier, Carriers> carrierParser;
    private final ApiParser<Address, Addresses> addressParser;
    private final ApiParser<EmailAddress, EmailAddresses> emailAddressParser;
    private final ApiParser<PhoneNumber, PhoneNumbers> phoneNumberParser;
    private final ApiParser<AvailableSignup, AvailableSignups> availableSignupParser;
    private final ApiParser<Blockout, Blockouts> blockoutParser;
    private final ApiParser<PersonEmail, PersonEmails> personEmailParser;
    private final ApiParser<EmailTemplate, EmailTemplates> emailTemplateParser;
    private final ApiParser<BlockoutDate, BlockoutDates> blockoutDateParser;
    private final ApiParser<PersonPhoneNumber, PersonPhoneNumbers> personPhoneNumberParser;
    private final ApiParser<MessageHtml, MessageHtmls> messageHtmlParser;
    private final ApiParser<HouseholdMember, HouseholdMembers> householdMemberParser;
    private final ApiParser<RehearsalMixConnected, RehearsalMixConnectedItems> rehearsalMixConnectedParser;
    private final ApiParser<NextUp, NextUps> nextUpParser;
    private final ApiParser<Notifiable, Notifiables> notifiableParser;
    private final ApiParser<Feature, Features> featureParser;
    private final ApiParser<DeliveryPreference, DeliveryPreferences> deliveryPreferenceParser;
    private final ApiParser<MultiTracks, MultiTracksItems> multiTracksParser;
    private final ApiParser<StreamUser, StreamUsers> streamUserParser;



    /**
     * Arguments are positional, and featureParser comes before notifiableParser here, the reverse
     * of the field order. Callers must pass them in this parameter order. Each parser is stored
     * exactly as given.
     */
    public GsonPeopleApiParser(ApiParser<Person, People> personParser,
                               ApiParser<Schedule, Schedules> scheduleParser,
                               ApiParser<BlockoutScheduleConflict, BlockoutScheduleConflicts> blockoutScheduleConflictParser,
                               ApiParser<TextSetting, TextSettings> textSettingParser,
                               ApiParser<Message, Messages> messageParser,
                               ApiParser<Carrier, Carriers> carrierParser,
                               ApiParser<Address, Addresses> addressParser,
                               ApiParser<EmailAddress, EmailAddresses> emailAddressParser,
                               ApiParser<PhoneNumber, PhoneNumbers> phoneNumberParser,
                               ApiParser<AvailableSignup, AvailableSignups> availableSignupParser,
                               ApiParser<Blockout, Blockouts> blockoutParser,
                               ApiParser<PersonEmail, PersonEmails> personEmailParser,
                               ApiParser<EmailTemplate, EmailTemplates> emailTemplateParser,
                               ApiParser<BlockoutDate, BlockoutDates> blockoutDateParser,
                               ApiParser<PersonPhoneNumber, PersonPhoneNumbers> personPhoneNumberParser,
                               ApiParser<MessageHtml, MessageHtmls> messageHtmlParser,
                               ApiParser<HouseholdMember, HouseholdMembers> householdMemberParser,
                               ApiParser<RehearsalMixConnected, RehearsalMixConnectedItems> rehearsalMixConnectedParser,
                               ApiParser<NextUp, NextUps> nextUpParser,
                               ApiParser<Feature, Features> featureParser,
                               ApiParser<Notifiable, Notifiables> notifiableParser,
                               ApiParser<DeliveryPreference, DeliveryPreferences> deliveryPreferenceParser,
                               ApiParser<MultiTracks, MultiTracksItems> multiTracksParser,
                               ApiParser<StreamUser, StreamUsers> streamUserParser
                               ) {
        this.personParser = personParser;
        this.scheduleParser = scheduleParser;
        this.blockoutScheduleConflictParser = blockoutScheduleConflictParser;
        this.textSettingParser = textSettingParser;
        this.messageParser = messageParser;
        this.carrierParser = carrierParser;
        this.addressParser = addressParser;
        this.emailAddressParser = emailAddressParser;
        this.phoneNumberParser = phoneNumberParser;
        this.availableSignupParser = availableSignupParser;
        this.blockoutParser = blockoutParser;
        this.personEmailParser = personEmailParser;
        this.emailTemplateParser = emailTemplateParser;
        this.blockoutDateParser = blockoutDateParser;
        this.personPhoneNumberParser = personPhoneNumberParser;
        this.messageHtmlParser = messageHtmlParser;
        this.householdMemberParser = householdMemberParser;
        this.rehearsalMixConnectedParser = rehearsalMixConnectedParser;
        this.nextUpParser = nextUpParser;
        this.notifiableParser = notifiableParser;
        this.featureParser = featureParser;
        this.deliveryPreferenceParser = deliveryPreferenceParser;
        this.multiTracksParser = multiTracksParser;
        this.streamUserParser = streamUserParser;
    }

    @Override
    public People parsePeople(String responseString) {
        // Plural results go through parseCollection with the matching parser, while single-object
        // responses such as parseSchedule below use parseItem with a parser of the same type.
        return parseCollection(responseString, personParser);
    }

    @Override
    public Schedules parseSchedules(String responseString) {
        return parseCollection(responseString, scheduleParser);
    }

    @Override
    public Schedule parseSchedule(String responseString) {
        // The same scheduleParser backs both parseSchedules and this single-item form, so both
        // read schedules the same way.
        return parseItem(responseString, scheduleParser);
    }

    @Override
    public HouseholdMembers parseHouseholdMembers(String responseString) {
        return parseCollection(responseString, householdMemberParser);
    }

    @Override
    public NextUp parseNextUp(String responseString) {
        return parseItem(responseString, nextUpParser);
    }

    @Override
    public StreamUser parseStreamUser(String responseString) {
        return parseItem(responseString, streamUserParser);
    }

    @Override
    public Person parsePerson(String responseString) {
        return parseItem(responseString, personParser);
    }

    @Override
    public Address parseAddress(String responseString) {
        return parseItem(responseString, addressParser);
    }

    @Override
    public Carriers parseCarriers(String responseString) {
        return parseCollection(responseString, carrierParser);
    }

    @Override
    public EmailAddresses parseEmailAddresses(String responseString) {
        return parseCollection(responseString, emailAddressParser);
    }

    @Override
    public EmailAddress parseEmailAddress(String responseString) {
        return parseItem(responseString, emailAddressParser);
    }

    @Override
    public TextSettings parseTextSettings(String responseString) {
        return parseCollection(responseString, textSettingParser);
    }

    @Override
    public TextSetting parseTextSetting(String responseString) {
        return parseItem(responseString, textSettingParser);
    }

    @Override
    public DeliveryPreferences parseDeliveryPreferences(String responseString) {
        return parseCollection(responseString, deliveryPreferenceParser);
    }

    @Override
    public DeliveryPreference parseDeliveryPreference(String responseString) {
        return parseItem(responseString, deliveryPreferenceParser);
    }

    @Override
    public PhoneNumber parsePhoneNumber(String responseString) {
        return parseItem(responseString, phoneNumberParser);
    }

    @Override
    public String buildAddPersonRequest(int personId, int emailTemplateId) {
        // Stays null if building throws, so callers get null back instead of an exception and the
        // failure is only logged. Every Gson-based builder below follows this pattern.
        String json = null;
        try {
            JsonObject rootNode = new JsonObject();

            JsonObject dataNode = new JsonObject();

            JsonObject attributesNode = new JsonObject();

            // app_name is always the fixed value "Services"; only the email template is optional.
            attributesNode.addProperty("app_name", "Services");
            // Zero means no template. For example, (personId, 0) yields
            // {"data":{"attributes":{"app_name":"Services"}}}, while (personId, 12) adds
            // "email_template_id":12 after app_name.
            if (emailTemplateId != 0) {
                attributesNode.addProperty("email_template_id", emailTemplateId);
            }

            // dataNode is attached to the root before its attributes are added. Gson's JsonObject
            // holds the added element itself, so the later addition still appears in the output.
            rootNode.add("data", dataNode);
            dataNode.add("attributes", attributesNode);

            json = rootNode.toString();

        } catch (Exception e) {
            Log.e(logTag, "Error creating request to add person: " + e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String buildLastLoginRequest(String loginAppName) {
        String json = null;
        try {
            JsonObject rootNode = new JsonObject();

            JsonObject dataNode = new JsonObject();

            JsonObject attributesNode = new JsonObject();

            // Same shape as the add-person body, but the app name comes from the caller, giving
            // {"data":{"attributes":{"app_name":loginAppName}}}.
            attributesNode.addProperty("app_name", loginAppName);

            rootNode.add("data", dataNode);
            dataNode.add("attributes", attributesNode);

            json = rootNode.toString();

        } catch (Exception e) {
            Log.e(logTag, "Error creating request update last login: " + e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String buildPreferredAppRequest(String appName) {
        String json = null;
        try {
            JsonObject rootNode = new JsonObject();
            JsonObject dataNode = new JsonObject();
            JsonObject attributesNode = new JsonObject();
            // Here attributes are linked into data before data is linked to the root, the opposite
            // order from the other builders; the resulting JSON is the same either way.
            attributesNode.addProperty("preferred_app", appName);
            dataNode.add("attributes", attributesNode);
            rootNode.add("data", dataNode);
            json = rootNode.toString();
        } catch (Exception e) {
            Log.e(logTag, "Error creating request update preferred app: " + e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String buildUpdateCurrentFolderRequest(String currentFolderId) {
        String json = null;
        try {
            JsonObject rootNode = new JsonObject();
            JsonObject dataNode = new JsonObject();
            JsonObject relationshipsNode = new JsonObject();
            JsonObject currentFolderNode = new JsonObject();
            JsonObject folderNode = new JsonObject();

            // Builds
            // {"data":{"relationships":{"current_folder":{"data":{"type":"Folder","id":currentFolderId}}}}}.
            // The id goes into the JSON as a string, not a number, because the parameter is a
            // String.
            folderNode.addProperty("type", "Folder");
            folderNode.addProperty("id", currentFolderId);

            currentFolderNode.add("data", folderNode);
            relationshipsNode.add("current_folder", currentFolderNode);
            dataNode.add("relationships", relationshipsNode);

            rootNode.add("data", dataNode);

            json = rootNode.toString();

        } catch (Exception e) {
            Log.e(logTag, "Error creating request update current folder id: " + e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String buildProfilePhotoRequest(String avatar) {
        String json = null;
        try {
            // Unlike the other builders, this one uses org.json's JSONObject, whose put declares
            // JSONException, so only that exception is caught. The body is
            // {"data":{"attributes":{"avatar":avatar}}}.
            JSONObject rootNode = new JSONObject();

            JSONObject dataNode = new JSONObject();

            JSONObject attributesNode = new JSONObject();
            attributesNode.put("avatar", avatar);

            dataNode.put("attributes", attributesNode);
            rootNode.put("data", dataNode);

            json = rootNode.toString();

        } catch (JSONException e) {
            Log.e(logTag, "Error creating request to assign profile photo to person after uploading: " + e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String buildPersonRequest(Person person) {
        String json = null;
        try {

            JsonObject rootNode = new JsonObject();
            JsonObject dataNode = new JsonObject();
            JsonObject attributesNode = new JsonObject();

            // The type is set on data before the attributes are attached, so the output reads
            // {"data":{"type":"Person","attributes":{...}}}.
            dataNode.addProperty("type", "Person");

            attributesNode.addProperty("first_name", person.getFirstName());
            attributesNode.addProperty("last_name", person.getLastName());

            // Only the first entry of the contact data's email list is sent, wrapped in a
            // one-element emails_attributes array. When there is no email, the attributes hold
            // just the two names.
            if (person.hasEmailAddress()) {
                JsonArray emailNodeArray = new JsonArray();
                JsonObject newEmailNode = new JsonObject();
                EmailAddress emailAddress = person.getContactData().getEmailAddresses().get(0);
                newEmailNode.addProperty("location", emailAddress.getLocation());
                newEmailNode.addProperty("primary", emailAddress.isPrimary());
                newEmailNode.addProperty("address", emailAddress.getAddress());
                emailNodeArray.add(newEmailNode);

                attributesNode.add("emails_attributes", emailNodeArray);
            }
            rootNode.add("data", dataNode);
            dataNode.add("attributes", attributesNode);

            json = rootNode.toString();
        } catch (Exception e) {
            Log.e(logTag, "Error creating person request: " + e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String buildFilterQuery(PeopleFilter peopleFilter) {
        // Every parameter begins with "&", so the result fits after a query string that already
        // has at least one parameter. A null filter yields only
        // "&where[minimum_permissions]=Scheduled+Viewer".
        StringBuilder query = new StringBuilder();
        if (peopleFilter != null) {
            if (peopleFilter.getTagFilter() != null) {
                if (peopleFilter.getTagFilter().getSelectedCustomFields() != null) {
                    // For each selected tag group, "any" and "none" are checked first and take
                    // precedence over individual tags. Field 7 set to any gives
                    // "&where[tag_group_ids][]=7". Otherwise each selected property, say 31 and
                    // 32, gives "&where[tag_ids][]=31&where[tag_ids][]=32".
                    for (FilterCustomField field : peopleFilter.getTagFilter().getSelectedCustomFields()) {
                        if (field.isPropertySelectedAny()) {
                            query.append("&where[tag_group_ids][]=");
                            query.append(Integer.toString(field.getId()));
                        } else if (field.isPropertySelectedNone()) {
                            query.append("&where[tag_group_ids][]=");
                            // The "none" choice is sent as the negated group id in the same
                            // tag_group_ids list, so group 7 becomes "&where[tag_group_ids][]=-7".
                            query.append(Integer.toString(-field.getId()));
                        } else {
                            // A field with neither flag and no selected properties adds nothing to
                            // the query.
                            if (field.getSelectedCustomProperties() != null && field.getSelectedCustomProperties().size() > 0) {
                                for (FilterCustomProperty property : field.getSelectedCustomProperties()) {
                                    query.append("&where[tag_ids][]=");
                                    query.append(Integer.toString(property.getId()));
                                }
                            }
                        }

                    }
                }
            }
            if (peopleFilter.getSelectedTeams() != null) {
                // Teams and positions are read from map values, so their order in the query
                // follows the map's iteration order. Each team adds its own team_ids entry.
                for (PeopleFilterSelectedTeam team : peopleFilter.getSelectedTeams().values()) {
                    query.append("&where[team_ids][]=");
                    query.append(Integer.toString(team.getTeamId()));
                }
            }
            if (peopleFilter.getSelectedPositions() != null) {
                for (PeopleFilterSelectedPosition position : peopleFilter.getSelectedPositions().values()) {
                    // Team leader positions are sent by team id under team_leader_team_ids, and
                    // all other positions by position id under team_position_ids. For example, a
                    // leader entry for team 4 adds "&where[team_leader_team_ids][]=4".
                    if (!position.isTeamLeaderPosition()) {
                        query.append("&where[team_position_ids][]=");
                        query.append(Integer.toString(position.getPositionId()));
                    } else {
                        query.append("&where[team_leader_team_ids][]=");
                        query.append(Integer.toString(position.getTeamId()));
                    }
                }
            }
            // Null or empty search text adds nothing. Otherwise the text is URL-encoded as UTF-8,
            // so "Ann Lee" becomes "&where[name_like]=Ann+Lee".
            if (!TextUtils.isEmpty(peopleFilter.getSearchText())) {
                try {
                    query.append("&where[name_like]=");
                    query.append(URLEncoder.encode(peopleFilter.getSearchText(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(logTag, "Error encoding search text: " + e.getMessage());
                }
            }
        }

        // If can see hidden people, add the flag
        // else add the minimum permissions filter
        if (peopleFilter != null && peopleFilter.isShowArchivedPeople()) {
            // This branch runs only when the flag is set, so the appended value is always true,
            // giving "&where[hidden]=true". In that case no minimum_permissions parameter is
            // added.
            query.append("&where[hidden]=");
            query.append(peopleFilter.isShowArchivedPeople());
        } else {
            // The default is written already form-encoded, with "+" in place of the space. A value
            // from the filter is encoded the same way, and if encoding throws, the default is
            // kept.
            String permissionsHighest = "Scheduled+Viewer";
            if (peopleFilter != null && !TextUtils.isEmpty(peopleFilter.getPermissionsHighest())) {
                try {
                    permissionsHighest = URLEncoder.encode(peopleFilter.getPermissionsHighest(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(logTag, "Error encoding permissions highest: " + e.getMessage());
                }
            }
            query.append("&where[minimum_permissions]=");
            query.append(permissionsHighest);
        }
        return query.toString();
    }

    @Override
    public MultiTracks parseMultiTracks(String responseString) {
        return parseItem(responseString, multiTracksParser);
    }

    @Override
    public String serializeAddress(Address address) {
        // toNode receives the JSON type name for the resource, and the node's string form is
        // returned directly. Unlike the build methods, the serialize methods have no catch and no
        // null fallback.
        JsonObject serialized = addressParser.toNode(address, "Address");
        return serialized.toString();
    }

    @Override
    public String serializeEmailAddress(EmailAddress emailAddress) {
        JsonObject serialized = emailAddressParser.toNode(emailAddress, "Email");
        return serialized.toString();
    }

    @Override
    public String serializePhoneNumber(PhoneNumber phoneNumber) {
        JsonObject serialized = phoneNumberParser.toNode(phoneNumber, "PhoneNumber");
        return serialized.toString();
    }

    @Override
    public String serializePerson(Person person) {
        JsonObject serialized = personParser.toNode(person, "Person");
        return serialized.toString();
    }

    @Override
    public String serializeDeliveryPreference(DeliveryPreference deliveryPreference) {
        JsonObject serialized = deliveryPreferenceParser.toNode(deliveryPreference, "DeliveryPreference");
        return serialized.toString();
    }

    @Override
    public String serializeTextSetting(TextSetting textSetting) {
        JsonObject serialized = textSettingParser.toNode(textSetting, "TextSetting");
        return serialized.toString();
    }

    @Override
    public AvailableSignups parseAvailableSignups(String responseString) {
        // Available signups, blockouts, person phone numbers and person emails below all come back
        // as collections through parseCollection.
        return parseCollection(responseString, availableSignupParser);
    }

    @Override
    public Blockouts parseBlockouts(String responseString) {
        return parseCollection(responseString, blockoutParser);
    }

    @Override
    public PersonPhoneNumbers parsePersonPhoneNumbers(String responseString) {
        return parseCollection(responseString, personPhoneNumberParser);
    }

    @Override
    public PersonEmails parsePersonEmails(String responseString) {
        return parseCollection(responseString, personEmailParser);
    }

    @Override
    public String buildBlockoutRequest(Blockout blockout, boolean forAllTeamMembers) {
        String json = null;
        try {

            JsonObject rootNode = new JsonObject();
            JsonObject dataNode = new JsonObject();
            JsonObject attributesNode = new JsonObject();
            JsonObject relationshipsNode = new JsonObject();

            // Builds
            // {"data":{"type":"Blockout","attributes":{"apply_to_group":forAllTeamMembers,"apply_to":"all"},"relationships":{}}},
            // with the relationships object always present and empty.
            dataNode.addProperty("type", "Blockout");

            attributesNode.addProperty("apply_to_group", forAllTeamMembers);
            attributesNode.addProperty("apply_to", "all");

            rootNode.add("data", dataNode);
            dataNode.add("attributes", attributesNode);
            dataNode.add("relationships", relationshipsNode);

            json = rootNode.toString();
        } catch (Exception e) {
            Log.e(logTag, "Error creating request update blockout: " + e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String buildBlockoutUpdateRequest(Blockout blockout, boolean forAllTeamMembers) {
        String json = null;
        try {

            JsonObject rootNode = new JsonObject();
            JsonObject dataNode = new JsonObject();
            JsonObject attributesNode = new JsonObject();
            JsonObject relationshipsNode = new JsonObject();

            dataNode.addProperty("type", "Blockout");

            // Same body as buildBlockoutRequest, plus starts_at, ends_at and reason taken from the
            // blockout. apply_to stays the fixed "all".
            attributesNode.addProperty("apply_to_group", forAllTeamMembers);

            attributesNode.addProperty("starts_at", blockout.getStartsAt());
            attributesNode.addProperty("ends_at", blockout.getEndsAt());
            attributesNode.addProperty("apply_to", "all");
            attributesNode.addProperty("reason", blockout.getReason());

            rootNode.add("data", dataNode);
            dataNode.add("attributes", attributesNode);
            dataNode.add("relationships", relationshipsNode);

            json = rootNode.toString();
        } catch (Exception e) {
            Log.e(logTag, "Error creating request update blockout: " + e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String serializeBlockout(Blockout blockout) {
        // The blockout goes through blockoutParser.toNode under the type "Blockout", which differs
        // from the hand-built bodies above.
        JsonObject serialized = blockoutParser.toNode(blockout, "Blockout");
        return serialized.toString();
    }

    @Override
    public BlockoutDates parseBlockoutDates(String responseString) {
        return parseCollection(responseString, blockoutDateParser);
    }

    @Override
    public EmailTemplates parseEmailTemplates(String responseString) {
        return parseCollection(responseString, emailTemplateParser);
    }


    @Override
    public BlockoutScheduleConflicts parseBlockoutScheduleConflicts(String responseString) {
        // Schedule conflicts for a blockout are read as a collection with their own parser.
        return parseCollection(responseString, blockoutScheduleConflictParser);
    }

    @Override
    public Messages parseMessages(String responseString) {
        return parseCollection(responseString, messageParser);
    }

    @Override
    public String buildAccessCodeRequest(String accessCode) {
        String json = null;
        try {

            JsonObject rootNode = new JsonObject();
            JsonObject dataNode = new JsonObject();
            JsonObject attributesNode = new JsonObject();

            // The body is {"data":{"attributes":{"access_code":accessCode}}}; a failure is logged
            // and null is returned, as in the other builders.
            attributesNode.addProperty("access_code", accessCode);

            rootNode.add("data", dataNode);
            dataNode.add("attributes", attributesNode);

            json = rootNode.toString();
        } catch (Exception e) {
            Log.e(logTag, "Error creating request to get schedule with access code schedule: " + e.getMessage(), e);
        }
        return json;
    }

    @Override
    public Message parseMessage(String responseString) {
        // messageParser backs both parseMessages and this single-message form, while the HTML body
        // of a message has its own parser.
        return parseItem(responseString, messageParser);
    }

    @Override
    public MessageHtml parseMessageHtml(String responseString) {
        return parseItem(responseString, messageHtmlParser);
    }

    @Override
    public Notifiables parseNotifiables(String responseString) {
        return parseCollection(responseString, notifiableParser);
    }

    @Override
    public Features parseFeatures(String responseString) {
        return parseCollection(responseString, featureParser);
    }

}
