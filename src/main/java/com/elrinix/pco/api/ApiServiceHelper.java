package com.elrinix.pco.api;

import android.content.Context;

import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry points that refresh or update local data from the online API. ApiFactory.getServiceHelper
 * supplies OnlineApiServiceHelper as the implementation.
 */
public interface ApiServiceHelper {

    void refreshPraiseChartsEnabled(Context context);

    void trimCache(Context context);

    void loadOrganization(Context context, boolean refreshServiceTypes, boolean refreshFromServer);

    void deleteAllSavedLogins(Context context);

    void loadServiceType(Context context, int serviceTypeId, int organizationId, boolean fetchAttachments, boolean fetchPersonCategories, boolean fetchPlanNoteCategories, boolean enabled);

    void loadPlanNotes(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    void loadSentMessages(Context context, int personId, boolean enabled);

    void loadServiceTypePlans(Context context, int serviceTypeId, boolean refresh);

    void loadPlanTemplates(Context context, int serviceTypeId);

    void loadLinkedAccounts(Context context, int personId, boolean enabled);

    void cacheAttachment(Context context, Attachment attachment);

    void syncPeople(Context context);

    void loadPersonTeams(Context context, int personId);

    void unregisterFromPlanLive(Context context, int serviceTypeId, int planId);

    void stopLiveUpdates(Context context);
    void loadPlanPersonCategories(Context context, int serviceTypeId, boolean enabled);

    void clearCache(Context context);

    void startLiveUpdates(Context context, int organizationId);

    void loadFilteredPeople(Context context, int organizationId, boolean basicInfo,
                            boolean fromFirstPage);

    void loadPlanSignupSheetCategories(Context context, int serviceTypeId, int planId);

    void loadKeys(Context context, int songId, int arrangementId, boolean refresh);

    void loadPlan(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);
    void loadPlanTimes(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);
    void loadPlanTimesForPlanPeople(Context context, int organizationId, int serviceTypeId, int planId, ArrayList<PlanPerson> planPeople);

    void loadArrangementCustomFields(Context context, int organizationId);

    void loadPersonCustomFields(Context context, int organizationId);

    void loadReceivedMessages(Context context, int personId, boolean enabled);

    void loadPlanStatusForPerson(Context context, int serviceTypeId, int planId, int personId);

    void updatePlanItemOrder(Context context, int serviceTypeId, int planId, ArrayList<Integer> planItemIdList);

    void loadMediaCustomFields(Context context, int organizationId);

    void loadKey(Context context, int songId, int arrangementId, int keyId);

    void updatePlan(Context context, int serviceTypeId, int planId, Plan plan);

    void loadCarriers(Context context, boolean enabled);

    void registerForPlanLive(Context context, int serviceTypeId, int planId);

    void startPersonSync(Context context, int personId, int organizationId, boolean includeMessages, boolean includeEmails, boolean includeSchedules, boolean syncNow);

    /**
     * The ids and options are purely positional, so callers must keep the declared order. Swapping
     * two booleans still compiles.
     */
    void loadArrangementAndScheduledInstances(Context context, int songId, int arrangementId, boolean includeKeys,
                                              boolean includeSchedules, boolean refresh);

    /**
     * This takes the same leading arguments as refreshPlanData, plus two more trailing options.
     */
    void loadSongAndScheduledInstances(Context context, int songId, int organizationId, boolean includeArrangements,
                                    boolean includeKeys, boolean includeSchedules, boolean includeCustomFieldValues,
                                    boolean refresh);

    void saveSignupTimes(Context context, PlanPerson planPerson,
                         String note, ArrayList<PlanTime> acceptedTimes,
                         ArrayList<PlanTime> declinedTimes);
    void updatePlanPersonStatus(Context context, PlanPerson planPerson, String note);

    void confirmPlanPerson(Context context, PlanPerson planPerson);

    void markHouseholdMemberSignupAsViewed(Context context, int personId, int householdMemberId, int signupId);
    void loadTeamLeaders(Context context, int organizationId, int serviceTypeId, int teamId);

    void updateLastLogin(Context context);

    void loadSongCustomFields(Context context, int organizationId);

    void loadPlanItemNoteCategories(Context context, int serviceTypeId, boolean enabled);

    void loadMedia(Context context, int mediaId, int organizationId, boolean includePlans, boolean refresh);

    void loadMedias(Context context, String mediaFilter, int organizationId,
                    boolean refresh);

    void markSignupAsViewed(Context context, int personId, int signupId);

    void syncAvailabilityConflicts(Context context, int personId, boolean enabled);

    void loadPlanItems(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);
    void loadPlanTeamInfo(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    void loadPlanWithItemsAndAttachments(Context context, int planId, int serviceTypeId, int organizationId,
                                         boolean refresh);

    /**
     * Takes a whole batch of cache entries in one call.
     */
    void removeFromCache(Context context, ArrayList<CacheEntry> cacheEntries);

    void confirmPlanPeople(Context context, List<PlanPerson> planPeopleList);

    /**
     * Marks the person's available signup as viewed.
     */
    void fetchSignupSheets(Context context, int personId, int signupId);

    /**
     * Marks a household member's available signup as viewed.
     */
    void fetchHouseholdMemberSignupSheets(Context context, int personId, int householdMemberId, int signupId);

    /**
     * Loads the leaders of one team (category) of the service type.
     */
    void syncCategoryPositions(Context context, int organizationId, int serviceTypeId, int categoryId);

    /**
     * Loads the plan's team info (teams, positions, people, needed positions) and attendances.
     */
    void syncPlanPeople(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    /**
     * Loads the plan's signup teams.
     */
    void syncPlanTeams(Context context, int planId, int serviceTypeId, int organizationId, boolean force);

    /**
     * Same load as syncPlanPeople: the team info carries the needed positions.
     */
    void syncPlanNeededPositions(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    /**
     * Loads the teams of the service type.
     */
    void refreshPlanTeams(Context context, int serviceTypeId, boolean enabled);

    /**
     * Loads the plan with its items and attachments, which the audio player plays.
     */
    void loadAudioPlayList(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    void fetchPlan(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    void fetchServiceType(Context context, int serviceTypeId, int organizationId, boolean fetchAttachments, boolean fetchPersonCategories, boolean fetchPlanNoteCategories, boolean enabled);

    /**
     * Loads the service type with its plans.
     */
    void fetchServiceType(Context context, int serviceTypeId, boolean refresh);

    /**
     * Loads the item note categories of the service type.
     */
    void loadPlanItemNoteCategories(Context context, int serviceTypeId);

    void fetchPlanAttachments(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    void fetchPlanNotes(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    void fetchPlanItems(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    void fetchPlanTimes(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    /**
     * Loads the plan's team info and attendances.
     */
    void fetchPlanMetadata(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    /**
     * Loads the person's teams and team leaders.
     */
    void fetchPerson(Context context, int personId);

    /**
     * Loads the plan's signup teams.
     */
    void fetchPlanPeople(Context context, int serviceTypeId, int planId);

    /**
     * Loads the person's schedules for the plan and stores their status.
     */
    void fetchPlanPersonDetails(Context context, int serviceTypeId, int planId, int personId);

    /**
     * Loads the plans of the service type.
     */
    void refreshPlans(Context context, int serviceTypeId, boolean refresh);

    void refreshPlan(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh);

    /**
     * Loads the service type with its plans.
     */
    void refreshServiceType(Context context, int serviceTypeId, boolean refresh);

    /**
     * Same as loadSongAndScheduledInstances: loads the song and its schedules.
     */
    void refreshSong(Context context, int songId, int organizationId, boolean includeArrangements, boolean includeKeys, boolean includeSchedules, boolean includeCustomFieldValues, boolean refresh);
}
