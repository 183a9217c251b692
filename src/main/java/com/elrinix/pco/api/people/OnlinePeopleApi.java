/*
 * Talks to the remote people service through ApiClient: most public methods fill a
 * PeopleApiConstants URL template with String.format under Locale.US, send a GET, POST, PATCH or
 * DELETE with JSON bodies, and turn the response body into models through one of four injected
 * parsers. List fetchers page by seeding a container with the first URL and then requesting its
 * next link again and again, replacing the container with each parsed page until the link or the
 * container is null. Request exceptions are caught and logged, so callers get a null result, an
 * empty list or a response code of 0 instead of an exception. Person reads chain extra requests
 * for contact data, text settings and tags. The contact save path compares server and local
 * contact items, then polls text settings with growing delays while holding a process-wide lock.
 */
package com.elrinix.pco.api.people;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiResponseHolder;
import com.elrinix.pco.api.ApiResponseWithStatus;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.BaseApi;
import com.elrinix.pco.models.Applications;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.ComparableModel;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.EmailTemplates;
import com.elrinix.pco.models.Services;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.organization.TeamLeaders;
import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.App;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.AvailableSignups;
import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.BlockoutScheduleConflict;
import com.elrinix.pco.models.people.Blockouts;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.Carriers;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.DeliveryPreference;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.Feature;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.people.HouseholdMembers;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.Messages;
import com.elrinix.pco.models.people.NextUp;
import com.elrinix.pco.models.people.Notifiable;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonEmail;
import com.elrinix.pco.models.people.PersonEmailer;
import com.elrinix.pco.models.people.PersonEmails;
import com.elrinix.pco.models.people.PersonPhoneNumber;
import com.elrinix.pco.models.people.PersonPhoneNumbers;
import com.elrinix.pco.models.people.PersonTexter;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.people.Schedules;
import com.elrinix.pco.models.people.SearchPeoplePerson;
import com.elrinix.pco.models.people.StreamUser;
import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.people.TextSettings;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignment;
import com.elrinix.pco.models.plans.PersonTeamPositionAssignments;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPeople;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.models.songs.MultiTracks;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.organization.OrganizationParser;
import com.elrinix.pco.parsing.people.PeopleParser;
import com.elrinix.pco.parsing.plans.PlansParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps no per-call state in fields: the injected collaborators are assigned only in the
 * constructor, and every method works on locals, so each result depends only on the arguments and
 * the server's responses.
 */
public class OnlinePeopleApi extends BaseApi implements PeopleApi {

    /**
     * Static, so it serializes createPerson across every instance in the process, not just this
     * one. It is held for the whole save, including the retry sleeps, so a second save waits out
     * the full polling of the first.
     */
    private static final Object LOCK = new Object();

    /**
     * Log tag for every error logged here; it evaluates to the class's simple name.
     */
    private String TAG = OnlinePeopleApi.class.getSimpleName();

    /**
     * Sends every HTTP request; each call returns an ApiResponseWithStatus, and the methods read
     * its responseCode and responseData.
     */
    private ApiClient apiClient;
    /**
     * Builds most request bodies and parses most responses, including people, schedules, messages,
     * blockouts, text settings and contact items.
     */
    private PeopleParser peopleParser;
    /**
     * Used only for tags: serializing a TagAssignment and parsing tag pages.
     */
    private SharedParser sharedParser;
    /**
     * Used only to parse plan people and person team position assignments.
     */
    private PlansParser plansParser;
    /**
     * Used only to parse team leaders and plan person categories.
     */
    private OrganizationParser organizationParser;

    /**
     * Takes plansParser before sharedParser, the reverse of the field order, so callers passing
     * arguments by position must follow this parameter list.
     */
    public OnlinePeopleApi(ApiClient apiClient,
                           PeopleParser peopleParser,
                           PlansParser plansParser,
                           SharedParser sharedParser,
                           OrganizationParser organizationParser) {
        this.apiClient = apiClient;
        this.peopleParser = peopleParser;
        this.plansParser = plansParser;
        this.sharedParser = sharedParser;
        this.organizationParser = organizationParser;
    }

    /**
     * Returns one page of people. The first page is requested when nextLink is null. A later page
     * is fetched by passing back the next link of the People returned before, and then
     * peopleFilter and sortOn are not used. Returns null when the request throws or yields no
     * body. No status check is made, so any body that comes back is handed to the parser.
     */
    @Override
    public People searchPeople(Context context, PeopleFilter peopleFilter, String nextLink, String sortOn) {
        People people = null;
        String responseData = null;

        try {
            String uri;

            if (nextLink == null) {
                // The constant 100 fills the template's first slot and sortOn its second. The
                // filter query is appended after formatting, so any percent signs it holds are not
                // read as format specifiers.
                uri = String.format(Locale.US, PeopleApiConstants.getPeopleUrl(), 100, sortOn);
                uri += peopleParser.buildFilterQuery(peopleFilter);
            } else {
                uri = nextLink;
            }

            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseData = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get people: " + e.getMessage(), e);
        }
        if (responseData != null) {
            people = peopleParser.parsePeople(responseData);
        }
        return people;
    }

