/*
 * Declares the contract for turning people API responses into model objects and for producing the
 * strings sent back to that API; GsonPeopleApiParser implements it by delegating to per-type
 * parsers. The methods fall into four groups. Parse methods take a raw response body and return an
 * item or a collection. Serialize methods turn a model into JSON text, build methods assemble a
 * JSON request body, and buildFilterQuery produces a URL query fragment.
 */
package com.elrinix.pco.parsing.people;

import com.elrinix.pco.models.EmailTemplates;
import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.AvailableSignups;
import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.BlockoutDates;
import com.elrinix.pco.models.people.BlockoutScheduleConflicts;
import com.elrinix.pco.models.people.Blockouts;
import com.elrinix.pco.models.people.Carriers;
import com.elrinix.pco.models.people.DeliveryPreference;
import com.elrinix.pco.models.people.DeliveryPreferences;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.EmailAddresses;
import com.elrinix.pco.models.people.Features;
import com.elrinix.pco.models.people.HouseholdMembers;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.MessageHtml;
import com.elrinix.pco.models.people.Messages;
import com.elrinix.pco.models.people.NextUp;
import com.elrinix.pco.models.people.Notifiables;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonEmails;
import com.elrinix.pco.models.people.PersonPhoneNumbers;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.people.Schedules;
import com.elrinix.pco.models.people.StreamUser;
import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.people.TextSettings;
import com.elrinix.pco.models.songs.MultiTracks;

public interface PeopleParser {

    /**
     * Plural return types are read from a collection response and singular ones from a
     * single-resource response, so the response shape must match the method chosen.
     */
    People parsePeople(String responseString);

    Schedules parseSchedules(String responseString);

    Schedule parseSchedule(String responseString);

    HouseholdMembers parseHouseholdMembers(String responseString);

    NextUp parseNextUp(String responseString);

    Features parseFeatures(String responseString);

    StreamUser parseStreamUser(String responseString);

    Person parsePerson(String responseString);

    /**
     * In the Gson implementation, each build method returns null instead of throwing when the body
     * cannot be assembled, so callers should check the result.
     */
    String buildLastLoginRequest(String appName);

    String buildPersonRequest(Person person);

    /**
     * In the Gson implementation, an emailTemplateId of zero leaves email_template_id out of the
     * body.
     */
    String buildAddPersonRequest(int personId, int emailTemplateId);

    String buildPreferredAppRequest(String appName);

    String buildUpdateCurrentFolderRequest(String currentFolderId);

    String buildProfilePhotoRequest(String avatar);

    /**
     * Returns a series of "&where[...]" parameters that never starts with "?". The Gson
     * implementation accepts a null filter and then sends only the default minimum permissions.
     */
    String buildFilterQuery(PeopleFilter peopleFilter);

    Address parseAddress(String responseString);

    Carriers parseCarriers(String responseString);

    /**
     * Serialize methods return the text of the per-type parser's node, tagged with a fixed type
     * name such as "Address".
     */
    String serializeAddress(Address address);

    EmailAddresses parseEmailAddresses(String responseString);

    EmailAddress parseEmailAddress(String responseString);

    String serializeEmailAddress(EmailAddress emailAddress);

    TextSettings parseTextSettings(String responseString);

    TextSetting parseTextSetting(String responseString);

    DeliveryPreferences parseDeliveryPreferences(String responseString);

    DeliveryPreference parseDeliveryPreference(String responseString);

    PhoneNumber parsePhoneNumber(String responseString);

    String serializePhoneNumber(PhoneNumber phoneNumber);

    String serializePerson(Person person);

    String serializeDeliveryPreference(DeliveryPreference deliveryPreference);

    String serializeTextSetting(TextSetting textSetting);

    AvailableSignups parseAvailableSignups(String responseString);

    Blockouts parseBlockouts(String responseString);

    PersonPhoneNumbers parsePersonPhoneNumbers(String responseString);

    PersonEmails parsePersonEmails(String responseString);

    /**
     * forAllTeamMembers becomes the apply_to_group attribute, and the update variant also sends
     * the blockout's start, end and reason.
     */
    String buildBlockoutRequest(Blockout blockout, boolean forAllTeamMembers);

    String buildBlockoutUpdateRequest(Blockout blockout, boolean forAllTeamMembers);

    String serializeBlockout(Blockout blockout);

    BlockoutDates parseBlockoutDates(String responseString);

    EmailTemplates parseEmailTemplates(String responseString);

    BlockoutScheduleConflicts parseBlockoutScheduleConflicts(String responseString);

    MultiTracks parseMultiTracks(String responseString);

    Messages parseMessages(String responseString);

    MessageHtml parseMessageHtml(String responseString);

    Notifiables parseNotifiables(String responseString);

    String buildAccessCodeRequest(String accessCode);

    Message parseMessage(String responseString);
}
