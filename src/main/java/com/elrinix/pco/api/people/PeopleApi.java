/*
 * Declares the people-side API operations: the current user and other people, search, messages,
 * blockouts and their schedule conflicts, household members, signups, schedules, contact records,
 * tags and notification preferences. Every method except getScheduleFromAccessCode takes an
 * Android Context first. Results come back as models, lists, strings or ints, or wrapped in
 * ApiResponseWrapper or ApiResponseHolder. Person, household member, plan and service type ids are
 * int, while message and schedule ids are String, so swapping two int ids still compiles.
 */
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

public interface PeopleApi {
    Person getMe(Context context);

    Person getCurrentPerson(Context context);

    List<Person> getAssignedTeamLeaders(Context context, int personId);

    int markAllMessagesRead(Context context, int personId);

    /**
     * Unlike searchPeopleByName, which takes a name and page size and returns a List, this takes a
     * PeopleFilter plus nextLink and sortOn strings and returns one People object.
     */
    People searchPeople(Context context, PeopleFilter peopleFilter, String nextLink, String sortOn);

    List<SearchPeoplePerson> searchPeopleByName(Context context, String searchName, int perPage);

    int updateLastLogin(Context context);

    int updateProfilePhoto(Context context, String imageData, int personId);

    int getReceivedMessageCount(Context context, int personId);

    Person getPersonById(Context context, int personId);

    Person getPerson(Context context, int personId);

    int markAvailableSignupViewed(Context context, int personId, int availableSignupId);

    List<HouseholdMember> getHouseholdMembers(Context context, int personId);

    List<AvailabilityConflict> getConflicts(Context context, int personId, int householdMemberId);

    /**
     * Blockout writes take the conflict before the person id. The household variants add the
     * household member id after the person id, as in updateHouseholdBlockout(context, conflict,
     * personId, householdMemberId).
     */
    int updateBlockout(Context context, AvailabilityConflict conflict, int personId);

    int countTeamPositionAssignments(Context context, int personId);

    int deleteBlockout(Context context, AvailabilityConflict conflict, int personId);

    int updateHouseholdBlockout(Context context, AvailabilityConflict conflict, int personId, int householdMemberId);

    int createHouseholdBlockout(Context context, AvailabilityConflict conflict, int personId, int householdMemberId);

    int updateCurrentFolder(Context context, int personId, int organizationId);

    List<TeamLeader> getTeamLeaders(Context context, int personId);

    int deleteHouseholdBlockout(Context context, AvailabilityConflict conflict, int personId, int householdMemberId);

    int createBlockout(Context context, AvailabilityConflict conflict, int personId);

    /**
     * Returns an ApiResponseWrapper instead of an int, as the person and phone number create and
     * update calls below also do.
     */
    ApiResponseWrapper saveTextSetting(Context context, int personId, TextSetting textSetting);

    int requestHouseholdMemberSchedulePermission(Context context, int personId, int householdMemberId);

    int countTeams(Context context, int personId);

    List<Plan> getPlans(Context context, int personId, int householdMemberId);

    /**
     * Here personId and householdMemberId are int, while scheduleId is a String.
     */
    Schedule getSchedule(Context context, int personId, int householdMemberId, String scheduleId);

    /**
     * Here personId is int and scheduleId is a String.
     */
    Schedule getUnscopedSchedule(Context context, int personId, String scheduleId);

    /**
     * Context comes second here, after the access code, the sole place in this interface where it
     * is not first; no person id is taken.
     */
    Schedule getScheduleFromAccessCode(String accessCode, Context context);

    List<PlanPersonCategory> getPlanPersonCategories(Context context, int personId);

    /**
     * Three int ids in a row: service type, then plan, then person; a wrong order still compiles.
     */
    List<Plan> getPlansForTime(Context context, int serviceTypeId, int planId, int personId);

    List<Plan> getPersonPlans(Context context, int personId);

    ApiResponseWrapper createPerson(Context context, Person person);

    ApiResponseWrapper createPhoneNumber(Context context, int personId, PhoneNumber phoneNumber);

    /**
     * The Person object comes before its id here, while updatePhoneNumber puts the person id
     * before the PhoneNumber.
     */
    ApiResponseWrapper updatePerson(Context context, Person person, int personId);

    ApiResponseWrapper updatePhoneNumber(Context context, int personId, PhoneNumber phoneNumber);

    List<AvailableSignup> getAvailableSignups(Context context, int personId);

    List<AvailableSignup> getPersonAvailableSignups(Context context, int personId, int householdMemberId);

    /**
     * The arguments run person id, household member id, then available signup id. All are int,
     * so a wrong order still compiles.
     */
    int markHouseholdAvailableSignupViewed(Context context, int personId, int householdMemberId, int availableSignupId);

    MultiTracks getMultiTracks(Context context, int personId);

    int assignTag(Context context, int personId, TagAssignment tagAssignment);

    int markMessageRead(Context context, int personId, String messageId);

    Message getMessage(Context context, int personId, String messageId);

    int getSentMessageCount(Context context, int personId);

    int markMessageUnread(Context context, int personId, String messageId);

    PersonEmailer createPersonEmailer(Context context, PeopleFilter peopleFilter);

    PersonTexter createPersonTexter(Context context, PeopleFilter peopleFilter);

    List<Carrier> getCarriers(Context context);

    List<EmailTemplate> getEmailTemplates(Context context);

    List<Message> getSentMessages(Context context, int personId);

    List<Message> getMessages(Context context, int personId);

    ContactData getContactData(Context context, int personId);

    /**
     * Both return plans for a blockout conflict; this one also takes a household member id, while
     * getPlansForConflict takes only the person id.
     */
    List<Plan> findConflictPlans(Context context, int personId, int householdMemberId, AvailabilityConflict conflict);

    List<Plan> getPlansForConflict(Context context, int personId, AvailabilityConflict conflict);

    String getMessageHtml(Context context, String messageId);

    /**
     * getStreamUser and every method after getBlockoutConflicts wrap their result in an
     * ApiResponseHolder typed by the payload; of those, only updatePreferredApp takes a person id.
     */
    ApiResponseHolder<StreamUser> getStreamUser(Context context);

    List<AvailabilityConflict> getBlockoutConflicts(Context context, int personId);

    ApiResponseHolder<List<Schedule>> fetchSchedules(Context context);

    ApiResponseHolder<Feature> getFeature(Context context, String featureName);

    ApiResponseHolder<NextUp> getServiceTypeNextUp(Context context, int serviceTypeId, boolean showAllTeams);

    /**
     * Both keys are Strings, app id first, then notifiable key; swapping them still compiles.
     */
    ApiResponseHolder<List<DeliveryPreference>> getDeliveryPreferences(Context context, String appId, String notifiableKey);

    ApiResponseHolder<NextUp> getNextUp(Context context, boolean showAllTeams);

    ApiResponseHolder<DeliveryPreference> saveDeliveryPreference(Context context, DeliveryPreference deliveryPreference);

    ApiResponseHolder<Person> updatePreferredApp(Context context, int personId, String appName);

    ApiResponseHolder<List<Notifiable>> getNotifiables(Context context, String appName);
}