    /**
     * Collects every page of person email records for the filter and sorts their people into two
     * lists on the emailer. The first URL is the formatted template plus the filter query, and
     * each later URL is the next link of the page just parsed. Paging stops when a page has no
     * next link, the parser returns null, or a request yields no body. People gathered from
     * earlier pages stay in the returned emailer, which is never null.
     */
    @Override
    public PersonEmailer createPersonEmailer(Context context, PeopleFilter peopleFilter) {
        PersonEmailer emailer = new PersonEmailer();
        // Seeded only to carry the first link into the loop; each parsed page replaces it.
        BaseModelContainer<PersonEmail> container = new PersonEmails();
        String firstPageUri = String.format(Locale.US, PeopleApiConstants.getPersonEmailsUrl(), 100);
        String nextLink = firstPageUri + peopleParser.buildFilterQuery(peopleFilter);
        container.setNextLink(nextLink);
        // The container becomes null after a page without a body or when the parser returns null,
        // and its link is null after the last page; either ends the loop.
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get person emails: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parsePersonEmails(responseString);
                if (container != null) {
                    // An empty page adds nobody but does not end the loop; the next pass still
                    // follows that page's next link.
                    if (container.getDataItemList().size() > 0) {
                        List<PersonEmail> emails = container.getDataItemList();
                        for (PersonEmail email : emails) {
                            // Only people with an email take the name fields from the email
                            // record; people without one are added as the record holds them.
                            if (email.isHasEmail()) {
                                Person person = email.getPerson();
                                person.setName(email.getName());
                                person.setFirstName(email.getFirstName());
                                person.setLastName(email.getLastName());
                                emailer.getPeopleWithEmails().add(person);
                            } else {
                                emailer.getPeopleWithoutEmails().add(email.getPerson());
                            }
                        }
                    }
                }
            } else {
                container = null;
            }
        }
        return emailer;
    }

    /**
     * Same paging and stop rules as createPersonEmailer, over phone number records. Every person
     * gets the record's names. A person with a number also gets new contact data holding only that
     * number, tagged Mobile, so any contact data the person object held before is replaced.
     */
    @Override
    public PersonTexter createPersonTexter(Context context, PeopleFilter peopleFilter) {
        PersonTexter texter = new PersonTexter();
        BaseModelContainer<PersonPhoneNumber> container = new PersonPhoneNumbers();
        String firstPageUri = String.format(Locale.US, PeopleApiConstants.getPersonPhoneNumbersUrl(), 100);
        String nextLink = firstPageUri + peopleParser.buildFilterQuery(peopleFilter);
        container.setNextLink(nextLink);
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get person phone numbers: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parsePersonPhoneNumbers(responseString);
                if (container != null) {
                    if (container.getDataItemList().size() > 0) {
                        List<PersonPhoneNumber> phoneNumbers = container.getDataItemList();
                        for (PersonPhoneNumber phoneNumber : phoneNumbers) {
                            Person person = phoneNumber.getPerson();
                            person.setFirstName(phoneNumber.getFirstName());
                            person.setLastName(phoneNumber.getLastName());
                            person.setName(phoneNumber.getName());
                            if (phoneNumber.isHasPhoneNumber()) {
                                // A separate ContactData per person keeps each person's single
                                // number apart from everyone else's.
                                ContactData contactData = new ContactData();
                                PhoneNumber personPhoneNumber = new PhoneNumber();
                                personPhoneNumber.setNumber(phoneNumber.getPhoneNumber());
                                personPhoneNumber.setLocation("Mobile");
                                contactData.getPhoneNumbers().add(personPhoneNumber);
                                person.setContactData(contactData);
                                texter.getPeopleWithPhoneNumbers().add(phoneNumber.getPerson());
                            } else {
                                texter.getPeopleWithoutPhoneNumbers().add(phoneNumber.getPerson());
                            }
                        }
                    }
                }
            } else {
                container = null;
            }
        }
        return texter;
    }

    /**
     * Loads the signed-in person and fills in more data. After parsing, refreshPersonContactData
     * makes a second request for the phone fields and copies contact lists and text settings onto
     * the person. getPersonTagProperties then follows the person's tags link page by page, and the
     * tag properties are appended to those the parser produced. A null body leaves the result null
     * and skips both follow-up steps.
     */
    @Override
    public Person getMe(Context context) {
        Person person = null;
        String responseData = null;
        try {
            String uri = PeopleApiConstants.getMeUrl();
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseData = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get me: " + e.getMessage(), e);
        }
        if (responseData != null) {
            person = peopleParser.parsePerson(responseData);
            refreshPersonContactData(context, person);
            List<Property> tagProperties = getPersonTagProperties(context, person);
            // A null list means a tag page failed; then no tags are added at all, not even those
            // from pages read before the failure.
            if (tagProperties != null && tagProperties.size() > 0) {
                person.getProperties().addAll(tagProperties);
            }
        }
        return person;
    }

    /**
     * Same request as getMe, but it stops after parsing: no contact refresh, no text settings and
     * no tags, so it costs one request instead of several.
     */
    @Override
    public Person getCurrentPerson(Context context) {
        Person person = null;
        String responseData = null;
        try {
            String uri = PeopleApiConstants.getMeUrl();
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseData = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get me: " + e.getMessage(), e);
        }
        if (responseData != null) {
            person = peopleParser.parsePerson(responseData);
        }
        return person;
    }

    /**
     * appName fills the template. The list is never null: it stays empty on a non-success code or
     * an exception. The holder's code is 0 only when the request itself throws; if parsing throws
     * after a success, the holder carries that success code with an empty list.
     */
    @Override
    public ApiResponseHolder<List<Notifiable>> getNotifiables(Context context, String appName) {
        List<Notifiable> notifiables = new ArrayList<>();
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getNotifiablesUrl(), appName);
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseCode = apiResponse.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                String responseData = apiResponse.responseData;
                List<Notifiable> notifiablesList = peopleParser.parseNotifiables(responseData).getDataItemList();
                notifiables.addAll(notifiablesList);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get notifiables: " + e.getMessage(), e);
        }
        return new ApiResponseHolder<>(responseCode, notifiables);
    }

    /**
     * personId and scheduleId fill the template in that order. Any body is parsed without a status
     * check, and an exception from the request or the parser yields null.
     */
    @Override
    public Schedule getUnscopedSchedule(Context context, int personId, String scheduleId) {
        Schedule schedule = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getUnscopedSchedulesUrl(), personId, scheduleId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            String responseData = apiResponse.responseData;
            if (responseData != null) {
                schedule = peopleParser.parseSchedule(responseData);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get person schedule: " + e.getMessage(), e);
        }
        return schedule;
    }

    /**
     * Pages through the current user's schedules. Unlike the other pagers here, it checks each
     * page's status: a non-success code or an exception clears everything gathered and stops. The
     * holder carries the code of the last page whose code was read, so a success code can arrive
     * with a null list when a later request throws. Check the list as well as the code.
     */
    @Override
    public ApiResponseHolder<List<Schedule>> fetchSchedules(Context context) {
        BaseModelContainer<Schedule> container = new Schedules();
        // Formatting with no arguments still reads the template for format specifiers, so a
        // literal percent sign in it would have to be written as %%.
        String nextLink = String.format(Locale.US, PeopleApiConstants.getMySchedulesUrl());
        container.setNextLink(nextLink);
        List<Schedule> schedules = null;
        int responseCode = 0;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseCode = apiResponse.responseCode;
                responseString = apiResponse.responseData;
                if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                    if (responseString != null) {
                        container = peopleParser.parseSchedules(responseString);
                        if (container != null) {
                            List<Schedule> containerSchedules = container.getDataItemList();
                            // The list is created lazily, so a first page with no items returns an
                            // empty list rather than null.
                            if (schedules == null) {
                                schedules = new ArrayList<>();
                            }
                            schedules.addAll(containerSchedules);
                        }
                    }
                } else {
                    schedules = null;
                    container = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get my schedules: " + e.getMessage(), e);
                schedules = null;
                container = null;
            }
        }
        return new ApiResponseHolder<List<Schedule>>(responseCode, schedules);
    }

    /**
     * Pages a household member's future schedules; personId and householdMemberId fill the
     * template in that order. A page without a body discards every schedule gathered so far and
     * returns null. A null parse result ends the loop and keeps what was gathered.
     */
    private List<Schedule> getHouseholdPersonSchedules(Context context,
                                                       int personId, int householdMemberId) {
        BaseModelContainer<Schedule> container = new Schedules();
        String nextLink = String.format(Locale.US, PeopleApiConstants.getHouseholdMemberFutureSchedulesUrlV1(),
                personId, householdMemberId);
        container.setNextLink(nextLink);
        List<Schedule> schedules = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get household person schedules: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseSchedules(responseString);
                if (container != null) {
                    List<Schedule> containerSchedules = container.getDataItemList();
                    if (schedules == null) {
                        schedules = new ArrayList<>();
                    }
                    schedules.addAll(containerSchedules);
                }
            } else {
                schedules = null;
                container = null;
            }
        }
        return schedules;
    }

    /**
     * Loads a person by id with the same extra data as getMe: a second request for phone fields
     * and text settings, then the person's tag pages. updatePerson and createPerson call it to
     * return the server's state after a save.
     */
    @Override
    public Person getPerson(Context context, int personId) {
        Person person = null;
        String responseString = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getPersonUrl(), personId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseString = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get person: " + e.getMessage(), e);
        }
        if (responseString != null) {
            person = peopleParser.parsePerson(responseString);
            refreshPersonContactData(context, person);
            List<Property> tagProperties = getPersonTagProperties(context, person);
            if (tagProperties != null && tagProperties.size() > 0) {
                person.getProperties().addAll(tagProperties);
            }
        }
        return person;
    }

    /**
     * Single-request version of getPerson on the same URL, without contact refresh or tags.
     */
    @Override
    public Person getPersonById(Context context, int personId) {
        Person person = null;
        String responseString = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getPersonUrl(), personId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseString = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get person: " + e.getMessage(), e);
        }
        if (responseString != null) {
            person = peopleParser.parsePerson(responseString);
        }
        return person;
    }

    /**
     * Requests the person with phone fields and returns only the contact data. If the parser
     * returns null, the dereference throws and the catch turns that into a null result; a missing
     * body also gives null.
     */
    @Override
    public ContactData getContactData(Context context, int personId) {
        ContactData contactData = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getPersonWithPhoneFieldsUrl(), personId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            String responseString = apiResponse.responseData;
            if (responseString != null) {
                contactData = peopleParser.parsePerson(responseString).getContactData();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get person: " + e.getMessage(), e);
        }
        return contactData;
    }

    /**
     * Saves a person in up to three steps, then reloads it. An id of 0 marks a new person: it is
     * created first, the server's id is written back onto the passed person, and the created copy
     * gets the passed person's properties before tags are assigned. An existing person skips
     * creation. Each step runs only if the one before it succeeded, and the returned code is the
     * last step's code. For example, if adding to services fails with 422, the tag step is skipped
     * and 422 is returned.
     */
    @Override
    public ApiResponseWrapper updatePerson(Context context, Person person, int categoryId) {
        int responseCode = 0;
        Person retrievedPerson = null;
        try {
            if (person.getId() == 0) {
                ApiResponseWrapper createResult = createPersonRecord(context, person);
                if (ApiUtils.getInstance().isSuccessWrapper(createResult)) {
                    Person createdPerson = (Person) createResult.responseData;
                    person.setId(createdPerson.getId());
                    responseCode = addPersonToServices(context, createdPerson, categoryId);
                    if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                        // assignPersonTags reads properties from the person it is given, so the
                        // caller's properties are moved onto the parsed created person first.
                        createdPerson.setProperties(person.getProperties());
                        responseCode = assignPersonTags(context, createdPerson);
                    }
                } else {
                    responseCode = createResult.responseCode;
                }
            } else {
                responseCode = addPersonToServices(context, person, categoryId);
                if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                    responseCode = assignPersonTags(context, person);
                }
            }
            // The reload runs after any outcome, including a failed step, and uses whatever id the
            // person holds at that point; it makes its own contact, text setting and tag requests.
            retrievedPerson = getPerson(context, person.getId());
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to add person: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, retrievedPerson);
    }

    /**
     * PATCHes the person with a body that carries organizationId as a string. Returns the HTTP
     * code, or 0 when the request throws.
     */
    @Override
    public int updateCurrentFolder(Context context, int personId, int organizationId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getPersonUrl(), personId);
            String postData = peopleParser.buildUpdateCurrentFolderRequest(String.valueOf(organizationId));
            ApiResponseWithStatus apiResponse = apiClient.patch(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update current folder id: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * The template is filled with personId and availableSignupId, then /viewed is appended. The
     * POST carries an empty JSON body, so only the URL says what is being marked.
     */
    @Override
    public int markAvailableSignupViewed(Context context, int personId, int availableSignupId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getAvailableSignupUrl(), personId, availableSignupId);
            uri += "/viewed";
            String postData = ApiUtils.getInstance().getEmptyJson();
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to mark available signup as viewed: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Posts to the me URL plus /last_login_update, with a body naming the Services app. Returns
     * the code, or 0 on an exception.
     */
    @Override
    public int updateLastLogin(Context context) {
        int responseCode = 0;
        try {
            String uri = PeopleApiConstants.getMeUrl() + "/last_login_update";
            String postData = peopleParser.buildLastLoginRequest("Services");
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing update last login: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * PATCHes the person's preferred app. On success it returns the person parsed from the PATCH
     * response, so no second GET is needed. The person is null on a non-success code or an
     * exception.
     */
    @Override
    public ApiResponseHolder<Person> updatePreferredApp(Context context, int personId, String appName) {
        int responseCode = 0;
        Person person = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getPersonUrl(), personId);
            String postData = peopleParser.buildPreferredAppRequest(appName);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                String responseString = apiResponse.responseData;
                person = peopleParser.parsePerson(responseString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update preferred app: " + e.getMessage(), e);
        }
        return new ApiResponseHolder<Person>(responseCode, person);
    }

    /**
     * Person id, household member id and the schedule id string fill the URL in that order.
     */
    @Override
    public Schedule getSchedule(Context context, int personId, int householdMemberId, String scheduleId) {
        Schedule schedule = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getHouseholdMemberScheduleUrlV1(),
                    personId, householdMemberId, scheduleId);
            // Parses any body without a status check; a request or parse exception returns null.
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            String responseString = apiResponse.responseData;
            if (responseString != null) {
                schedule = peopleParser.parseSchedule(responseString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get household person schedule: " + e.getMessage(), e);
        }
        return schedule;
    }

    /**
     * Takes the access code before the context, unlike the other methods. The code travels in a
     * JSON POST body, not in the URL, and a schedule is parsed only from a success response.
     */
    @Override
    public Schedule getScheduleFromAccessCode(String accessCode, Context context) {
        Schedule schedule = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getScheduleForAccessCodeUrl());
            String postData = peopleParser.buildAccessCodeRequest(accessCode);
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String responseString = apiResponse.responseData;
                schedule = peopleParser.parseSchedule(responseString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get schedule with access code: " + e.getMessage(), e);
        }
        return schedule;
    }

    /**
     * Saves the person's contact details in stages while holding LOCK. A PATCH sends the whole
     * serialized person, and its response gives the server's state. That state is compared with
     * the caller's lists of addresses, email addresses and phone numbers, and each item is
     * created, updated or deleted to match. Text settings are then polled until they cover the
     * phone numbers, saved for each mobile number, and the person is reloaded. Returns a wrapper
     * with the PATCH code and the reloaded person, a wrapper with the code and raw body on
     * failure, or null on an exception or an empty success body.
     */
    @Override
    public ApiResponseWrapper createPerson(Context context, Person person) {
        ApiResponseWrapper response = null;
        synchronized (LOCK) {
            try {
                // The person's id fills the template, so the PATCH goes to that person's existing
                // record.
                String tag = String.format(Locale.US, PeopleApiConstants.getPersonWithContactsUrl(), person.getId());
                String postData = peopleParser.serializePerson(person);
                ApiResponseWithStatus apiResponse = apiClient.patch(context, tag, postData,
                        "application/json", "application/json");
                if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                    String responseString = apiResponse.responseData;
                    if (responseString != null) {
                        Person updatedPerson = peopleParser.parsePerson(responseString);
                        // The server's list goes in as the old list and the caller's as the new
                        // one. The lists that syncContactItems returns are not used here; the
                        // final reload supplies the saved state.
                        syncContactItems(context, person.getId(),
                                updatedPerson.getContactData().getAddresses(), person.getContactData().getAddresses());
                        syncContactItems(context, person.getId(),
                                updatedPerson.getContactData().getEmailAddresses(), person.getContactData().getEmailAddresses());
                        syncContactItems(context, person.getId(),
                                updatedPerson.getContactData().getPhoneNumbers(), person.getContactData().getPhoneNumbers());
                        // Settings are read after the phone numbers are synced, so numbers just
                        // created can already show up in them.
                        List<TextSetting> textSettings = getTextSettings(context, person);
                        int retryCount = 0;
                        // wait until the server reports text settings for the mobile numbers
                        while (!textSettingsMatchPhones(person.getContactData().getPhoneNumbers(), textSettings) && retryCount < 5) {
                            // retryCount is raised before sleeping, so the first wait is
                            // getRetryDelay(1) = 200 ms and the fifth is 3200 ms. With five
                            // retries the thread sleeps up to 6200 ms while holding LOCK, and
                            // after the fifth it goes on with whatever settings it has. An
                            // interrupt during the sleep throws InterruptedException; the catch
                            // below logs it and the result stays null.
                            retryCount++;
                            Thread.sleep(getRetryDelay(retryCount));
                            textSettings = getTextSettings(context, person);
                        }
                        // Pairs each setting with local numbers by exact string equality between
                        // the number and the setting's display number, and only for numbers whose
                        // location is exactly Mobile; other numbers keep their settings as they
                        // are.
                        for (TextSetting textSetting : textSettings) {
                            for (PhoneNumber phoneNumber : person.getContactData().getPhoneNumbers()) {
                                if (phoneNumber.getNumber() != null) {
                                    if (phoneNumber.getNumber().equals(textSetting.getDisplayNumber())) {
                                        if (phoneNumber.getLocation().equals("Mobile")) {
                                            phoneNumber.getTextSetting().setId(textSetting.getId());
                                            // When texting is off for the number, all four
                                            // categories are switched off before saving, so the
                                            // saved setting has every category disabled.
                                            if (!phoneNumber.isTextEnabled()) {
                                                phoneNumber.getTextSetting().setGeneralEmailsEnabled(false);
                                                phoneNumber.getTextSetting().setRemindersEnabled(false);
                                                phoneNumber.getTextSetting().setSchedulingRepliesEnabled(false);
                                                phoneNumber.getTextSetting().setSchedulingRequestsEnabled(false);
                                            }
                                            // One PATCH per matched pair. On success the local
                                            // setting is replaced by the server's copy; on failure
                                            // the local one stays as edited.
                                            ApiResponseWrapper result = saveTextSetting(context, person.getId(), phoneNumber.getTextSetting());
                                            if (ApiUtils.getInstance().isSuccessWrapper(result)) {
                                                phoneNumber.setTextSetting((TextSetting) result.responseData);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Reloads through getPerson so the caller gets the server's contact data,
                        // text settings and tags. The wrapper keeps the PATCH's code, not the
                        // reload's.
                        Person refreshedPerson = getPerson(context, person.getId());
                        response = new ApiResponseWrapper(apiResponse.responseCode, refreshedPerson);
                    }
                } else {
                    // responseData here is the raw body string, not a Person, so callers must
                    // check the code before casting.
                    response = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to update person contact info: " + e.getMessage(), e);
            }
        }
        return response;
    }

    /**
     * Appends /mark_read to the message URL and POSTs an empty JSON body. Returns the code, or 0
     * on an exception.
     */
    @Override
    public int markMessageRead(Context context, int personId, String messageId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getMessageUrl(), personId, messageId);
            uri += "/mark_read";
            String postData = ApiUtils.getInstance().getEmptyJson();
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to mark message as read: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Same as markMessageRead, with the /mark_unread suffix.
     */
    @Override
    public int markMessageUnread(Context context, int personId, String messageId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getMessageUrl(), personId, messageId);
            uri += "/mark_unread";
            String postData = ApiUtils.getInstance().getEmptyJson();
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to mark message as unread: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * personId and messageId fill the template. Any body is parsed without a status check, and a
     * request exception gives null.
     */
    @Override
    public Message getMessage(Context context, int personId, String messageId) {
        Message message = null;
        String responseString = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getMessageUrl(), personId, messageId);
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseString = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get message: " + e.getMessage(), e);
        }
        if (responseString != null) {
            message = peopleParser.parseMessage(responseString);
        }
        return message;
    }

    /**
     * Fetches with a POST of an empty JSON body rather than a GET, and only the message id fills
     * the URL. On success the HTML string is taken from the parsed result. A null parse result
     * throws inside the try and yields null.
     */
    @Override
    public String getMessageHtml(Context context, String messageId) {
        String html = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getMessageHtmlUrl(), messageId);
            String postData = ApiUtils.getInstance().getEmptyJson();
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String responseString = apiResponse.responseData;
                html = peopleParser.parseMessageHtml(responseString).getHtml();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get message HTML: " + e.getMessage(), e);
        }
        return html;
    }

    /**
     * POSTs an empty JSON body to the person's MultiTracks URL and parses only a success response;
     * otherwise returns null.
     */
    @Override
    public MultiTracks getMultiTracks(Context context, int personId) {
        MultiTracks multiTracks = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getMultiTracksUrl(), personId);
            String postData = ApiUtils.getInstance().getEmptyJson();
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String responseString = apiResponse.responseData;
                multiTracks = peopleParser.parseMultiTracks(responseString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing MultiTracks: " + e.getMessage(), e);
        }
        return multiTracks;
    }

    /**
     * appId and notifiableKey fill the template in that order. The list is never null: it stays
     * empty on a non-success code or an exception, and the holder keeps the code even when parsing
     * fails.
     */
    @Override
    public ApiResponseHolder<List<DeliveryPreference>> getDeliveryPreferences(Context context, String appId, String notifiableKey) {
        List<DeliveryPreference> deliveryPreferences = new ArrayList<>();
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getDeliveryPreferencesUrl(), appId, notifiableKey);
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseCode = apiResponse.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                String responseString = apiResponse.responseData;
                BaseModelContainer<DeliveryPreference> container = peopleParser.parseDeliveryPreferences(responseString);
                List<DeliveryPreference> containerPreferences = container.getDataItemList();
                deliveryPreferences.addAll(containerPreferences);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get delivery preferences: " + e.getMessage(), e);
        }
        return new ApiResponseHolder<List<DeliveryPreference>>(responseCode, deliveryPreferences);
    }

    /**
     * POSTs the serialized preference to a fixed URL. On success it returns the server's parsed
     * copy, otherwise null, together with the code (0 if the request throws).
     */
    @Override
    public ApiResponseHolder<DeliveryPreference> saveDeliveryPreference(Context context, DeliveryPreference deliveryPreference) {
        int responseCode = 0;
        DeliveryPreference responseItem = null;
        try {
            String uri = PeopleApiConstants.getSetDeliveryPreferenceUrl();
            String postData = peopleParser.serializeDeliveryPreference(deliveryPreference);
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                String responseString = apiResponse.responseData;
                responseItem = peopleParser.parseDeliveryPreference(responseString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing set delivery preference: " + e.getMessage(), e);
        }
        return new ApiResponseHolder<>(responseCode, responseItem);

    }

    /**
     * Updates one contact item and picks the URL, serializer and parser from the item's runtime
     * class. Address, EmailAddress and PhoneNumber are handled; any other type sends nothing and
     * returns null. The cast back to T holds because the parser used matches the branch chosen
     * from the item's own class. A failed update yields null.
     */
    private <T> T updateContactDataItem(Context context, int personId, T item) {
        T contactDataItem = null;
        String apiResponseString = null;
        if (item instanceof Address) {
            String uri = String.format(Locale.US, PeopleApiConstants.getAddressUrl(), personId,
                    ((Address) item).getId());
            String putData = peopleParser.serializeAddress((Address) item);
            apiResponseString = sendUpdateRequest(context, uri, putData);
            if (apiResponseString != null) {
                contactDataItem = (T) peopleParser.parseAddress(apiResponseString);
            }
        } else if (item instanceof EmailAddress) {
            String uri = String.format(Locale.US, PeopleApiConstants.getEmailUrl(), personId,
                    ((EmailAddress) item).getId());
            String putData = peopleParser.serializeEmailAddress((EmailAddress) item);
            apiResponseString = sendUpdateRequest(context, uri, putData);
            if (apiResponseString != null) {
                contactDataItem = (T) peopleParser.parseEmailAddress(apiResponseString);
            }
        } else if (item instanceof PhoneNumber) {
            String uri = String.format(Locale.US, PeopleApiConstants.getPhoneNumberUrl(), personId,
                    ((PhoneNumber) item).getId());
            String putData = peopleParser.serializePhoneNumber((PhoneNumber) item);
            apiResponseString = sendUpdateRequest(context, uri, putData);
            if (apiResponseString != null) {
                contactDataItem = (T) peopleParser.parsePhoneNumber(apiResponseString);
            }
        }
        return contactDataItem;
    }

    /**
     * Returns the body only for a success code. A failure code and an exception both give null,
     * and the code itself is dropped, so callers cannot tell the two apart.
     */
    private String sendUpdateRequest(Context context, String url, String jsonData) {
        String apiReponseString = null;
        try {
            ApiResponseWithStatus apiResponse = apiClient.patch(context, url, jsonData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                apiReponseString = apiResponse.responseData;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update contact data item: " + e.getMessage(), e);
        }
        return apiReponseString;
    }

    /**
     * Converts the conflict into a Blockout and POSTs it to the person's blockouts. Returns the
     * code, or 0 on an exception.
     */
    @Override
    public int createBlockout(Context context, AvailabilityConflict conflict, int personId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getBlockoutsUrl(), personId);
            String jsonData = peopleParser.serializeBlockout(Blockout.createFromAvailabilityConflict(conflict));
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, jsonData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to add a blockout date: " + e.getMessage(), e);
        }
        return responseCode;
    }

    @Override
    public int createHouseholdBlockout(Context context,
                                      AvailabilityConflict conflict,
                                      int personId, int householdMemberId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getHouseholdMemberBlockoutsUrl(), personId, householdMemberId);
            Blockout blockout = Blockout.createFromAvailabilityConflict(conflict);
            // The blockout is assigned to the household member and marked not shared before it is
            // serialized; findConflictPlans builds its request body the same way.
            blockout.setPersonId(householdMemberId);
            blockout.setShare(false);
            String jsonData = peopleParser.serializeBlockout(blockout);
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, jsonData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to add a blockout date: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * The URL takes personId, householdMemberId and the conflict's id. The update goes as a POST,
     * and its body also carries the conflict's apply-to-group flag.
     */
    @Override
    public int updateHouseholdBlockout(Context context, AvailabilityConflict conflict,
                                       int personId, int householdMemberId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getHouseholdMemberBlockoutUpdateUrl(),
                    personId, householdMemberId, conflict.getId());
            String jsonData = peopleParser.buildBlockoutUpdateRequest(Blockout.createFromAvailabilityConflict(conflict),
                    conflict.isApplyToGroup());
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, jsonData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update a household blockout date: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Same as updateHouseholdBlockout, but for the person's own blockout: personId and the
     * conflict id fill the URL.
     */
    @Override
    public int updateBlockout(Context context, AvailabilityConflict conflict,
                                  int personId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getBlockoutUpdateUrl(), personId, conflict.getId());
            String jsonData = peopleParser.buildBlockoutUpdateRequest(Blockout.createFromAvailabilityConflict(conflict),
                    conflict.isApplyToGroup());
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, jsonData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update a blockout date: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Deletion is a POST to a delete URL, not an HTTP DELETE. The body comes from
     * buildBlockoutRequest rather than the update builder and also carries the apply-to-group
     * flag.
     */
    @Override
    public int deleteHouseholdBlockout(Context context, AvailabilityConflict conflict,
                                     int personId, int householdMemberId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getHouseholdMemberBlockoutDeleteUrlV1(),
                    personId, householdMemberId, conflict.getId());
            String jsonData = peopleParser.buildBlockoutRequest(Blockout.createFromAvailabilityConflict(conflict),
                    conflict.isApplyToGroup());
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, jsonData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to delete household blockout date: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * The person's own version of deleteHouseholdBlockout, with personId and the conflict id in
     * the URL.
     */
    @Override
    public int deleteBlockout(Context context, AvailabilityConflict conflict,
                                    int personId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getBlockoutDeleteUrl(), personId, conflict.getId());
            String jsonData = peopleParser.buildBlockoutRequest(Blockout.createFromAvailabilityConflict(conflict),
                    conflict.isApplyToGroup());
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, jsonData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to delete blockout date: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Parses the stream user only on success. The holder carries the code (0 if the request
     * throws) and null data in any other case.
     */
    @Override
    public ApiResponseHolder<StreamUser> getStreamUser(Context context) {
        StreamUser user = null;
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getStreamUserUrl());
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseCode = apiResponse.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                String responseString = apiResponse.responseData;
                user = peopleParser.parseStreamUser(responseString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get my stream user: " + e.getMessage(), e);
        }
        return new ApiResponseHolder<StreamUser>(responseCode, user);
    }

    /**
     * Returns the next-up data parsed from a success response, with the code in the holder; the
     * template is formatted without arguments.
     */
    @Override
    public ApiResponseHolder<NextUp> getNextUp(Context context, boolean showAllTeams) {
        int responseCode = 0;
        NextUp nextUps = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getNextUpUrl());
            if (!showAllTeams) {
                uri = uri + "&filter=all_teams";
            }
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseCode = apiResponse.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                String responseString = apiResponse.responseData;
                nextUps = peopleParser.parseNextUp(responseString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get next up: " + e.getMessage(), e);
        }
        return new ApiResponseHolder<NextUp>(responseCode, nextUps);
    }

    /**
     * Same as getNextUp, scoped by serviceTypeId, which fills the template.
     */
    @Override
    public ApiResponseHolder<NextUp> getServiceTypeNextUp(Context context, int serviceTypeId, boolean showAllTeams) {
        int responseCode = 0;
        NextUp nextUps = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getServiceTypeNextUpUrl(), serviceTypeId);
            if (!showAllTeams) {
                uri = uri + "&filter=all_teams";
            }
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseCode = apiResponse.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                String responseString = apiResponse.responseData;
                nextUps = peopleParser.parseNextUp(responseString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get next up: " + e.getMessage(), e);
        }
        return new ApiResponseHolder<NextUp>(responseCode, nextUps);
    }

    /**
     * Pages the person's available signups. A page without a body discards every signup gathered
     * and returns null. A null parse result ends paging and keeps them, and a first page with no
     * items returns an empty list.
     */
    @Override
    public List<AvailableSignup> getAvailableSignups(Context context, int personId) {
        BaseModelContainer<AvailableSignup> container = new AvailableSignups();
        String nextLink = String.format(Locale.US, PeopleApiConstants.getAvailableSignupsUrl(), personId);
        container.setNextLink(nextLink);
        List<AvailableSignup> signups = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get person available signups: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseAvailableSignups(responseString);
                if (container != null) {
                    List<AvailableSignup> containerSignups = container.getDataItemList();
                    if (signups == null) {
                        signups = new ArrayList<>();
                    }
                    for (AvailableSignup containerSignup : containerSignups) {
                        signups.add(containerSignup);
                    }
                }
            } else {
                signups = null;
                container = null;
            }
        }
        return signups;
    }

    @Override
    public List<AvailableSignup> getPersonAvailableSignups(Context context, int personId, int householdMemberId) {
        // Same paging rules as getAvailableSignups. The first link is built from the person id
        // and the household member id, in that order.
        BaseModelContainer<AvailableSignup> container = new AvailableSignups();
        String nextLink = String.format(Locale.US, PeopleApiConstants.getHouseholdMemberAvailableSignupsUrl(),
                personId, householdMemberId);
        container.setNextLink(nextLink);
        List<AvailableSignup> signups = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get household person available signups: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseAvailableSignups(responseString);
                if (container != null) {
                    List<AvailableSignup> containerSignups = container.getDataItemList();
                    if (signups == null) {
                        signups = new ArrayList<>();
                    }
                    for (AvailableSignup containerSignup : containerSignups) {
                        signups.add(containerSignup);
                    }
                }
            } else {
                signups = null;
                container = null;
            }
        }
        return signups;
    }

    /**
     * Uses the received box and follows getMessagesByBox's paging and null rules.
     */
    @Override
    public List<Message> getMessages(Context context, int personId) {
        return getMessagesByBox(context, personId, "received");
    }

    /**
     * Uses the sent box and follows getMessagesByBox's paging and null rules.
     */
    @Override
    public List<Message> getSentMessages(Context context, int personId) {
        return getMessagesByBox(context, personId, "sent");
    }

    /**
     * Fetches every page of the person's schedules and groups them into plans, which also triggers
     * the plan people fetch in buildPlansFromSchedules. A failed schedule page makes the result
     * null.
     */
    @Override
    public List<Plan> getPersonPlans(Context context, int personId) {
        List<Schedule> schedules = fetchPersonSchedules(context, personId);
        return buildPlansFromSchedules(context, schedules, personId);
    }

    /**
     * Schedules are fetched for the household member, while the plan people fetch in
     * buildPlansFromSchedules uses personId.
     */
    @Override
    public List<Plan> getPlans(Context context, int personId, int householdMemberId) {
        List<Schedule> schedules = getHouseholdPersonSchedules(context, personId, householdMemberId);
        return buildPlansFromSchedules(context, schedules, personId);
    }

    /**
     * serviceTypeId and planId select the current user's schedules for one plan; personId is used
     * only for the plan people fetch.
     */
    @Override
    public List<Plan> getPlansForTime(Context context, int serviceTypeId,
                                      int planId, int personId) {
        List<Schedule> schedules = fetchMySchedulesForPlan(context, serviceTypeId, planId);
        return buildPlansFromSchedules(context, schedules, personId);
    }

    /**
     * POSTs a blockout built from the conflict, assigned to the member and not shared, to the
     * member's conflicts URL. Only that one response is read, with no paging, and the conflict
     * rows are grouped into plans. Returns null on a non-success code or an exception, and an
     * empty list when the server reports no conflicts.
     */
    @Override
    public List<Plan> findConflictPlans(Context context, int personId, int householdMemberId,
                                       AvailabilityConflict conflict) {
        List<Plan> plans = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getHouseholdMemberConflictsUrl(),
                    personId, householdMemberId);
            Blockout createdBlockout = Blockout.createFromAvailabilityConflict(conflict);
            createdBlockout.setPersonId(householdMemberId);
            createdBlockout.setShare(false);
            String postData = peopleParser.serializeBlockout(createdBlockout);
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String responseString = apiResponse.responseData;
                BaseModelContainer<BlockoutScheduleConflict> conflictContainer =
                        peopleParser.parseBlockoutScheduleConflicts(responseString);
                List<BlockoutScheduleConflict> conflicts =
                        conflictContainer.getDataItemList();
                plans = groupConflictsIntoPlans(conflicts);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get household blockout schedule conflicts: " + e.getMessage(), e);
        }
        return plans;
    }

    /**
     * The person's own version of findConflictPlans. The blockout is serialized as converted,
     * without changing its person or share flag.
     */
    @Override
    public List<Plan> getPlansForConflict(Context context, int personId,
                                          AvailabilityConflict conflict) {
        List<Plan> plans = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getBlockoutScheduleConflictsUrl(), personId);
            String postData = peopleParser.serializeBlockout(Blockout.createFromAvailabilityConflict(conflict));
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String responseString = apiResponse.responseData;
                BaseModelContainer<BlockoutScheduleConflict> mainContainer =
                        peopleParser.parseBlockoutScheduleConflicts(responseString);
                List<BlockoutScheduleConflict> blockoutScheduleConflicts = mainContainer.getDataItemList();
                plans = groupConflictsIntoPlans(blockoutScheduleConflicts);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get blockout schedule conflicts: " + e.getMessage(), e);
        }
        return plans;
    }

    /**
     * Pages the household member's future blockouts and converts each one into an
     * AvailabilityConflict, keeping the server's order. A page without a body makes the whole
     * result null; no blockouts on the first page gives an empty list.
     */
    @Override
    public List<AvailabilityConflict> getConflicts(Context context, int personId, int householdMemberId) {
        BaseModelContainer<Blockout> container = new Blockouts();
        String nextLink = String.format(Locale.US, PeopleApiConstants.getHouseholdMemberFutureBlockoutsUrl(),
                personId, householdMemberId);
        container.setNextLink(nextLink);
        List<Blockout> blockouts = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get household person blockouts: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseBlockouts(responseString);
                if (container != null) {
                    List<Blockout> containerBlockouts = container.getDataItemList();
                    if (blockouts == null) {
                        blockouts = new ArrayList<>();
                    }
                    for (Blockout containerBlockout : containerBlockouts) {
                        blockouts.add(containerBlockout);
                    }
                }
            } else {
                blockouts = null;
                container = null;
            }
        }
        List<AvailabilityConflict> conflicts = null;
        if (blockouts != null) {
            conflicts = new ArrayList<>();
            for (Blockout blockout : blockouts) {
                conflicts.add(AvailabilityConflict.createFromBlockout(blockout));
            }
        }
        return conflicts;
    }

    @Override
    public List<AvailabilityConflict> getBlockoutConflicts(Context context, int personId) {
        // Same paging and conversion as getConflicts, for the person's own blockouts.
        BaseModelContainer<Blockout> container = new Blockouts();
        String nextLink = String.format(Locale.US, PeopleApiConstants.getFutureBlockoutsUrl(), personId);
        container.setNextLink(nextLink);
        List<Blockout> blockouts = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get person blockouts: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseBlockouts(responseString);
                if (container != null) {
                    List<Blockout> containerBlockouts = container.getDataItemList();
                    if (blockouts == null) {
                        blockouts = new ArrayList<>();
                    }
                    for (Blockout containerBlockout : containerBlockouts) {
                        blockouts.add(containerBlockout);
                    }
                }
            } else {
                blockouts = null;
                container = null;
            }
        }
        List<AvailabilityConflict> conflicts = null;
        if (blockouts != null) {
            conflicts = new ArrayList<>();
            for (Blockout blockout : blockouts) {
                conflicts.add(AvailabilityConflict.createFromBlockout(blockout));
            }
        }
        return conflicts;
    }

    /**
     * Returns the HTTP code of the empty-body POST, or 0 when the request throws.
     */
    @Override
    public int markAllMessagesRead(Context context, int personId) {
        int countTotal = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getMarkAllReadUrl(), personId);
            String postData = ApiUtils.getInstance().getEmptyJson();
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            countTotal = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to mark message as unread: " + e.getMessage(), e);
        }
        return countTotal;
    }

    /**
     * Total for the received box, read from a single request.
     */
    @Override
    public int getReceivedMessageCount(Context context, int personId) {
        return getMessageCount(context, personId, "received");
    }

    /**
     * Total for the sent box, read from a single request.
     */
    @Override
    public int getSentMessageCount(Context context, int personId) {
        return getMessageCount(context, personId, "sent");
    }

    /**
     * Pages email templates, starting from a URL used without formatting. A page without a body
     * discards everything and returns null; an empty first page gives an empty list.
     */
    @Override
    public List<EmailTemplate> getEmailTemplates(Context context) {
        BaseModelContainer<EmailTemplate> container = new EmailTemplates();
        String nextLink = PeopleApiConstants.getEmailTemplatesUrl();
        container.setNextLink(nextLink);
        List<EmailTemplate> templates = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get email templates: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseEmailTemplates(responseString);
                if (container != null) {
                    List<EmailTemplate> containerTemplates = container.getDataItemList();
                    if (templates == null) {
                        templates = new ArrayList<>();
                    }
                    for (EmailTemplate containerTemplate : containerTemplates) {
                        templates.add(containerTemplate);
                    }
                }
            } else {
                templates = null;
                container = null;
            }
        }
        return templates;
    }

    /**
     * Same paging and null rules as getEmailTemplates, for carriers.
     */
    @Override
    public List<Carrier> getCarriers(Context context) {
        BaseModelContainer<Carrier> container = new Carriers();
        String nextLink = PeopleApiConstants.getCarriersUrl();
        container.setNextLink(nextLink);
        List<Carrier> carriers = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get carriers: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseCarriers(responseString);
                if (container != null) {
                    List<Carrier> containerCarriers = container.getDataItemList();
                    if (carriers == null) {
                        carriers = new ArrayList<>();
                    }
                    carriers.addAll(containerCarriers);
                }
            } else {
                carriers = null;
                container = null;
            }
        }
        return carriers;
    }

    /**
     * Pages the person's household members with the same rules: null if any page has no body, an
     * empty list if the server returns none.
     */
    @Override
    public List<HouseholdMember> getHouseholdMembers(Context context, int personId) {
        BaseModelContainer<HouseholdMember> container = new HouseholdMembers();
        String nextLink = String.format(Locale.US, PeopleApiConstants.getHouseholdMembersUrl(), personId);
        container.setNextLink(nextLink);
        List<HouseholdMember> members = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get household members: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseHouseholdMembers(responseString);
                if (container != null) {
                    List<HouseholdMember> containerMembers = container.getDataItemList();
                    if (members == null) {
                        members = new ArrayList<>();
                    }
                    for (HouseholdMember containerMember : containerMembers) {
                        members.add(containerMember);
                    }
                }
            } else {
                members = null;
                container = null;
            }
        }
        return members;
    }

    /**
     * PATCHes one text setting, addressed by personId and the setting's id. The wrapper's data
     * depends on the outcome: on success a parsed TextSetting (or null without a body), on failure
     * the raw body string. The whole wrapper is null when the request throws. createPerson casts
     * the data only after a success check.
     */
    @Override
    public ApiResponseWrapper saveTextSetting(Context context,
                                                int personId, TextSetting textSetting) {
        ApiResponseWrapper response = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getTextSettingUrl(),
                    personId, textSetting.getId());
            String jsonData = peopleParser.serializeTextSetting(textSetting);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, uri, jsonData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                String responseString = apiResponse.responseData;
                TextSetting newTextSetting = responseString != null
                        ? peopleParser.parseTextSetting(responseString) : null;
                response = new ApiResponseWrapper(apiResponse.responseCode, newTextSetting);
            } else {
                response = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update text setting: " + e.getMessage(), e);
        }
        return response;

    }

    /**
     * POSTs a new phone number and returns the server's parsed copy. The wrapper's code is set
     * only on success, so a failure code and an exception both come back as code 0 with a null
     * number.
     */
    @Override
    public ApiResponseWrapper createPhoneNumber(Context context, int personId, PhoneNumber phoneNumber) {
        int responseCode = 0;
        PhoneNumber updatedPhoneNumber = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getPhoneNumbersUrl(), personId);
            String postData = peopleParser.serializePhoneNumber(phoneNumber);
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                responseCode = apiResponse.responseCode;
                String responseString = apiResponse.responseData;
                updatedPhoneNumber = peopleParser.parsePhoneNumber(responseString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to add phone number: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, updatedPhoneNumber);
    }

    /**
     * POSTs a tag assignment serialized by sharedParser to the person's tags URL. Returns the
     * code, or 0 on an exception.
     */
    @Override
    public int assignTag(Context context, int personId, TagAssignment tagAssignment) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getAssignTagsUrl(), personId);
            String postData = sharedParser.serializeTagAssignment(tagAssignment);
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to assign tags to person: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * personId, householdMemberId and availableSignupId fill the template in that order before
     * /viewed is appended; the body is empty JSON.
     */
    @Override
    public int markHouseholdAvailableSignupViewed(Context context, int personId, int householdMemberId,
                              int availableSignupId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getHouseholdMemberAvailableSignupUrl(),
                    personId, householdMemberId, availableSignupId);
            uri += "/viewed";
            String postData = ApiUtils.getInstance().getEmptyJson();
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to mark available household signup as viewed: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * POSTs an empty JSON body to the member's permission URL. Returns the code, or 0 on an
     * exception.
     */
    @Override
    public int requestHouseholdMemberSchedulePermission(Context context, int personId, int householdMemberId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getHouseholdMemberPermissionUrl(), personId, householdMemberId);
            String postData = ApiUtils.getInstance().getEmptyJson();
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to grant household member schedule permision: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * PATCHes the person with a body wrapping imageData. The URL comes from the by-id template,
     * not the one getPerson uses. Returns the code, or 0 on an exception.
     */
    @Override
    public int updateProfilePhoto(Context context, String imageData, int personId) {
        int responseCode = 0;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getPersonByIdUrl(), personId);
            String postData = peopleParser.buildProfilePhotoRequest(imageData);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, uri, postData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update profile avatar: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Shared pager for both mailboxes: personId and box fill the template in that order. A page
     * without a body makes the result null, while a null parse result ends paging and keeps what
     * was read.
     */
    private List<Message> getMessagesByBox(Context context, int personId, String box) {
        BaseModelContainer<Message> container = new Messages();
        String nextLink = String.format(Locale.US,
                PeopleApiConstants.getMessagesUrl(), personId, box);
        container.setNextLink(nextLink);
        List<Message> messages = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get messages: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseMessages(responseString);
                if (container != null) {
                    List<Message> containerMessages = container.getDataItemList();
                    if (messages == null) {
                        messages = new ArrayList<>();
                    }
                    messages.addAll(containerMessages);
                }
            } else {
                messages = null;
                container = null;
            }
        }
        return messages;

    }

    /**
     * Reads only the first response and takes the total from the parsed container's total count,
     * so no further pages are fetched. The container is there only to carry the URL. Returns 0
     * when the request throws or gives no body.
     */
    @Override
    public int countTeamPositionAssignments(Context context, int personId) {
        int countTotal = 0;
        BaseModelContainer<PersonTeamPositionAssignment> container = new PersonTeamPositionAssignments();
        String nextLink = String.format(Locale.US,
                PeopleApiConstants.getTeamPositionAssignmentsUrl(), personId);
        container.setNextLink(nextLink);
        String responseString = null;
        try {
            ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
            responseString = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get person team positions count: " + e.getMessage(), e);
        }
        if (responseString != null) {
            BaseModelContainer<PersonTeamPositionAssignment> dataModelContainer =
                    plansParser.parsePersonTeamPositionAssignments(responseString);
            countTotal = dataModelContainer.getTotalCount();
        }
        return countTotal;
    }

    /**
     * Same single-request total as countTeamPositionAssignments, over the filtered teams URL and
     * parsed by organizationParser.
     */
    @Override
    public int countTeams(Context context, int personId) {
        int countTotal = 0;
        BaseModelContainer<PlanPersonCategory> container = new PlanPersonCategories();
        String nextLink = String.format(Locale.US,
                PeopleApiConstants.getFilteredTeamsUrl(), personId);
        container.setNextLink(nextLink);
        String responseString = null;
        try {
            ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
            responseString = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get person teams count: " + e.getMessage(), e);
        }
        if (responseString != null) {
            BaseModelContainer<PlanPersonCategory> dataModelContainer =
                    organizationParser.parsePlanPersonCategories(responseString);
            countTotal = dataModelContainer.getTotalCount();
        }
        return countTotal;
    }

    /**
     * Starts from an empty list, so a person with no team leaders gets an empty list; a page
     * without a body turns the whole result into null.
     */
    @Override
    public List<TeamLeader> getTeamLeaders(Context context, int personId) {
        BaseModelContainer<TeamLeader> container = new TeamLeaders();
        String nextLink = String.format(Locale.US,
                PeopleApiConstants.getTeamLeadersUrl(), personId);
        container.setNextLink(nextLink);
        List<TeamLeader> leaders = new ArrayList<>();
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get team leaders: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = organizationParser.parseTeamLeaders(responseString);
                if (container != null) {
                    List<TeamLeader> containerLeaders = container.getDataItemList();
                    for (TeamLeader containerLeader : containerLeaders) {
                        leaders.add(containerLeader);
                    }
                }
            } else {
                leaders = null;
                container = null;
            }
        }
        return leaders;
    }

    /**
     * Pages the team leaders assigned to the person and returns their people, one entry per person
     * id in the order first seen, each marked excluded. For leader rows with person ids 7, 3, 7
     * the result holds the people for 7 and 3. A failed page leaves leaders null, and the method
     * then returns an empty list rather than null.
     */
    @Override
    public List<Person> getAssignedTeamLeaders(Context context, int personId) {
        List<Person> people = new ArrayList<>();
        List<TeamLeader> leaders = new ArrayList<>();
        BaseModelContainer<TeamLeader> container = new TeamLeaders();
        String nextLink = String.format(Locale.US,
                PeopleApiConstants.getAssignedTeamLeadersUrl(), personId);
        container.setNextLink(nextLink);
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get team leaders: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = organizationParser.parseTeamLeaders(responseString);
                if (container != null) {
                    List<TeamLeader> containerLeaders = container.getDataItemList();
                    for (TeamLeader containerLeader : containerLeaders) {
                        leaders.add(containerLeader);
                    }
                }
            } else {
                leaders = null;
                container = null;
            }
        }
        if (leaders != null && leaders.size() > 0) {
            Map<Integer, Person> sortedPeople = new LinkedHashMap<>();
            for (TeamLeader teamLeader : leaders) {
                if (!sortedPeople.containsKey(teamLeader.getPersonId())) {
                    sortedPeople.put(teamLeader.getPersonId(), teamLeader.getPerson());
                }
            }
            for (Person person : sortedPeople.values()) {
                // The flag is set on the Person object taken from the first leader row for that
                // id.
                person.setExcluded(true);
                people.add(person);
            }
        }
        return people;
    }

    /**
     * Pages the person's teams into a list that starts empty; a page without a body gives null.
     */
    @Override
    public List<PlanPersonCategory> getPlanPersonCategories(Context context, int personId) {
        List<PlanPersonCategory> categories = new ArrayList<>();
        BaseModelContainer<PlanPersonCategory> container = new PlanPersonCategories();
        String nextLink = String.format(Locale.US,
                PeopleApiConstants.getTeamsUrl(), personId);
        container.setNextLink(nextLink);
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get person teams: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = organizationParser.parsePlanPersonCategories(responseString);
                if (container != null) {
                    List<PlanPersonCategory> containerCategories = container.getDataItemList();
                    for (PlanPersonCategory containerCategory : containerCategories) {
                        categories.add(containerCategory);
                    }
                }
            } else {
                categories = null;
                container = null;
            }
        }
        return categories;
    }

    /**
     * Makes one request for up to perPage people matching the name and maps each to a
     * SearchPeoplePerson. Each carries the id, the names, the first email address if any, and a
     * Services application only when the person has an app named exactly Services. Returns null
     * when there is no body or the parser returns null.
     */
    @Override
    public List<SearchPeoplePerson> searchPeopleByName(Context context, String searchName, int perPage) {
        List<SearchPeoplePerson> persons = null;
        BaseModelContainer<Person> container = new People();
        String safeSearchName = "";
        try {
            // Encodes for a query string, so a space becomes +: Ann Lee is sent as Ann+Lee. A null
            // name makes encode throw, and the search term is then left empty as well.
            safeSearchName = URLEncoder.encode(searchName, "UTF-8");
        } catch (Exception e) {
            // an unencodable name searches with an empty term
        }
        String nextLink = String.format(Locale.US, PeopleApiConstants.getPeopleSearchUrl(), perPage, safeSearchName);
        container.setNextLink(nextLink);
        String responseString = null;
        try {
            ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
            responseString = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get people search people: " + e.getMessage(), e);
        }
        if (responseString != null) {
            BaseModelContainer<Person> personsContainer = peopleParser.parsePeople(responseString);
            if (personsContainer != null) {
                persons = new ArrayList<>();
                List<Person> rawPersons = personsContainer.getDataItemList();
                for (Person rawPerson : rawPersons) {
                    SearchPeoplePerson person = new SearchPeoplePerson();
                    person.setId(rawPerson.getId());
                    person.setFirstName(rawPerson.getFirstName());
                    person.setMiddleName(rawPerson.getMiddleName());
                    person.setLastName(rawPerson.getLastName());
                    Applications applications = new Applications();
                    for (App personApp : rawPerson.getPersonApps()) {
                        // Only an app named exactly Services counts; the loop stops at the first
                        // one, and other apps add nothing.
                        if ("Services".equals(personApp.getName())) {
                            applications.setServices(new Services());
                            break;
                        }
                    }
                    person.setApplications(applications);
                    if (rawPerson.getContactData() != null) {
                        if (rawPerson.getContactData().getEmailAddresses() != null &&
                                rawPerson.getContactData().getEmailAddresses().size() > 0) {
                            // Only the first email address is copied; people without one get no
                            // email.
                            EmailAddress emailAddress = rawPerson.getContactData().getEmailAddresses().get(0);
                            person.setEmailAddress(emailAddress.getAddress());
                        }
                    }
                    persons.add(person);
                }
            }
        }
        return persons;
    }

    /**
     * featureName fills the template. Only the first parsed feature is returned; it is null when
     * the list is empty or the request fails, and the code is in the holder.
     */
    @Override
    public ApiResponseHolder<Feature> getFeature(Context context, String featureName) {
        int responseCode = 0;
        Feature feature = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getFeaturesUrl(),
                    featureName);
            ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
            responseCode = apiResponse.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseCode)) {
                String responseString = apiResponse.responseData;
                BaseModelContainer<Feature> container = peopleParser.parseFeatures(responseString);
                if (container.getDataItemList().size() > 0) {
                    feature = container.getDataItemList().get(0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get my feature: " + e.getMessage(), e);
        }
        return new ApiResponseHolder<Feature>(responseCode, feature);
    }

    /**
     * Pages the person's plan people for buildPlansFromSchedules; the result is null when any page
     * has no body.
     */
    private List<PlanPerson> getPlanPeople(Context context, int personId) {
        BaseModelContainer<PlanPerson> container = new PlanPeople();
        String nextLink = String.format(Locale.US,
                PeopleApiConstants.getPlanPeopleUrl(), personId);
        container.setNextLink(nextLink);
        List<PlanPerson> planPeople = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get plan people: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = plansParser.parsePlanPeople(responseString);
                if (container != null) {
                    List<PlanPerson> containerPeople = container.getDataItemList();
                    if (planPeople == null) {
                        planPeople = new ArrayList<>();
                    }
                    for (PlanPerson containerPerson : containerPeople) {
                        planPeople.add(containerPerson);
                    }
                }
            } else {
                planPeople = null;
                container = null;
            }
        }
        return planPeople;
    }

    /**
     * Brings the server's contact items in line with the caller's. The select helpers sort the two
     * lists into added, changed, removed and unchanged items. Added and changed items are created
     * when their item id is 0 and updated otherwise; removed items are deleted and their codes
     * ignored. Returns the server's copies of the items created or updated, then the unchanged
     * items, or null when there are none. An item whose create or update fails is left out.
     */
    private <T extends ComparableModel<T>> List<T> syncContactItems(Context context, int personId,
                                                                    List<T> oldListItems,
                                                                    List<T> newListItems) {
        List<T> newItems = selectAdded(oldListItems, newListItems);
        List<T> updatedItems = selectChanged(oldListItems, newListItems);
        List<T> itemsToCreateOrUpate = new ArrayList<>();
        itemsToCreateOrUpate.addAll(newItems);
        itemsToCreateOrUpate.addAll(updatedItems);
        List<T> newContactItems = null;
        if (itemsToCreateOrUpate.size() > 0) {
            for (T changedItem : itemsToCreateOrUpate) {
                // The id alone decides: a changed item with id 0 is created, and an added item
                // with a nonzero id is updated.
                if (changedItem.getItemId() == 0) {
                    T newContactData = createContactDataItem(context, personId,
                            changedItem);
                    if (newContactData != null) {
                        if (newContactItems == null) {
                            newContactItems = new ArrayList<>();
                        }
                        newContactItems.add(newContactData);
                    }
                } else {
                    T newContactData = updateContactDataItem(context, personId,
                            changedItem);
                    if (newContactData != null) {
                        if (newContactItems == null) {
                            newContactItems = new ArrayList<>();
                        }
                        newContactItems.add(newContactData);
                    }
                }
            }
        }
        // Deletions run after all creates and updates.
        List<T> removedItems = selectRemoved(oldListItems, newListItems);
        if (removedItems.size() > 0) {
            for (T removedItem : removedItems) {
                deleteContactDataItem(context, personId, removedItem);
            }
        }
        List<T> unchangedItems = selectUnchanged(oldListItems, newListItems);
        if (unchangedItems.size() > 0) {
            if (newContactItems == null) {
                newContactItems = new ArrayList<>();
            }
            newContactItems.addAll(unchangedItems);
        }
        return newContactItems;
    }

    /**
     * Creates one contact item by POSTing to the person's collection URL for its type. Other types
     * send nothing and return null, and a failed create also returns null.
     */
    private <T> T createContactDataItem(Context context, int personId, T item) {
        T contactDataItem = null;
        String apiResponseString = null;
        if (item instanceof Address) {
            String uri = String.format(Locale.US, PeopleApiConstants.getAddressesUrl(), personId);
            String postData = peopleParser.serializeAddress((Address) item);
            apiResponseString = sendCreateRequest(context, uri, postData);
            if (apiResponseString != null) {
                contactDataItem = (T) peopleParser.parseAddress(apiResponseString);
            }
        } else if (item instanceof EmailAddress) {
            String uri = String.format(Locale.US, PeopleApiConstants.getEmailsUrl(), personId);
            String postData = peopleParser.serializeEmailAddress((EmailAddress) item);
            apiResponseString = sendCreateRequest(context, uri, postData);
            if (apiResponseString != null) {
                contactDataItem = (T) peopleParser.parseEmailAddress(apiResponseString);
            }
        } else if (item instanceof PhoneNumber) {
            String uri = String.format(Locale.US, PeopleApiConstants.getPhoneNumbersUrl(), personId);
            String postData = peopleParser.serializePhoneNumber((PhoneNumber) item);
            apiResponseString = sendCreateRequest(context, uri, postData);
            if (apiResponseString != null) {
                contactDataItem = (T) peopleParser.parsePhoneNumber(apiResponseString);
            }
        }
        return contactDataItem;
    }

    /**
     * Same contract as sendUpdateRequest, but with POST: the body only for a success code, null
     * otherwise.
     */
    private String sendCreateRequest(Context context, String url, String jsonData) {
        String apiReponseString = null;
        try {
            ApiResponseWithStatus apiResponse = apiClient.post(context, url, jsonData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                apiReponseString = apiResponse.responseData;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to add contact data item: " + e.getMessage(), e);
        }
        return apiReponseString;
    }

    /**
     * PATCHes an existing number, addressed by personId and the number's id, and returns the
     * parsed result. As in createPhoneNumber, the code is set only on success, so failures come
     * back as 0.
     */
    @Override
    public ApiResponseWrapper updatePhoneNumber(Context context, int personId, PhoneNumber phoneNumber) {
        int responseCode = 0;
        PhoneNumber createdPhoneNumber = null;
        try {
            String uri = String.format(Locale.US, PeopleApiConstants.getPhoneNumberUrl(),
                    personId, phoneNumber.getId());
            String postData = peopleParser.serializePhoneNumber(phoneNumber);
            ApiResponseWithStatus apiResponse = apiClient.patch(context, uri, postData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                responseCode = apiResponse.responseCode;
                String responseString = apiResponse.responseData;
                createdPhoneNumber = peopleParser.parsePhoneNumber(responseString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to update phone number: " + e.getMessage(), e);
        }
        return new ApiResponseWrapper(responseCode, createdPhoneNumber);
    }

    /**
     * DELETEs one contact item at its type's by-id URL and returns the code; an unknown type sends
     * nothing and returns 0.
     */
    private <T> int deleteContactDataItem(Context context, int personId, T item) {
        int responseCode = 0;
        if (item instanceof Address) {
            String uri = String.format(Locale.US, PeopleApiConstants.getAddressByIdUrl(), personId,
                    ((Address) item).getId());
            responseCode = executeDeleteRequest(context, uri);
        } else if (item instanceof EmailAddress) {
            String uri = String.format(Locale.US, PeopleApiConstants.getEmailByIdUrl(), personId,
                    ((EmailAddress) item).getId());
            responseCode = executeDeleteRequest(context, uri);
        } else if (item instanceof PhoneNumber) {
            String uri = String.format(Locale.US, PeopleApiConstants.getPhoneNumberByIdUrl(), personId,
                    ((PhoneNumber) item).getId());
            responseCode = executeDeleteRequest(context, uri);

        }
        return responseCode;
    }

    /**
     * Returns the DELETE's code, or 0 when the request throws.
     */
    private int executeDeleteRequest(Context context, String url) {
        int responseCode = 0;
        try {
            ApiResponseWithStatus apiResponse = apiClient.delete(context, url);
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to delete contact data item: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Builds one Plan per plan id from conflict rows. The first row for a plan supplies its dates,
     * service type and organization, and every row, the first included, adds one PlanPerson. For
     * rows on plans 5, 9, 5 the result is two plans, with plan 5 holding two plan people. The list
     * is then sorted by sort date ascending. Null input gives null, and empty input gives an empty
     * list.
     */
    private List<Plan> groupConflictsIntoPlans(List<BlockoutScheduleConflict> conflicts) {
        List<Plan> plans = null;
        if (conflicts != null) {
            plans = new ArrayList<>();
            Map<Integer, Plan> uniquePlans = new LinkedHashMap<>();
            for (BlockoutScheduleConflict conflict : conflicts) {
                Plan plan = null;
                if (uniquePlans.containsKey(conflict.getPlanId())) {
                    plan = uniquePlans.get(conflict.getPlanId());
                } else {
                    plan = new Plan();
                    plan.setId(conflict.getPlanId());
                    plan.setShortDates(conflict.getShortDates());
                    plan.setDates(conflict.getDates());
                    plan.setSortDate(conflict.getSortDate());
                    ServiceType serviceType = new ServiceType();
                    serviceType.setOrganizationId(conflict.getOrganizationId());
                    serviceType.setId(conflict.getServiceTypeId());
                    serviceType.setName(conflict.getServiceTypeName());
                    plan.setServiceType(serviceType);
                    plan.setServiceTypeId(serviceType.getId());
                    plan.setServiceTypeName(serviceType.getName());
                    Organization org = new Organization();
                    org.setId(conflict.getOrganizationId());
                    org.setName(conflict.getOrganizationName());
                    plan.setOrganization(org);
                    uniquePlans.put(plan.getId(), plan);
                }
                PlanPerson conflictPlanPerson = conflict.createPlanPerson();
                plan.getPlanPeople().add(conflictPlanPerson);
            }
            if (uniquePlans.size() > 0) {
                plans.addAll(uniquePlans.values());
            }
            Plan.sortBySortDateAscending(plans);
        }
        return plans;
    }

    /**
     * Overwrites the person's three contact lists with the freshly fetched person's. If any phone
     * numbers remain, it then fetches text settings and copies each matching setting onto the
     * person's Mobile numbers. A null freshPerson leaves the person untouched.
     */
    private void copyContactAndTextSettings(Context context, Person freshPerson, Person oldPerson) {
        if (freshPerson != null) {
            oldPerson.getContactData().setPhoneNumbers(freshPerson.getContactData().getPhoneNumbers());
            oldPerson.getContactData().setAddresses(freshPerson.getContactData().getAddresses());
            oldPerson.getContactData().setEmailAddresses(freshPerson.getContactData().getEmailAddresses());
            // Skips the text settings request entirely when the fresh data has no phone numbers.
            if (oldPerson.getContactData().getPhoneNumbers().size() > 0) {
                List<TextSetting> textSettings = getTextSettings(context, oldPerson);
                List<PhoneNumber> phoneNumbers = oldPerson.getContactData().getPhoneNumbers();
                if (textSettings.size() > 0) {
                    for (TextSetting textSetting : textSettings) {
                        for (PhoneNumber phoneNumber : phoneNumbers) {
                            // Matching here goes through PhoneNumber.comparePhoneNumbers, not the
                            // exact string match createPerson uses.
                            if (PhoneNumber.comparePhoneNumbers(phoneNumber, textSetting)) {
                                if (phoneNumber.getLocation().equals("Mobile")) {
                                    // Texting counts as enabled when any of the four categories is
                                    // on: a setting with only reminders on gives true, and all
                                    // four off gives false.
                                    phoneNumber.setTextEnabled(textSetting.isGeneralEmailsEnabled() ||
                                            textSetting.isSchedulingRequestsEnabled() ||
                                            textSetting.isSchedulingRepliesEnabled() ||
                                            textSetting.isRemindersEnabled());
                                    phoneNumber.getTextSetting().setId(textSetting.getId());
                                    phoneNumber.getTextSetting().setDisplayNumber(textSetting.getDisplayNumber());
                                    phoneNumber.getTextSetting().setNormalizedNumber(textSetting.getNormalizedNumber());
                                    phoneNumber.getTextSetting().setCarrier(textSetting.getCarrier());
                                    phoneNumber.getTextSetting().setGeneralEmailsEnabled(textSetting.isGeneralEmailsEnabled());
                                    phoneNumber.getTextSetting().setSchedulingRequestsEnabled(textSetting.isSchedulingRequestsEnabled());
                                    phoneNumber.getTextSetting().setSchedulingRepliesEnabled(textSetting.isSchedulingRepliesEnabled());
                                    phoneNumber.getTextSetting().setRemindersEnabled(textSetting.isRemindersEnabled());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the person with phone fields and merges the fresh contact data and text settings
     * into the given object in place. A null person or a failed request leaves it as it was.
     */
    private void refreshPersonContactData(Context context, Person person) {
        String responseString = null;
        if (person != null) {
            try {
                String uri = String.format(Locale.US, PeopleApiConstants.getPersonWithPhoneFieldsUrl(), person.getId());
                ApiResponseWithStatus apiResponse = apiClient.get(context, uri);
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get person: " + e.getMessage(), e);
            }
        }
        if (responseString != null) {
            Person freshPerson = peopleParser.parsePerson(responseString);
            copyContactAndTextSettings(context, freshPerson, person);
        }
    }

    /**
     * Decides whether the polled settings cover the phone numbers. Only Mobile numbers with a
     * non-empty carrier name are counted, and there must be at least that many settings. Then
     * every setting's display number must equal some number on the list. Example: numbers A
     * (Mobile, with a carrier) and B (Home) with a setting for A only gives true; no settings
     * gives false because 1 > 0; a setting for C gives false.
     */
    private boolean textSettingsMatchPhones(List<PhoneNumber> phoneNumbers, List<TextSetting> textSettings) {
        int mobileCount = 0;
        for (PhoneNumber phoneNumber : phoneNumbers) {
            if (phoneNumber.getLocation().equals("Mobile")) {
                if (!TextUtils.isEmpty(phoneNumber.getCarrierName())) {
                    mobileCount++;
                }
            }
        }
        if (mobileCount > textSettings.size()) {
            return false;
        }
        for (TextSetting textSetting : textSettings) {
            boolean foundTextSetting = false;
            for (PhoneNumber phoneNumber : phoneNumbers) {
                // TextUtils.equals treats two nulls as equal, so a setting with no display number
                // matches a phone number whose number is null.
                if (TextUtils.equals(phoneNumber.getNumber(), textSetting.getDisplayNumber())) {
                    foundTextSetting = true;
                    break;
                }
            }
            if (!foundTextSetting) {
                return false;
            }
        }
        return true;
    }

    /**
     * Groups schedules into plans by plan id, keeping the order first seen. It then fills in plan
     * people fields from the plan people fetched for personId and sorts the plans by sort date
     * ascending. Null schedules give null and make no extra request.
     */
    private List<Plan> buildPlansFromSchedules(Context context,
                                               List<Schedule> schedules, int personId) {
        List<Plan> plans = null;
        if (schedules != null) {
            plans = new ArrayList<>();
            Map<Integer, Plan> uniquePlans = new LinkedHashMap<>();
            for (Schedule schedule : schedules) {
                Plan plan = null;
                if (uniquePlans.containsKey(schedule.getPlanId())) {
                    plan = uniquePlans.get(schedule.getPlanId());
                } else {
                    plan = new Plan();
                    plan.setId(schedule.getPlanId());
                    plan.setShortDates(schedule.getShortDates());
                    plan.setDates(schedule.getDates());
                    plan.setSortDate(schedule.getSortDate());
                    // A plan starts not viewable when its first schedule is hidden, and the check
                    // below clears that once any schedule for the plan is visible: a hidden
                    // schedule followed by a visible one leaves the plan viewable.
                    plan.setNotViewable(!schedule.isPlanVisibleToMe());
                    ServiceType serviceType = new ServiceType();
                    serviceType.setOrganizationId(schedule.getOrganizationId());
                    serviceType.setId(schedule.getServiceTypeId());
                    serviceType.setName(schedule.getServiceTypeName());
                    plan.setServiceType(serviceType);
                    plan.setServiceTypeId(serviceType.getId());
                    plan.setServiceTypeName(serviceType.getName());
                    Organization org = new Organization();
                    org.setId(schedule.getOrganizationId());
                    org.setName(schedule.getOrganizationName());
                    plan.setOrganization(org);
                    uniquePlans.put(plan.getId(), plan);
                }
                if (schedule.isPlanVisibleToMe()) {
                    plan.setNotViewable(false);
                }
                PlanPerson planPerson = schedule.createPlanPerson();
                plan.getPlanPeople().add(planPerson);
            }
            // copy details from the plan people endpoint onto the matching plan people
            List<PlanPerson> otherPeople = getPlanPeople(context, personId);
            // Matching is by plan id first, then by plan person id within that plan. Entries for
            // plans or plan people not found in the schedules are ignored. If the fetch fails, the
            // plans are returned without these fields.
            if (otherPeople != null && otherPeople.size() > 0) {
                for (PlanPerson planPerson : otherPeople) {
                    if (uniquePlans.containsKey(planPerson.getPlanId())) {
                        Plan plan = uniquePlans.get(planPerson.getPlanId());
                        PlanPerson matchedPlanPerson = null;
                        for (PlanPerson candidatePerson : plan.getPlanPeople()) {
                            if (candidatePerson.getId() == planPerson.getId()) {
                                matchedPlanPerson = candidatePerson;
                                break;
                            }
                        }
                        if (matchedPlanPerson != null) {
                            matchedPlanPerson.setPrepareNotification(planPerson.isPrepareNotification());
                            matchedPlanPerson.setPersonPhotoThumbnail(planPerson.getPersonPhotoThumbnail());
                            matchedPlanPerson.setNotes(planPerson.getNotes());
                            matchedPlanPerson.setCategoryId(planPerson.getCategoryId());
                            matchedPlanPerson.setCategoryScheduleTo(planPerson.getCategoryScheduleTo());
                            matchedPlanPerson.setCategorySequence(planPerson.getCategorySequence());
                            matchedPlanPerson.setDeclinedTimeIds(planPerson.getDeclinedTimeIds());
                        }
                    }
                }
            }
            if (uniquePlans.size() > 0) {
                plans.addAll(uniquePlans.values());
            }
            Plan.sortBySortDateAscending(plans);
        }
        return plans;
    }

    /**
     * Pages the current user's schedules for one plan; serviceTypeId and planId fill the template
     * in that order. The result is null when any page has no body.
     */
    private List<Schedule> fetchMySchedulesForPlan(Context context, int serviceTypeId, int planId) {
        BaseModelContainer<Schedule> container = new Schedules();
        String nextLink = String.format(Locale.US,
                PeopleApiConstants.getPlanMySchedulesUrl(), serviceTypeId, planId);
        container.setNextLink(nextLink);
        List<Schedule> schedules = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get my schedules for plan: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseSchedules(responseString);
                if (container != null) {
                    List<Schedule> containerSchedules = container.getDataItemList();
                    if (schedules == null) {
                        schedules = new ArrayList<>();
                    }
                    for (Schedule containerSchedule : containerSchedules) {
                        schedules.add(containerSchedule);
                    }
                }
            } else {
                schedules = null;
                container = null;
            }
        }
        return schedules;
    }

    /**
     * Pages the person's schedules with the same null rules as fetchMySchedulesForPlan.
     */
    private List<Schedule> fetchPersonSchedules(Context context, int personId) {
        BaseModelContainer<Schedule> container = new Schedules();
        String nextLink = String.format(Locale.US,
                PeopleApiConstants.getSchedulesUrl(), personId);
        container.setNextLink(nextLink);
        List<Schedule> schedules = null;
        while (container != null && container.getNextLink() != null) {
            String responseString = null;
            try {
                ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                responseString = apiResponse.responseData;
            } catch (Exception e) {
                Log.e(TAG, "Error executing request to get person schedules: " + e.getMessage(), e);
            }
            if (responseString != null) {
                container = peopleParser.parseSchedules(responseString);
                if (container != null) {
                    List<Schedule> containerSchedules = container.getDataItemList();
                    if (schedules == null) {
                        schedules = new ArrayList<>();
                    }
                    for (Schedule containerSchedule : containerSchedules) {
                        schedules.add(containerSchedule);
                    }
                }
            } else {
                schedules = null;
                container = null;
            }
        }
        return schedules;
    }

    /**
     * Turns the person's tags into properties. The first URL is the person's tags link; when that
     * link is absent the loop does not run and the list stays empty. Each tag becomes a property
     * with item type person, the person's id, the tag group's id as field id and the tag's id as
     * option id. A null person gives an empty list; a page without a body gives null.
     */
    private List<Property> getPersonTagProperties(Context context, Person person) {
        List<Property> tagProperties = new ArrayList<>();
        BaseModelContainer<Tag> container = new Tags();
        if (person != null) {
            String nextLink = person.getLinks().get("tags");
            container.setNextLink(nextLink);
            while (container != null && container.getNextLink() != null) {
                String responseString = null;
                try {
                    ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                    responseString = apiResponse.responseData;
                } catch (Exception e) {
                    Log.e(TAG, "Error executing request to get tags: " + e.getMessage(), e);
                }
                if (responseString != null) {
                    container = sharedParser.parseTags(responseString);
                    if (container != null) {
                        List<Tag> containerTags = container.getDataItemList();
                        for (Tag containerTag : containerTags) {
                            Property property = new Property();
                            property.setItemId(person.getId());
                            property.setItemType("person");
                            property.setFieldId(containerTag.getTagGroup().getId());
                            property.setOptionId(containerTag.getId());
                            tagProperties.add(property);
                        }
                    }
                } else {
                    tagProperties = null;
                    container = null;
                }
            }
        }
        return tagProperties;
    }

    /**
     * Like the other count methods, it reads one response and returns the parsed container's total
     * count; personId and box fill the template. Returns 0 when there is no body.
     */
    private int getMessageCount(Context context, int personId, String box) {
        int countTotal = 0;
        BaseModelContainer<Message> container = new Messages();
        String nextLink = String.format(Locale.US,
                PeopleApiConstants.getMessagesCountUrl(), personId, box);
        container.setNextLink(nextLink);
        String responseString = null;
        try {
            ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
            responseString = apiResponse.responseData;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get message counts: " + e.getMessage(), e);
        }
        if (responseString != null) {
            container = peopleParser.parseMessages(responseString);
            countTotal = container.getTotalCount();
        }
        return countTotal;
    }

    /**
     * Returns null on an exception. A non-success code gives a wrapper holding that code and the
     * raw response body.
     */
    private ApiResponseWrapper createPersonRecord(Context context,
                                                  Person person) {
        ApiResponseWrapper response = null;
        try {
            // POSTs the body from buildPersonRequest to the people v2 URL. The parsed person
            // carries the id that updatePerson copies back onto the caller's person.
            String uri = PeopleApiConstants.getPeopleV2Url();
            String postData = peopleParser.buildPersonRequest(person);
            ApiResponseWithStatus apiResponse = apiClient.post(context, uri, postData,
                    "application/json", "application/json");
            if (ApiUtils.getInstance().isSuccessCode(apiResponse.responseCode)) {
                Person newPerson = peopleParser.parsePerson(apiResponse.responseData);
                response = new ApiResponseWrapper(apiResponse.responseCode, newPerson);
            } else {
                response = new ApiResponseWrapper(apiResponse.responseCode, apiResponse.responseData);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to add person to people: " + e.getMessage(), e);
        }
        return response;
    }

    /**
     * POSTs the person's id and categoryId to the person's apps URL, which is held in folderData.
     * Returns the code, or 0 on an exception.
     */
    private int addPersonToServices(Context context, Person person,
                                    int categoryId) {
        int responseCode = 0;
        try {
            String folderData = String.format(Locale.US, PeopleApiConstants.getPersonAppsUrl(), person.getId());
            String participantData = peopleParser.buildAddPersonRequest(person.getId(), categoryId);
            ApiResponseWithStatus apiResponse = apiClient.post(context, folderData, participantData,
                    "application/json", "application/json");
            responseCode = apiResponse.responseCode;
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to add person to services: " + e.getMessage(), e);
        }
        return responseCode;
    }

    /**
     * Converts every property into a Tag holding only the property's option id, whatever its
     * field, and assigns them all in one POST. A person with no properties still sends an
     * assignment with no tags.
     */
    private int assignPersonTags(Context context, Person person) {
        List<Tag> tags = new ArrayList<>();
        for (Property personProperty : person.getProperties()) {
            Tag tag = new Tag();
            tag.setId(personProperty.getOptionId());
            tags.add(tag);
        }
        TagAssignment tagAssignment = TagAssignment.newTagAssignment(tags);
        return assignTag(context, person.getId(), tagAssignment);
    }

    /**
     * Pages the person's text settings into a list that is never null. Unlike the other pagers, a
     * page without a body keeps the settings already read. A null person gives an empty list.
     */
    private List<TextSetting> getTextSettings(Context context, Person person) {
        List<TextSetting> textSettings = new ArrayList<>();
        BaseModelContainer<TextSetting> container = new TextSettings();
        if (person != null) {
            String nextLink = String.format(Locale.US, PeopleApiConstants.getTextSettingsUrl(), person.getId());
            container.setNextLink(nextLink);
            while (container != null && container.getNextLink() != null) {
                String responseString = null;
                try {
                    ApiResponseWithStatus apiResponse = apiClient.get(context, container.getNextLink());
                    responseString = apiResponse.responseData;
                } catch (Exception e) {
                    Log.e(TAG, "Error executing request to get text settings: " + e.getMessage(), e);
                }
                if (responseString != null) {
                    container = peopleParser.parseTextSettings(responseString);
                    if (container != null && container.getDataItemList().size() > 0) {
                        textSettings.addAll(container.getDataItemList());
                    }
                } else {
                    container = null;
                }
            }
        }
        return textSettings;
    }

    // exponential backoff in milliseconds
    private int getRetryDelay(int retryAttempt) {
        // retryAttempt 1 gives 2^1 × 100 = 200 ms, and 5 gives 3200 ms. createPerson passes only 1
        // through 5, so the int product stays far from overflow.
        double delay = Math.pow(2, retryAttempt);
        return 100 * (int) delay;
    }

}
