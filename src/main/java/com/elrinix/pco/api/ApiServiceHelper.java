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

    void refreshAll(Context context);

    void refreshCurrentUser(Context context);

    void refreshSettings(Context context, boolean avoidSchedulingRefresh, boolean refreshForced);

    void refreshMedias(Context context);

    void updatePlanMedia(Context context, int mediaId, int attached_media_id, boolean delete, boolean select, boolean use_plan_time, boolean force);

    void refreshPlanMediaByDate(Context context, int orgId, int planId, int categoryId, boolean forceRefresh);

    void refreshPlanMedia(Context context, int planId, boolean refreshIfNotNew);

    void refreshPlanArchived(Context context, int songId, boolean refreshIfCached);

    void refreshAttachment(Context context, int attachmentId);

    void refreshSongMedia(Context context, int songId, boolean refreshIfCached);

    void uploadAttachment(Context context, Attachment attachment);

    void refreshPeople(Context context);

    void refreshPersonDetails(Context context, int personID);

    void refreshPersonPlans(Context context, int orgId, int personId);

    void refreshOrganization(Context context);
    void refreshOrganizationMembers(Context context, int orgId, boolean refresh);

    void refreshPlans(Context context);

    void refreshPlanDetails(Context context, int planId);

    void refreshPlanAssignments(Context context, int planId, boolean refreshCachedData,
                                boolean onlyIfDetailsLoaded);

    void refreshPlanLayout(Context context, int orgId, int planId);

    void refreshPlanTags(Context context, int orgId, int planId, boolean onlyIfDetailsLoaded);

    /**
     * There are category and date variants of this refresh. Both take the same arguments, but the
     * fourth one is named categoryId here and sectionId in the date variant.
     */
    void refreshPlanItems(Context context, int orgId, int planId, int categoryId, boolean forceRefresh);
    void refreshPlanItemsByDate(Context context, int orgId, int planId, int sectionId, boolean forceRefresh);
    void updatePlanPeople(Context context, int orgId, int planId, int itemId, ArrayList<PlanPerson> planPeople);

    void refreshPlanItem(Context context, int planItemId);

    void refreshPlanTime(Context context, int planTimeId);

    void refreshPlanTimes(Context context, int planId, boolean onlyIfDetailsLoaded);

    void refreshPlanOrder(Context context, int orgId, int planId, int bulkMode);

    void refreshPlanIds(Context context, int orgId, int bulkMode, ArrayList<Integer> selectedIds);

    void refreshPlanPeople(Context context, int planId);

    void refreshPlanTeams(Context context, int orgId, int selectedTeamId, int bulkMode);

    void updatePlan(Context context, int orgId, int planId, Plan plan);

    void refreshSchedules(Context context, boolean refreshForced);

    void refreshPlanSchedule(Context context, int orgId, int planId);

    void updatePlanSchedule(Context context, int orgId, int planId, boolean needsDeclined, boolean needsMaybe, boolean needsNoReply, boolean needsConfirmed);

    /**
     * The ids and options are purely positional, so callers must keep the declared order. Swapping
     * two booleans still compiles.
     */
    void updatePlanTimes(Context context, int firstId, int secondId, boolean firstOption,
                         boolean secondOption, boolean thirdOption);

    /**
     * This takes the same leading arguments as refreshPlanData, plus two more trailing options.
     */
    void updatePlanFilters(Context context, int firstId, int secondId, boolean firstOption,
                                    boolean secondOption, boolean thirdOption, boolean fourthOption,
                                    boolean fifthOption);

    /**
     * Both date lists are passed as ArrayList in the declared order: unavailable first, then
     * available.
     */
    void updatePersonTimes(Context context, PlanPerson personData,
                           String origStatus, ArrayList<PlanTime> unavailableDates,
                           ArrayList<PlanTime> availableDates);
    void updatePlanPersonStatus(Context context, PlanPerson personData, String status);

    void removePlanPerson(Context context, PlanPerson personData);

    void refreshPlanItemsForPerson(Context context, int orgId, int planId, int personId);
    void refreshPlanSongs(Context context, int orgId, int planId, int refreshArrangements);

    void refreshSongs(Context context);

    void refreshSong(Context context, int songId);

    void refreshSongArrangements(Context context, int songId, boolean refreshCachedData);

    void refreshSongSchedule(Context context, int orgId, int songId, boolean needLoad, boolean createMissingTaskLinks);

    void refreshSearchResults(Context context, String queryText, int planId,
                              boolean refreshCached);

    void refreshPlanAttachments(Context context, int orgId, int planId);

    void refreshPlanSections(Context context, int planId, boolean forceRefresh);

    void refreshPlanNotes(Context context, int organizationId, int planId, int planItemId, boolean refreshCachedData);
    void refreshPlanNotesByDate(Context context, int organizationId, int planId, int planItemId, boolean refreshCachedData);

    void refreshPlanComments(Context context, int orgId, int planId, int planItemId,
                             boolean refreshCachedData);

    /**
     * Takes a whole batch of cache entries in one call.
     */
    void cacheEntries(Context context, ArrayList<CacheEntry> cacheEntriesArray);

    void updatePeopleList(Context context, List<PlanPerson> planPeopleList);
}
