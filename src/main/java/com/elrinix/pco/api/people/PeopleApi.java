package com.elrinix.pco.api.people;

import android.content.Context;

import com.elrinix.pco.api.ApiResponseHolder;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.organization.TeamLeader;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.DeliveryPreference;
import com.elrinix.pco.models.people.Feature;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.NextUp;
import com.elrinix.pco.models.people.Notifiable;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonEmailer;
import com.elrinix.pco.models.people.PersonTexter;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.people.SearchPeoplePerson;
import com.elrinix.pco.models.people.StreamUser;
import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.songs.MultiTracks;

import java.util.List;

/**
 * Conventions vary from method to method. Most ids are int, but some person and schedule ids are
 * passed as String. Results come back as plain values, as ApiResponseWrapper or as
 * ApiResponseHolder, depending on the method.
 */
public interface PeopleApi {
    Person getMe(Context context);

    Person getCurrentPerson(Context context);

    List<Person> getPeople(Context context, int organizationId);

    int getCount(Context context, int organizationId);

    People searchPeople(Context context, PeopleFilter peopleFilter, String query, String order);

    List<SearchPeoplePerson> searchPeopleByName(Context context, String query, int page);

    int getNotificationCount(Context context);

    int getEmailCount(Context context, String email, int orgId);

    int getPhoneCount(Context context, int orgId);

    Person getPersonById(Context context, int personId);

    Person getPerson(Context context, int personId);

    int getSignupCount(Context context, int organizationId, int personId);

    List<HouseholdMember> getHouseholdMembers(Context context, int personId);

    List<AvailabilityConflict> getConflicts(Context context, int organizationId, int personId);

    int countPlanConflicts(Context context, AvailabilityConflict conflict, int planId);

    int countPersonEmails(Context context, int personId);

    int countSignupConflicts(Context context, AvailabilityConflict conflict, int signupId);

    /**
     * personId comes before householdMemberId. Both are int, so swapping them still compiles.
     */
    int countHouseholdConflicts(Context context, AvailabilityConflict conflict, int personId, int householdMemberId);

    int countBlockoutConflicts(Context context, AvailabilityConflict conflict, int personId, int blockoutId);

    int countBlockouts(Context context, int planId, int organizationId);

    List<TeamLeader> getTeamLeaders(Context context, int organizationId);

    /**
     * The range bounds are passed as int values.
     */
    int countConflictsInRange(Context context, AvailabilityConflict conflict, int minDate, int maxDate);

    int countConflicts(Context context, AvailabilityConflict conflict, int planId);

    ApiResponseWrapper saveTextSetting(Context context, int personId, TextSetting textSetting);

    int getBlockoutCount(Context context, int planId, int organizationId);

    int countSchedules(Context context, int personId);

    List<Plan> getPlans(Context context, int organizationId, int personId);

    /**
     * Here scheduleId and planId are int, while personId is a String.
     */
    Schedule getSchedule(Context context, int scheduleId, int planId, String personId);

    /**
     * Here personId is int and scheduleId is a String, the reverse of getSchedule.
     */
    Schedule getScheduleByCode(Context context, int personId, String scheduleId);

    /**
     * Unlike the other methods, the Context comes second, after the access code.
     */
    Schedule getScheduleFromAccessCode(String accessCode, Context context);

    List<PlanPersonCategory> getPlanPersonCategories(Context context, int planId);

    List<Plan> getPlansForTime(Context context, int planId, int organizationId, int personId);

    List<Plan> getPersonPlans(Context context, int personId);

    ApiResponseWrapper createPerson(Context context, Person person);

    ApiResponseWrapper updatePhoneNumber(Context context, int personId, PhoneNumber phoneNumber);

    /**
     * The person id follows the Person object here, whereas most methods put the id first.
     */
    ApiResponseWrapper updatePerson(Context context, Person person, int personId);

    ApiResponseWrapper createPhoneNumber(Context context, int personId, PhoneNumber phoneNumber);

    List<AvailableSignup> getAvailableSignups(Context context, int personId);

    List<AvailableSignup> getPersonAvailableSignups(Context context, int personId, int householdMemberId);

    /**
     * The arguments run person id, plan id, then organization id. All are int, so a wrong order
     * still compiles.
     */
    int deleteBlockout(Context context, int personId, int planId, int organizationId);

    MultiTracks getMultiTracks(Context context, int personId);

    int assignTag(Context context, int personId, TagAssignment tagAssignment);

    int removeTag(Context context, int personId, String tagId);

    Message getMessage(Context context, int messageId, String appName);

    int getUnreadCount(Context context, int organizationId);

    int sendPeopleEmail(Context context, int personId, String personEmail);

    PersonEmailer createPersonEmailer(Context context, PeopleFilter peopleFilter);

    PersonTexter createPersonTexter(Context context, PeopleFilter mFilter);

    List<Carrier> getCarriers(Context context);

    List<EmailTemplate> getEmailTemplates(Context context);

    List<Message> getMessageThread(Context context, int personId);

    List<Message> getMessages(Context context, int personId);

    ContactData getContactData2(Context context, int personId);

    /**
     * organizationId comes before planId here, the reverse of countBlockouts and getPlansForTime.
     */
    List<Plan> findConflictPlans(Context context, int organizationId, int planId, AvailabilityConflict conflict);

    List<Plan> getPlansForConflict(Context context, int personId, AvailabilityConflict conflict);

    /**
     * Takes the person id as a String, unlike getPerson and getPersonById.
     */
    String fetchIdentifier(Context context, String personId);

    ApiResponseHolder<StreamUser> getStreamUser(Context context);

    List<AvailabilityConflict> getBlockoutConflicts(Context context, int personId);

    ApiResponseHolder<List<Schedule>> fetchSchedules(Context context);

    ApiResponseHolder<Feature> getFeature(Context context, String featureName);

    ApiResponseHolder<NextUp> getNextUpForPerson(Context context, int peopleId, boolean isPersonWithContacts);

    /**
     * Both arguments are Strings, including the person id.
     */
    ApiResponseHolder<List<DeliveryPreference>> getDeliveryPreferences(Context context, String serviceType, String personId);

    ApiResponseHolder<NextUp> getNextUp(Context context, boolean isPersonWithContacts);

    ApiResponseHolder<DeliveryPreference> saveDeliveryPreference(Context context, DeliveryPreference dp);

    ApiResponseHolder<Person> findPerson(Context context, int personId, String namespace);

    ApiResponseHolder<List<Notifiable>> getNotifiables(Context context, String appName);
}
