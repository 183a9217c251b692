/*
 * Routes each ApiServiceHelper call to one of six repositories obtained from RepositoryFactory.
 * Each call reorders its arguments to the repository method's order and replaces the caller's
 * Context with its application context. Every method returns void and does nothing beyond the
 * hand-off, except stopLiveUpdates, which stops a service directly. Many entry points share one
 * repository call; for example, fetchPlan, refreshPlan and loadPlan all reach
 * plansRepository.loadPlan.
 */
package com.elrinix.pco.api;

import android.content.Context;
import android.content.Intent;

import com.elrinix.pco.api.organization.CacheEntry;
import com.elrinix.pco.datasynchronization.WebSocketSecureLiveUpdatesSynchronizationService;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.repositories.AudioAttachmentCacheRepository;
import com.elrinix.pco.repositories.MediaRepository;
import com.elrinix.pco.repositories.OrganizationRepository;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.PlansRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.repositories.SongsRepository;

import java.util.ArrayList;
import java.util.List;

public class OnlineApiServiceHelper implements ApiServiceHelper {

    private AudioAttachmentCacheRepository audioAttachmentCacheRepository;
    private PlansRepository plansRepository;
    private OrganizationRepository organizationRepository;
    private PeopleRepository peopleRepository;
    private MediaRepository mediaRepository;
    private SongsRepository songsRepository;

    /**
     * Every repository is read once from RepositoryFactory's shared instance here and kept for the
     * helper's lifetime.
     */
    public OnlineApiServiceHelper() {
        audioAttachmentCacheRepository = RepositoryFactory.getInstance().getAudioAttachmentCacheRepository();
        plansRepository = RepositoryFactory.getInstance().getPlansRepository();
        organizationRepository = RepositoryFactory.getInstance().getOrganizationRepository();
        peopleRepository = RepositoryFactory.getInstance().getPeopleRepository();
        mediaRepository = RepositoryFactory.getInstance().getMediaRepository();
        songsRepository = RepositoryFactory.getInstance().getSongsRepository();
    }

    /**
     * Repositories receive the application context, which lives as long as the process, rather
     * than a shorter-lived Context such as an Activity that the caller may pass.
     */
    private Context getAppContext(Context context) {
        return context.getApplicationContext();
    }

