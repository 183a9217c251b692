/*
 * Reads and writes Person resources in JSON:API form. When parsing, parseAttribute maps each known
 * attribute to a setter, and attachContainer appends parsed addresses, emails, phone numbers and
 * apps to the person. linkRelated keeps only the ids of the creator, the updater and the current
 * folder. attachIncluded then copies included records onto list entries with matching ids. When
 * writing, addAttributes puts the name fields and any set dates into an existing attributes
 * object.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.Folder;
import com.elrinix.pco.models.organization.Folders;
import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Addresses;
import com.elrinix.pco.models.people.App;
import com.elrinix.pco.models.people.Apps;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.EmailAddresses;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.PhoneNumbers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

public class PersonApiStreamParser extends BaseApiStreamParser<Person, People> {

    public PersonApiStreamParser(ApiParser<Address, Addresses> addressParser,
                                 ApiParser<EmailAddress, EmailAddresses> emailParser,
                                 ApiParser<PhoneNumber, PhoneNumbers> phoneNumberParser,
                                 ApiParser<Person, People> personParser,
                                 ApiParser<App, Apps> appParser,
                                 ApiParser<Folder, Folders> folderParser) {
        super(Person.class, People.class);
        // As in the methods below, the flag is true for each relationship that attachContainer
        // merges and false for each one that linkRelated handles.
        registerParser("Address", "addresses", true, addressParser);
        registerParser("Email", "emails", true, emailParser);
        registerParser("PhoneNumber", "phone_numbers", true, phoneNumberParser);
        // The same person parser and type name "Person" serve both created_by and updated_by, and
        // only the relationship name tells them apart in linkRelated.
        registerParser("Person", "created_by", false, personParser);
        registerParser("Person", "updated_by", false, personParser);
        registerParser("App", "app", true, appParser);
        registerParser("Folder", "current_folder", false, folderParser);
    }

    @Override
    protected void addAttributes(JsonObject parent, Person source) {
        JsonObject objectBuilder = parent.getAsJsonObject("attributes");
        objectBuilder.addProperty("first_name", source.getFirstName());
        objectBuilder.addProperty("last_name", source.getLastName());
        if (source.getBirthdate() != null) {
            objectBuilder.addProperty("birthdate", source.getBirthdate());
        }
        if (source.getAnniversary() != null) {
            objectBuilder.addProperty("anniversary", source.getAnniversary());
        }
    }

    @Override
    protected void attachIncluded(JsonApiDotOrgAware included, Person container) {
        if (included instanceof Address) {
            for (Address address : container.getContactData().getAddresses()) {
                if (address.idMatches(included)) {
                    address.copyFrom((Address) included);
                }
            }
        } else if (included instanceof EmailAddress) {
            for (EmailAddress emailAddress : container.getContactData().getEmailAddresses()) {
                if (emailAddress.idMatches(included)) {
                    emailAddress.copyFrom((EmailAddress) included);
                }
            }
        } else if (included instanceof PhoneNumber) {
            for (PhoneNumber phoneNumber : container.getContactData().getPhoneNumbers()) {
                if (phoneNumber.idMatches(included)) {
                    phoneNumber.copyFrom((PhoneNumber) included);
                }
            }
        } else if (included instanceof App) {
            for (App app : container.getPersonApps()) {
                if (app.idMatches(included)) {
                    app.copyFrom((App) included);
                }
            }
        }
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware modelFromRelationship, Person container) {
        if ("created_by".equals(relationshipName)) {
            // For example, a created_by link to person 42 sets createdById to 42.
            container.setCreatedById(((Person) modelFromRelationship).getId());
        } else if ("updated_by".equals(relationshipName)) {
            container.setUpdatedById(((Person) modelFromRelationship).getId());
        } else if ("current_folder".equals(relationshipName)) {
            container.setCurrentFolderId(((Folder) modelFromRelationship).getId());
        }
    }

    @Override
    protected void attachContainer(String containerName, ModelContainer sourceContainer, Person targetContainer) {
        if ("addresses".equals(containerName)) {
            targetContainer.getContactData().getAddresses().addAll(sourceContainer.getDataItemList());
        } else if ("emails".equals(containerName)) {
            targetContainer.getContactData().getEmailAddresses().addAll(sourceContainer.getDataItemList());
        } else if ("phone_numbers".equals(containerName)) {
            targetContainer.getContactData().getPhoneNumbers().addAll(sourceContainer.getDataItemList());
        } else if ("app".equals(containerName)) {
            targetContainer.getPersonApps().addAll(sourceContainer.getDataItemList());
        }
    }

    @Override
    protected void parseAttribute(String name, JsonReader reader, Person destination) throws IOException {
        if (name.equals("first_name")) {
            destination.setFirstName(BaseStreamParser.readString(reader));
        } else if (name.equals("middle_name")) {
            destination.setMiddleName(BaseStreamParser.readString(reader));
        } else if (name.equals("last_name")) {
            destination.setLastName(BaseStreamParser.readString(reader));
        } else if (name.equals("name_prefix")) {
            destination.setNamePrefix(BaseStreamParser.readString(reader));
        } else if (name.equals("name_suffix")) {
            destination.setNameSuffix(BaseStreamParser.readString(reader));
        } else if (name.equals("full_name")) {
            destination.setFullName(BaseStreamParser.readString(reader));
        } else if (name.equals("name")) {
            // name and full_name are separate fields, each set only from its own key; neither is
            // built from the first and last name here.
            destination.setName(BaseStreamParser.readString(reader));
        } else if (name.equals("photo_thumbnail_url")) {
            destination.setPhotoThumbnailUrl(BaseStreamParser.readString(reader));
        } else if (name.equals("photo_url")) {
            destination.setPhotoUrl(BaseStreamParser.readString(reader));
        } else if (name.equals("last_service_type_id")) {
            // Ids such as last_service_type_id, organization_id, last_scheduled_id, remote_id and
            // legacy_id are read as ints.
            destination.setLastServiceTypeId(BaseStreamParser.readInt(reader));
        } else if (name.equals("organization_id")) {
            destination.setOrganizationId(BaseStreamParser.readInt(reader));
        } else if (name.equals("last_scheduled_id")) {
            destination.setLastScheduledId(BaseStreamParser.readInt(reader));
        } else if (name.equals("last_scheduled_dates")) {
            // last_scheduled_dates and, further down, connected_person_ids are kept as single
            // strings rather than split into lists.
            destination.setLastScheduledDates(BaseStreamParser.readString(reader));
        } else if (name.equals("notes")) {
            destination.setNotes(BaseStreamParser.readString(reader));
        } else if (name.equals("created_at")) {
            // Timestamps and dates such as created_at, updated_at, logged_in_at, birthdate and
            // anniversary stay as the strings from the response. addAttributes sends birthdate and
            // anniversary back in that same string form.
            destination.setCreatedAt(BaseStreamParser.readString(reader));
        } else if (name.equals("updated_at")) {
            destination.setUpdatedAt(BaseStreamParser.readString(reader));
        } else if (name.equals("facebook_id")) {
            destination.setFacebookId(BaseStreamParser.readString(reader));
        } else if (name.equals("logged_in_at")) {
            destination.setLoggedInAt(BaseStreamParser.readString(reader));
        } else if (name.equals("permissions")) {
            // permissions and max_permissions are stored as raw strings, with no mapping to levels
            // here.
            destination.setPermissions(BaseStreamParser.readString(reader));
        } else if (name.equals("max_permissions")) {
            destination.setMaxPermissions(BaseStreamParser.readString(reader));
        } else if (name.equals("remote_id")) {
            destination.setRemoteId(BaseStreamParser.readInt(reader));
        } else if (name.equals("birthdate")) {
            destination.setBirthdate(BaseStreamParser.readString(reader));
        } else if (name.equals("anniversary")) {
            destination.setAnniversary(BaseStreamParser.readString(reader));
        } else if (name.equals("connected_person_ids")) {
            destination.setConnectedPersonIds(BaseStreamParser.readString(reader));
        } else if (name.equals("ical_code")) {
            destination.setIcalCode(BaseStreamParser.readString(reader));
        } else if (name.equals("status")) {
            destination.setStatus(BaseStreamParser.readString(reader));
        } else if (name.equals("legacy_id")) {
            destination.setLegacyId(BaseStreamParser.readInt(reader));
        } else if (name.equals("site_administrator")) {
            destination.setSiteAdministrator(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("me_tab")) {
            // The five tab settings are strings, while the flags before and after them are
            // booleans.
            destination.setMeTab(BaseStreamParser.readString(reader));
        } else if (name.equals("plans_tab")) {
            destination.setPlansTab(BaseStreamParser.readString(reader));
        } else if (name.equals("songs_tab")) {
            destination.setSongsTab(BaseStreamParser.readString(reader));
        } else if (name.equals("media_tab")) {
            destination.setMediaTab(BaseStreamParser.readString(reader));
        } else if (name.equals("people_tab")) {
            destination.setPeopleTab(BaseStreamParser.readString(reader));
        } else if (name.equals("praise_charts_enabled")) {
            destination.setPraiseChartsEnabled(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("can_edit_all_people")) {
            destination.setCanEditAllPeople(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("can_view_all_people")) {
            destination.setCanViewAllPeople(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("access_media_attachments")) {
            destination.setAccessMediaAttachments(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("access_plan_attachments")) {
            destination.setAccessPlanAttachments(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("access_song_attachments")) {
            destination.setAccessSongAttachments(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("preferred_app")) {
            destination.setPreferredApp(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
