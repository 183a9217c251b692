/*
 * Declares the people operations: email and text senders, folder and count lookups, people lists
 * and filters, notification and delivery settings, person sync, profile updates and feature
 * checks. Every method returns void, so results reach callers only through the MutableLiveData
 * arguments they pass in or through stored data. OrganizationRepositoryProcessor.syncPeople uses
 * it by calling loadCarriers and then startPersonSync for the signed-in person. RepositoryFactory
 * supplies a PeopleRepositoryProcessor as the implementation, created lazily and reused.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.api.ApiResponseHolder;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.models.people.DeliveryPreference;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.people.Notifiable;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonEmailer;
import com.elrinix.pco.models.people.PersonTexter;
import com.elrinix.pco.models.people.TextSetting;

import java.util.ArrayList;
import java.util.List;

public interface PeopleRepository {
    void requestSchedulePermission(int id,
                            HouseholdMember householdMember,
                            android.content.Context context);

    /**
     * Recipients are given as an ArrayList of person ids. inputEnabled (Boolean) and inputStatus
     * (Integer) are both outputs for the caller to observe.
     */
    void sendPeopleEmail(ArrayList<Integer> peopleIds,
                         String subject,
                         String body,
                         MutableLiveData<Boolean> inputEnabled,
                         MutableLiveData<Integer> inputStatus,
                         android.content.Context context);

    /**
     * Pairs with loadCurrentFolderId: both take a personId and write into a
     * currentFolderIdLiveData, here alongside a Boolean LiveData.
     */
    void updateCurrentFolderId(int personId,
                           final int folderId,
                           MutableLiveData<Boolean> liveData,
                           MutableLiveData<Integer> currentFolderIdLiveData,
                           android.content.Context context);

    void updateLastLogin(android.content.Context context);

    void refreshCurrentPerson(android.content.Context context);

    void loadPersonTeams(int personId, android.content.Context context);

    /**
     * fetchTeamCount, the two message counts and fetchTeamPositionCount all share one shape: a
     * person id in and an Integer LiveData out.
     */
    void fetchTeamCount(int personId, MutableLiveData<Integer> liveData, android.content.Context context);

    void fetchReceivedMessageCount(int personId, MutableLiveData<Integer> liveData, android.content.Context context);

    void fetchSentMessageCount(int personId, MutableLiveData<Integer> liveData, android.content.Context context);

    /**
     * Same shape as markSignupAsViewed plus a householdMemberId. Here that id is an int, while
     * setHouseholdMemberIncludedInFilter takes it as a String.
     */
    void markHouseholdMemberSignupAsViewed(final int personId, final int householdMemberId,
                               final int signupId, android.content.Context context);

    void loadCurrentPerson(MutableLiveData<Boolean> loading, MutableLiveData<Person> person, android.content.Context context);

    void loadFilteredPeople(int organizationId,
                            PeopleFilter peopleFilter,
                            android.content.Context context);

    void loadNotificationSettings(final MutableLiveData<Boolean> loadingStatus,
                                  final MutableLiveData<List<Notifiable>> notificationsLiveData,
                                  final MutableLiveData<List<DeliveryPreference>> deliveryPreferencesLiveData,
                                  android.content.Context context);

    /**
     * Takes an organization id and fills two outputs, a Boolean loading flag and the list of
     * Person objects.
     */
    void loadPeople(int organizationId, MutableLiveData<Boolean> loadingStatus, MutableLiveData<List<Person>> peopleLiveData, android.content.Context context);

    /**
     * sameOrg is chosen per call. This method and loadPersonTexters take the same filter,
     * loading flag and same-organization flag.
     */
    void loadPersonEmailers(final PeopleFilter peopleFilter,
                            final MutableLiveData<Boolean> loadingStatus,
                            final MutableLiveData<PersonEmailer> emailerLiveData,
                            final boolean sameOrg,
                            Context context);

    void fetchTeamPositionCount(int personId, MutableLiveData<Integer> liveData, android.content.Context context);

    void loadPersonTexters(final PeopleFilter peopleFilter,
                           final MutableLiveData<Boolean> loadingStatus,
                           final MutableLiveData<PersonTexter> textersLiveData,
                           final boolean sameOrg,
                           android.content.Context context);

    /**
     * Its Boolean LiveData named refreshInProgress is a per-call output, separate from the static
     * flag in OrganizationRepositoryProcessor.
     */
    void refreshStreamUser(MutableLiveData<Boolean> refreshInProgress, android.content.Context context);

    void clearPeopleFilters(final int organizationId, android.content.Context context);

    void refreshPraiseChartsEnabled(android.content.Context context);

    /**
     * Two outputs: a Boolean saving flag and an ApiResponseHolder wrapping the DeliveryPreference;
     * updatePreferredApp uses the same holder type around Person.
     */
    void saveDeliveryPreference(MutableLiveData<Boolean> savingSetting,
                                final MutableLiveData<ApiResponseHolder<DeliveryPreference>> apiResponseHolderLiveData,
                                final DeliveryPreference deliveryPreference,
                                Context context);

    /**
     * Takes a person id plus six LiveData outputs, and the caller must supply every one.
     */
    void loadMultiTracks(int organizationId,
                      int personId,
                      MutableLiveData<Boolean> loadingLiveData,
                      MutableLiveData<Boolean> rehearsalMixEnabledLiveData,
                      MutableLiveData<Boolean> rehearsalPackEnabledLiveData,
                      MutableLiveData<Boolean> chartProEnabledLiveData,
                      MutableLiveData<Integer> rehearsalPackRemainingLiveData,
                      MutableLiveData<Integer> chartProRemainingLiveData,
                      android.content.Context context);

    /**
     * These three take the enabled flag first, like loadCarriers, with the person id after it.
     */
    void syncPersonAvailabilityConflicts(boolean enabled, int personId, android.content.Context context);

    void loadReceivedMessages(boolean enabled, int personId, android.content.Context context);

    void loadSentMessages(boolean enabled, int personId, android.content.Context context);

    /**
     * Booleans sit on both sides of organizationId, so the order basicInfo, organizationId,
     * fromFirstPage must be kept exactly at call sites.
     */
    void loadFilteredPeoplePage(boolean basicInfo, int organizationId, boolean fromFirstPage, android.content.Context context);

    /**
     * fetchingLiveData is a read-only LiveData input, unlike the MutableLiveData outputs
     * beside it.
     */
    void loadCurrentFolderId(int personId,
                           LiveData<Boolean> fetchingLiveData,
                           MutableLiveData<Integer> currentFolderIdLiveData,
                           MutableLiveData<Boolean> loadingLiveData,
                           android.content.Context context);

    /**
     * syncPeople calls this with enabled true immediately before startPersonSync.
     */
    void loadCarriers(boolean enabled, android.content.Context context);


    /**
     * syncPeople calls this with syncNow true, includeMessages false, and includeEmails
     * and includeSchedules true.
     */
    void startPersonSync(boolean syncNow, int personId, int organizationId, boolean includeMessages, boolean includeEmails, boolean includeSchedules, android.content.Context context);

    void markSignupAsViewed(int personId, int signupId, android.content.Context context);

    /**
     * The Person carries the new values, and personId is passed alongside it; the outcome goes
     * into an ApiResponseWrapper LiveData.
     */
    void updatePerson(Person person, final int personId, MutableLiveData<Boolean> loadingStatus, MutableLiveData<ApiResponseWrapper> personLiveData, android.content.Context context);

    void updatePreferredApp(MutableLiveData<Boolean> loadingStatus,
                               MutableLiveData<ApiResponseHolder<Person>> personLiveData,
                               final int personId,
                               final String preferredApp,
                               android.content.Context context);

    void setHouseholdMemberIncludedInFilter(final int personId,
                           final String householdMemberId,
                           final boolean includedInFilter,
                           android.content.Context context);

    /**
     * Both LiveData arguments are outputs; loadingStatus2 carries an ApiResponseWrapper, not a
     * Boolean.
     */
    void updateTextSetting(MutableLiveData<Boolean> loadingStatus,
                           final MutableLiveData<ApiResponseWrapper> loadingStatus2,
                           final int personId,
                           final TextSetting textSetting,
                           android.content.Context context);

    /**
     * The feature is picked by a string name; the loading state and the enabled answer go into two
     * separate Boolean LiveData.
     */
    void checkFeatureEnabled(String featureName,
                            MutableLiveData<Boolean> loadingLiveData,
                            MutableLiveData<Boolean> featureEnabledLiveData,
                            android.content.Context context);
}