    @Override
    public void loadPlan(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        // refresh moves from last to first; planId, serviceTypeId and organizationId keep their
        // order.
        plansRepository.loadPlan(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void confirmPlanPerson(Context context, PlanPerson planPerson) {
        plansRepository.confirmPlanPerson(planPerson, getAppContext(context));
    }

    @Override
    public void loadArrangementAndScheduledInstances(Context context, int songId, int arrangementId, boolean includeKeys, boolean includeSchedules, boolean refresh) {
        // Two loads, in this order: the arrangement, then its scheduled instances.
        songsRepository.loadArrangement(refresh, songId, arrangementId, includeKeys, includeSchedules, getAppContext(context));
        // Each of the two calls converts the context on its own.
        songsRepository.loadArrangementSchedules(songId, arrangementId, getAppContext(context));
    }

    @Override
    public void removeFromCache(Context context, ArrayList<CacheEntry> cacheEntries) {
        audioAttachmentCacheRepository.removeFromCache(cacheEntries, getAppContext(context));
    }

    @Override
    public void stopLiveUpdates(Context context) {
        // Uses the caller's Context as given and goes straight to the Android service rather than
        // through a repository. Starting is done instead through
        // organizationRepository.startLiveUpdates.
        context.stopService(new Intent(context, WebSocketSecureLiveUpdatesSynchronizationService.class));
    }

    @Override
    public void syncPeople(Context context) {
        // Hands this helper's peopleRepository to the organization repository, so both work
        // against the same instance.
        organizationRepository.syncPeople(peopleRepository, getAppContext(context));
    }

    @Override
    public void loadPlanItems(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        // Same refresh-first reordering as loadPlan.
        plansRepository.loadPlanItems(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void syncAvailabilityConflicts(Context context, int personId,  boolean enabled) {
        // enabled moves ahead of personId, as in the sent and received message loaders.
        peopleRepository.syncPersonAvailabilityConflicts(enabled, personId, getAppContext(context));
    }

    @Override
    public void loadSentMessages(Context context, int personId, boolean enabled) {
        peopleRepository.loadSentMessages(enabled, personId, getAppContext(context));
    }

    @Override
    public void cacheAttachment(Context context, Attachment attachment) {
        audioAttachmentCacheRepository.cacheAttachment(attachment, getAppContext(context));
    }

    @Override
    public void loadPlanTemplates(Context context, int serviceTypeId) {
        organizationRepository.loadPlanTemplates(serviceTypeId, getAppContext(context));
    }

    @Override
    public void startPersonSync(Context context, int personId, int organizationId, boolean includeMessages, boolean includeEmails, boolean includeSchedules, boolean syncNow) {
        // syncNow moves to the front; the three include flags keep their order.
        peopleRepository.startPersonSync(syncNow, personId, organizationId, includeMessages, includeEmails, includeSchedules, getAppContext(context));
    }

    @Override
    public void loadCarriers(Context context, boolean enabled) {
        // The enabled flag is the only value passed besides the context.
        peopleRepository.loadCarriers(enabled, getAppContext(context));
    }

    @Override
    public void loadPlanTimes(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        plansRepository.loadPlanTimes(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void loadPlanItemNoteCategories(Context context, int serviceTypeId, boolean enabled) {
        // enabled moves ahead of serviceTypeId.
        organizationRepository.loadPlanItemNoteCategories(enabled, serviceTypeId, getAppContext(context));
    }

    @Override
    public void loadMediaCustomFields(Context context, int organizationId) {
        organizationRepository.loadMediaCustomFields(organizationId, getAppContext(context));
    }

    @Override
    public void loadLinkedAccounts(Context context, int personId, boolean enabled) {
        // Here personId stays ahead of enabled, unlike the people-repository calls that take the
        // flag first. Because the types differ, passing them in the wrong order would not compile.
        organizationRepository.loadLinkedAccounts(personId, enabled, getAppContext(context));
    }

    @Override
    public void loadServiceTypePlans(Context context, int serviceTypeId, boolean refresh) {
        // refresh moves ahead of serviceTypeId.
        plansRepository.loadServiceTypePlans(refresh, serviceTypeId, getAppContext(context));
    }

    @Override
    public void loadSongCustomFields(Context context, int organizationId) {
        organizationRepository.loadSongCustomFields(organizationId, getAppContext(context));
    }

    @Override
    public void loadSongAndScheduledInstances(Context context, int songId, int organizationId, boolean includeArrangements, boolean includeKeys, boolean includeSchedules, boolean includeCustomFieldValues, boolean refresh) {
        songsRepository.loadSong(refresh, songId, includeArrangements, includeKeys, includeSchedules, includeCustomFieldValues, organizationId, getAppContext(context));
        // Runs after loadSong and receives only songId.
        songsRepository.loadSongSchedules(songId, getAppContext(context));
    }

    @Override
    public void loadOrganization(Context context, boolean refreshServiceTypes, boolean refreshFromServer) {
        // The two flags swap places: refreshFromServer goes first and refreshServiceTypes second.
        // Both are booleans, so a swap here would still compile.
        organizationRepository.loadOrganization(refreshFromServer, refreshServiceTypes, getAppContext(context));
    }

    @Override
    public void loadPlanTimesForPlanPeople(Context context, int organizationId, int serviceTypeId, int planId, ArrayList<PlanPerson> planPeople) {
        // organizationId leads here, while most plan calls take planId first.
        plansRepository.loadPlanTimesForPlanPeople(organizationId, serviceTypeId, planId, planPeople, getAppContext(context));
    }

    @Override
    public void confirmPlanPeople(Context context, List<PlanPerson> planPeopleList) {
        // Passes the caller's Context unchanged instead of its application context.
        plansRepository.confirmPlanPeople(planPeopleList, context);
    }

    @Override
    public void loadReceivedMessages(Context context, int personId, boolean enabled) {
        peopleRepository.loadReceivedMessages(enabled, personId, getAppContext(context));
    }

    @Override
    public void loadFilteredPeople(Context context, int organizationId, boolean basicInfo, boolean fromFirstPage) {
        // basicInfo leads and organizationId moves to the middle.
        peopleRepository.loadFilteredPeoplePage(basicInfo, organizationId, fromFirstPage, getAppContext(context));
    }

    @Override
    public void loadPlanSignupSheetCategories(Context context, int serviceTypeId, int planId) {
        plansRepository.loadPlanSignupSheetCategories(serviceTypeId, planId, getAppContext(context));
    }

    @Override
    public void updateLastLogin(Context context) {
        peopleRepository.updateLastLogin(getAppContext(context));
    }

    @Override
    public void loadPlanWithItemsAndAttachments(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        plansRepository.loadPlanWithItemsAndAttachments(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void deleteAllSavedLogins(Context context) {
        organizationRepository.deleteAllSavedLogins(getAppContext(context));
    }

    @Override
    public void loadPlanTeamInfo(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        plansRepository.loadPlanTeamInfo(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void clearCache(Context context) {
        audioAttachmentCacheRepository.clearCache(getAppContext(context));
    }

    @Override
    public void updatePlan(Context context, int serviceTypeId, int planId, Plan plan) {
        // updatePlan saves through savePlan, with serviceTypeId, planId and plan in the order
        // received.
        plansRepository.savePlan(serviceTypeId, planId, plan, getAppContext(context));
    }

    @Override
    public void markHouseholdMemberSignupAsViewed(Context context, int personId, int householdMemberId, int signupId) {
        peopleRepository.markHouseholdMemberSignupAsViewed(personId, householdMemberId, signupId, getAppContext(context));
    }

    @Override
    public void unregisterFromPlanLive(Context context, int serviceTypeId, int planId) {
        // planId and serviceTypeId trade places relative to this method's parameters. Both are
        // ints, so a swap would compile and send the ids to the wrong slots.
        plansRepository.unregisterFromPlanLive(planId, serviceTypeId, getAppContext(context));
    }

    @Override
    public void updatePlanItemOrder(Context context, int serviceTypeId, int planId, ArrayList<Integer> planItemIdList) {
        // Same planId-first swap as unregisterFromPlanLive, with the id list after the two ids.
        plansRepository.updatePlanItemOrder(planId, serviceTypeId, planItemIdList, getAppContext(context));
    }

    @Override
    public void loadKey(Context context, int songId, int arrangementId, int keyId) {
        // The three ids keep the caller's order.
        songsRepository.loadKey(songId, arrangementId, keyId, getAppContext(context));
    }

    @Override
    public void loadPersonTeams(Context context, int personId) {
        peopleRepository.loadPersonTeams(personId, getAppContext(context));
    }

    @Override
    public void loadPlanStatusForPerson(Context context, int serviceTypeId, int planId, int personId) {
        plansRepository.loadPlanStatusForPerson(serviceTypeId, planId, personId, getAppContext(context));
    }

    @Override
    public void registerForPlanLive(Context context, int serviceTypeId, int planId) {
        // Same planId-first swap as unregisterFromPlanLive.
        plansRepository.registerForPlanLive(planId, serviceTypeId, getAppContext(context));
    }

    @Override
    public void loadKeys(Context context, int songId, int arrangementId, boolean refresh) {
        // loadKeys keeps refresh after the ids, unlike the load calls that take it first.
        songsRepository.loadKeys(songId, arrangementId, refresh, getAppContext(context));
    }

    @Override
    public void refreshPraiseChartsEnabled(Context context) {
        // Like confirmPlanPeople, passes the caller's Context unchanged.
        peopleRepository.refreshPraiseChartsEnabled(context);
    }

    @Override
    public void markSignupAsViewed(Context context, int personId, int signupId) {
        peopleRepository.markSignupAsViewed(personId, signupId, getAppContext(context));
    }

    @Override
    public void startLiveUpdates(Context context, int organizationId) {
        organizationRepository.startLiveUpdates(organizationId, getAppContext(context));
    }

    @Override
    public void trimCache(Context context) {
        audioAttachmentCacheRepository.trimCache(getAppContext(context));
    }

    @Override
    public void loadMedia(Context context, int mediaId, int organizationId, boolean includePlans, boolean refresh) {
        // refresh moves to the front, and includePlans stays after organizationId.
        mediaRepository.loadMedia(refresh, mediaId, organizationId, includePlans, getAppContext(context));
    }

    @Override
    public void loadPlanPersonCategories(Context context, int serviceTypeId, boolean enabled) {
        // enabled moves ahead of serviceTypeId.
        organizationRepository.loadPlanPersonCategories(enabled, serviceTypeId, getAppContext(context));
    }

    @Override
    public void loadTeamLeaders(Context context, int organizationId, int serviceTypeId, int teamId) {
        // peopleRepository is handed over along with the ids, as in syncPeople.
        organizationRepository.loadTeamLeaders(organizationId, serviceTypeId, teamId, peopleRepository, getAppContext(context));
    }

    @Override
    public void updatePlanPersonStatus(Context context, PlanPerson planPerson, String note) {
        plansRepository.updatePlanPersonStatus(planPerson, note, getAppContext(context));
    }

    @Override
    public void loadArrangementCustomFields(Context context, int organizationId) {
        organizationRepository.loadArrangementCustomFields(organizationId, getAppContext(context));
    }

    @Override
    public void loadPersonCustomFields(Context context, int organizationId) {
        organizationRepository.loadPersonCustomFields(organizationId, getAppContext(context));
    }

    @Override
    public void loadMedias(Context context, String mediaFilter, int organizationId, boolean refresh) {
        // refresh moves ahead of the filter string.
        mediaRepository.loadMedias(refresh, mediaFilter, organizationId, getAppContext(context));
    }

    @Override
    public void saveSignupTimes(Context context, PlanPerson planPerson, String note, ArrayList<PlanTime> acceptedTimes, ArrayList<PlanTime> declinedTimes) {
        // note moves from before the two time lists to after them.
        plansRepository.saveSignupTimes(planPerson, acceptedTimes, declinedTimes, note, getAppContext(context));
    }

    @Override
    public void loadPlanNotes(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        plansRepository.loadPlanNotes(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void loadServiceType(Context context, int serviceTypeId, int organizationId, boolean fetchAttachments, boolean fetchPersonCategories, boolean fetchPlanNoteCategories, boolean enabled) {
        // enabled leads, and organizationId moves after the three fetch flags.
        organizationRepository.loadServiceType(enabled, serviceTypeId, fetchAttachments, fetchPersonCategories, fetchPlanNoteCategories, organizationId, getAppContext(context));
    }

    @Override
    public void fetchSignupSheets(Context context, int personId, int signupId) {
        // Performs the same repository call as markSignupAsViewed.
        peopleRepository.markSignupAsViewed(personId, signupId, getAppContext(context));
    }

    @Override
    public void fetchHouseholdMemberSignupSheets(Context context, int personId, int householdMemberId, int signupId) {
        // Performs the same repository call as markHouseholdMemberSignupAsViewed.
        peopleRepository.markHouseholdMemberSignupAsViewed(personId, householdMemberId, signupId, getAppContext(context));
    }

    @Override
    public void syncCategoryPositions(Context context, int organizationId, int serviceTypeId, int categoryId) {
        // Performs the same call as loadTeamLeaders, with categoryId in the teamId position.
        organizationRepository.loadTeamLeaders(organizationId, serviceTypeId, categoryId, peopleRepository, getAppContext(context));
    }

    @Override
    public void syncPlanPeople(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        // Same call as loadPlanTeamInfo; syncPlanNeededPositions and fetchPlanMetadata make it
        // too.
        plansRepository.loadPlanTeamInfo(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void syncPlanTeams(Context context, int planId, int serviceTypeId, int organizationId, boolean force) {
        // Same call as loadPlanSignupSheetCategories, with serviceTypeId before planId;
        // fetchPlanPeople makes it as well.
        plansRepository.loadPlanSignupSheetCategories(serviceTypeId, planId, getAppContext(context));
    }

    @Override
    public void syncPlanNeededPositions(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        plansRepository.loadPlanTeamInfo(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void refreshPlanTeams(Context context, int serviceTypeId, boolean enabled) {
        // Same call as loadPlanPersonCategories.
        organizationRepository.loadPlanPersonCategories(enabled, serviceTypeId, getAppContext(context));
    }

    @Override
    public void loadAudioPlayList(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        // Same call as loadPlanWithItemsAndAttachments; fetchPlanAttachments makes it too.
        plansRepository.loadPlanWithItemsAndAttachments(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void fetchPlan(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        // Same call as loadPlan; refreshPlan makes it too.
        plansRepository.loadPlan(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void fetchServiceType(Context context, int serviceTypeId, int organizationId, boolean fetchAttachments, boolean fetchPersonCategories, boolean fetchPlanNoteCategories, boolean enabled) {
        // Same argument order as loadServiceType's call.
        organizationRepository.loadServiceType(enabled, serviceTypeId, fetchAttachments, fetchPersonCategories, fetchPlanNoteCategories, organizationId, getAppContext(context));
    }

    @Override
    public void fetchServiceType(Context context, int serviceTypeId, boolean refresh) {
        // This overload differs from the other fetchServiceType only by its parameter list. It
        // loads the service type's plans, the same call as loadServiceTypePlans, refreshPlans and
        // refreshServiceType.
        plansRepository.loadServiceTypePlans(refresh, serviceTypeId, getAppContext(context));
    }

    @Override
    public void loadPlanItemNoteCategories(Context context, int serviceTypeId) {
        // This overload always passes true for enabled, while the overload with the boolean passes
        // the caller's flag.
        organizationRepository.loadPlanItemNoteCategories(true, serviceTypeId, getAppContext(context));
    }

    @Override
    public void fetchPlanAttachments(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        plansRepository.loadPlanWithItemsAndAttachments(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void fetchPlanNotes(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        // Same call as loadPlanNotes.
        plansRepository.loadPlanNotes(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void fetchPlanItems(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        // Same call as loadPlanItems.
        plansRepository.loadPlanItems(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void fetchPlanTimes(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        // Same call as loadPlanTimes.
        plansRepository.loadPlanTimes(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void fetchPlanMetadata(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        plansRepository.loadPlanTeamInfo(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void fetchPerson(Context context, int personId) {
        // Same call as loadPersonTeams.
        peopleRepository.loadPersonTeams(personId, getAppContext(context));
    }

    @Override
    public void fetchPlanPeople(Context context, int serviceTypeId, int planId) {
        plansRepository.loadPlanSignupSheetCategories(serviceTypeId, planId, getAppContext(context));
    }

    @Override
    public void fetchPlanPersonDetails(Context context, int serviceTypeId, int planId, int personId) {
        // Same call as loadPlanStatusForPerson.
        plansRepository.loadPlanStatusForPerson(serviceTypeId, planId, personId, getAppContext(context));
    }

    @Override
    public void refreshPlans(Context context, int serviceTypeId, boolean refresh) {
        plansRepository.loadServiceTypePlans(refresh, serviceTypeId, getAppContext(context));
    }

    @Override
    public void refreshPlan(Context context, int planId, int serviceTypeId, int organizationId, boolean refresh) {
        plansRepository.loadPlan(refresh, planId, serviceTypeId, organizationId, getAppContext(context));
    }

    @Override
    public void refreshServiceType(Context context, int serviceTypeId, boolean refresh) {
        plansRepository.loadServiceTypePlans(refresh, serviceTypeId, getAppContext(context));
    }

    @Override
    public void refreshSong(Context context, int songId, int organizationId, boolean includeArrangements, boolean includeKeys, boolean includeSchedules, boolean includeCustomFieldValues, boolean refresh) {
        // Goes through this class's own method rather than a repository, so it runs loadSong then
        // loadSongSchedules. Any change to loadSongAndScheduledInstances carries over here.
        loadSongAndScheduledInstances(context, songId, organizationId, includeArrangements, includeKeys, includeSchedules, includeCustomFieldValues, refresh);
    }
}
