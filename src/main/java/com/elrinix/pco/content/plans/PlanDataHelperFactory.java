/*
 * Builds and caches one instance of each plan-related data helper, reached through a process-wide
 * singleton that a holder class creates. Each getter takes its own lock object. On the first call
 * it creates its helper by wiring ContentProvider-backed helpers bottom-up, and on later calls it
 * returns the cached helper. Except for the signup sheet categories helper that getPlans fetches
 * through this factory's getter, getters do not reuse each other's cached helpers. Each one builds
 * its own dependency graph, so the plan items helper inside getPlans is a different object from
 * the one getPlanItems returns. getPlans also pulls audio playlist, people and household member
 * helpers from the media and people factories.
 */
package com.elrinix.pco.content.plans;

import com.elrinix.pco.content.attachments.ContentProviderAttachmentsDataHelper;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.media.ContentProviderMediasDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.organization.ContentProviderCategoryPositionsDataHelper;
import com.elrinix.pco.content.organization.ContentProviderLinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.ContentProviderOrganizationDataHelper;
import com.elrinix.pco.content.organization.ContentProviderPlanNoteCategoriesDataHelper;
import com.elrinix.pco.content.organization.ContentProviderPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.organization.ContentProviderRegularServiceTimesDataHelper;
import com.elrinix.pco.content.organization.ContentProviderServiceTypesDataHelper;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.properties.ContentProviderCustomFieldsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderOptionsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderPropertiesDataHelper;
import com.elrinix.pco.content.songs.ContentProviderArrangementsDataHelper;
import com.elrinix.pco.content.songs.ContentProviderKeysDataHelper;
import com.elrinix.pco.content.songs.ContentProviderSongsDataHelper;

public class PlanDataHelperFactory {

    private final Object unusedLock = new Object();
    /**
     * Each of the ten getters synchronizes on its own lock object rather than on the factory. Slow
     * construction of one helper, such as the large plans graph, therefore does not hold up
     * unrelated getters. The one exception is getPlans, which briefly also takes the signup sheet
     * categories lock.
     */
    private final Object planItemsLock = new Object();
    private final Object planNotesLock = new Object();
    private final Object planPeopleLock = new Object();
    private final Object planPositionsLock = new Object();
    private final Object seriesLock = new Object();
    private final Object plansLock = new Object();
    private final Object planTimesLock = new Object();
    private final Object unusedLockP = new Object();
    private final Object unusedLockQ = new Object();
    private final Object planItemTimesLock = new Object();
    private final Object planSignupSheetCategoriesLock = new Object();
    private final Object attendancesLock = new Object();

    /**
     * Cached helpers stay null until their getter's first call. They are assigned only inside that
     * getter's null check, so every later call returns the same object.
     */
    private PlanItemsDataHelper planItems;
    private PlanNotesDataHelper planNotes;
    private PlanPeopleDataHelper planPeople;
    private PlanPositionsDataHelper planPositions;
    private SeriesDataHelper series;
    private PlansDataHelper plans;
    private PlanTimesDataHelper planTimes;
    private PlanItemTimesDataHelper planItemTimes;
    private PlanSignupSheetCategoriesDataHelper planSignupSheetCategories;
    private AttendancesDataHelper attendances;

    /**
     * The JVM initializes this holder class, and so constructs the single factory, only when
     * getInstance first touches it. Class initialization is thread-safe without explicit locking.
     */
    private static class PlanDataHelperFactoryHolder {
        private static final PlanDataHelperFactory instance = new PlanDataHelperFactory();
    }

    /**
     * Returns the process-wide factory; the private constructor makes this the only way to obtain
     * one.
     */
    public static PlanDataHelperFactory getInstance() {
        return PlanDataHelperFactoryHolder.instance;
    }

    /**
     * The null check sits inside the lock, so two threads racing on the first call cannot both
     * construct a helper and hand out different instances.
     */
    public AttendancesDataHelper getAttendances() {
        synchronized (attendancesLock) {
            if (attendances == null) {
                attendances = new ContentProviderAttendancesDataHelper();
            }
        }
        return attendances;
    }

    /**
     * The helper cached here is separate from the plan item times helpers that getPlanItems and
     * getPlans create for their own plan items helpers.
     */
    public PlanItemTimesDataHelper getPlanItemTimes() {
        synchronized (planItemTimesLock) {
            if (planItemTimes == null) {
                planItemTimes = new ContentProviderPlanItemTimesDataHelper();
            }
        }
        return planItemTimes;
    }

    /**
     * Builds the plan items helper bottom-up, and every constructor takes helpers made on earlier
     * lines, so the order is required. Keys needs attachments, custom fields needs options,
     * arrangements needs keys and custom fields, songs needs arrangements, and plan item medias
     * needs medias.
     */
    public PlanItemsDataHelper getPlanItems() {
        synchronized (planItemsLock) {
            if (planItems == null) {
                // One attachments helper is shared by the keys, arrangements, songs, medias and
                // plan items helpers built below, so all of them hold the same instance.
                ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                ContentProviderKeysDataHelper keysDataHelper = new ContentProviderKeysDataHelper(attachmentsDataHelper);
                ContentProviderPropertiesDataHelper propertiesDataHelper = new ContentProviderPropertiesDataHelper();
                ContentProviderOptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
                ContentProviderCustomFieldsDataHelper customFieldsDataHelper = new ContentProviderCustomFieldsDataHelper(optionsDataHelper);
                ContentProviderArrangementsDataHelper arrangementsDataHelper = new ContentProviderArrangementsDataHelper(attachmentsDataHelper,
                        propertiesDataHelper, keysDataHelper, customFieldsDataHelper);
                ContentProviderSongsDataHelper songsDataHelper = new ContentProviderSongsDataHelper(attachmentsDataHelper,
                        propertiesDataHelper, arrangementsDataHelper, customFieldsDataHelper);
                ContentProviderPlanItemNotesDataHelper planItemNotesDataHelper = new ContentProviderPlanItemNotesDataHelper();
                ContentProviderPlanItemTimesDataHelper planItemTimesDataHelper = new ContentProviderPlanItemTimesDataHelper();
                // Medias reuses the same attachments, properties and custom fields helpers as
                // arrangements and songs, and the plan item medias helper on the next line wraps
                // this medias helper.
                ContentProviderMediasDataHelper mediasDataHelper = new ContentProviderMediasDataHelper(attachmentsDataHelper, propertiesDataHelper, customFieldsDataHelper);
                ContentProviderPlanItemMediasDataHelper planItemMediasDataHelper = new ContentProviderPlanItemMediasDataHelper(mediasDataHelper);
                // Plan items receives both the plan item medias helper and the medias helper it
                // wraps, besides keys, arrangements, songs, notes, item times and attachments.
                planItems = new ContentProviderPlanItemsDataHelper(keysDataHelper, arrangementsDataHelper,
                        songsDataHelper, planItemNotesDataHelper, planItemTimesDataHelper, planItemMediasDataHelper, mediasDataHelper, attachmentsDataHelper);
            }
        }
        return planItems;
    }

    /**
     * The plan notes helper needs no other helpers, so the first call constructs it directly.
     */
    public PlanNotesDataHelper getPlanNotes() {
        synchronized (planNotesLock) {
            if (planNotes == null) {
                planNotes = new ContentProviderPlanNotesDataHelper();
            }
        }
        return planNotes;
    }

    /**
     * Builds plan people over a small graph. One category positions helper and one plan person
     * categories helper go both into the plan times helper and into plan people, so those two
     * share them.
     */
    public PlanPeopleDataHelper getPlanPeople() {
        synchronized (planPeopleLock) {
            if (planPeople == null) {
                ContentProviderCategoryPositionsDataHelper categoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
                // Support components of plan time object
                ContentProviderPlanPersonCategoriesDataHelper planPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(categoryPositionsDataHelper);
                // This plan positions helper is private to plan people and is a different object
                // from the one getPlanPositions caches.
                ContentProviderPlanPositionsDataHelper planPositionsDataHelper = new ContentProviderPlanPositionsDataHelper();
                ContentProviderMinistryTimeSplitTeamsAttributesDataHelper ministryTimeSplitTeamsAttributesDataHelper = new ContentProviderMinistryTimeSplitTeamsAttributesDataHelper();
                ContentProviderRegularServiceTimesDataHelper regularServiceTimesDataHelper = new ContentProviderRegularServiceTimesDataHelper();
                // Plan time object
                ContentProviderPlanTimesDataHelper planTimesDataHelper = new ContentProviderPlanTimesDataHelper(planPersonCategoriesDataHelper,
                        ministryTimeSplitTeamsAttributesDataHelper, regularServiceTimesDataHelper);
                // Finally plan people
                planPeople = new ContentProviderPlanPeopleDataHelper(planPersonCategoriesDataHelper,
                        planPositionsDataHelper, categoryPositionsDataHelper, planTimesDataHelper);
            }
        }
        return planPeople;
    }

    /**
     * Caches a dependency-free plan positions helper. It is not the one held inside the plan
     * people or plans helpers, since those getters build their own.
     */
    public PlanPositionsDataHelper getPlanPositions() {
        synchronized (planPositionsLock) {
            if (planPositions == null) {
                planPositions = new ContentProviderPlanPositionsDataHelper();
            }
        }
        return planPositions;
    }

    /**
     * The helper cached here is the one getPlans passes to the plans helper. For example, a first
     * getPlans call with nothing cached also fills this field, and a later call here returns that
     * object without constructing another.
     */
    public PlanSignupSheetCategoriesDataHelper getPlanSignupSheetCategories() {
        synchronized (planSignupSheetCategoriesLock) {
            if (planSignupSheetCategories == null) {
                planSignupSheetCategories = new ContentProviderPlanSignupSheetCategoriesDataHelper();
            }
        }
        return planSignupSheetCategories;
    }

    /**
     * Repeats the plan times part of getPlanPeople with fresh instances, so the plan times helper
     * returned here is not the one inside the plan people or plans helpers.
     */
    public PlanTimesDataHelper getPlanTimes() {
        synchronized (planTimesLock) {
            if (planTimes == null) {
                ContentProviderCategoryPositionsDataHelper categoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
                // Support components of plan time object
                ContentProviderPlanPersonCategoriesDataHelper planPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(categoryPositionsDataHelper);
                ContentProviderMinistryTimeSplitTeamsAttributesDataHelper ministryTimeSplitTeamsAttributesDataHelper = new ContentProviderMinistryTimeSplitTeamsAttributesDataHelper();
                ContentProviderRegularServiceTimesDataHelper regularServiceTimesDataHelper = new ContentProviderRegularServiceTimesDataHelper();
                // Plan time object
                planTimes = new ContentProviderPlanTimesDataHelper(planPersonCategoriesDataHelper,
                        ministryTimeSplitTeamsAttributesDataHelper, regularServiceTimesDataHelper);
            }
        }
        return planTimes;
    }

    /**
     * Builds the largest graph in stages. First comes its own plan items chain in the same order
     * as getPlanItems, then notes and series, then plan times and plan people wired as in
     * getPlanPeople. Service types, organization and linked accounts follow, and finally the plans
     * helper. Apart from planSignupSheetCategories, no cached field is read or filled, so a
     * getPlans call does not make later getPlanItems or getPlanPeople calls cheaper.
     */
    public PlansDataHelper getPlans() {
        synchronized (plansLock) {
            if (plans == null) {
                ContentProviderAttachmentsDataHelper attachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                ContentProviderKeysDataHelper keysDataHelper = new ContentProviderKeysDataHelper(attachmentsDataHelper);
                ContentProviderPropertiesDataHelper propertiesDataHelper = new ContentProviderPropertiesDataHelper();
                ContentProviderOptionsDataHelper optionsDataHelper = new ContentProviderOptionsDataHelper();
                ContentProviderCustomFieldsDataHelper customFieldsDataHelper = new ContentProviderCustomFieldsDataHelper(optionsDataHelper);
                ContentProviderArrangementsDataHelper arrangementsDataHelper = new ContentProviderArrangementsDataHelper(attachmentsDataHelper,
                        propertiesDataHelper, keysDataHelper, customFieldsDataHelper);
                ContentProviderSongsDataHelper songsDataHelper = new ContentProviderSongsDataHelper(attachmentsDataHelper,
                        propertiesDataHelper, arrangementsDataHelper, customFieldsDataHelper);
                ContentProviderPlanItemNotesDataHelper planItemNotesDataHelper = new ContentProviderPlanItemNotesDataHelper();
                ContentProviderPlanItemTimesDataHelper planItemTimesDataHelper = new ContentProviderPlanItemTimesDataHelper();
                ContentProviderMediasDataHelper mediasDataHelper = new ContentProviderMediasDataHelper(attachmentsDataHelper, propertiesDataHelper, customFieldsDataHelper);
                ContentProviderPlanItemMediasDataHelper planItemMediasDataHelper = new ContentProviderPlanItemMediasDataHelper(mediasDataHelper);

                // This plan items helper belongs only to the plans helper; the cached planItems
                // field is neither consulted nor set.
                ContentProviderPlanItemsDataHelper planItemsDataHelper =
                    new ContentProviderPlanItemsDataHelper(keysDataHelper, arrangementsDataHelper,
                             songsDataHelper, planItemNotesDataHelper, planItemTimesDataHelper, planItemMediasDataHelper, mediasDataHelper, attachmentsDataHelper);

                // The plan notes and series helpers here are fresh objects, distinct from those
                // getPlanNotes and getSeries cache.
                ContentProviderPlanNotesDataHelper planNotesDataHelper = new ContentProviderPlanNotesDataHelper();
                ContentProviderSeriesDataHelper seriesDataHelper = new ContentProviderSeriesDataHelper();

                ContentProviderPlanNoteCategoriesDataHelper planNoteCategoriesDataHelper = new ContentProviderPlanNoteCategoriesDataHelper();
                ContentProviderCategoryPositionsDataHelper categoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
                ContentProviderPlanPersonCategoriesDataHelper planPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(categoryPositionsDataHelper);
                ContentProviderMinistryTimeSplitTeamsAttributesDataHelper ministryTimeSplitTeamsAttributesDataHelper = new ContentProviderMinistryTimeSplitTeamsAttributesDataHelper();
                ContentProviderRegularServiceTimesDataHelper regularServiceTimesDataHelper = new ContentProviderRegularServiceTimesDataHelper();
                // Plan time object
                ContentProviderPlanTimesDataHelper planTimesDataHelper = new ContentProviderPlanTimesDataHelper(planPersonCategoriesDataHelper,
                        ministryTimeSplitTeamsAttributesDataHelper, regularServiceTimesDataHelper);

                ContentProviderPlanPositionsDataHelper planPositionsDataHelper = new ContentProviderPlanPositionsDataHelper();
                ContentProviderPlanPeopleDataHelper planPeopleDataHelper = new ContentProviderPlanPeopleDataHelper(planPersonCategoriesDataHelper,
                        planPositionsDataHelper, categoryPositionsDataHelper, planTimesDataHelper);

                // Service types reuse the attachments helper created for the plan items chain,
                // along with the note categories, person categories and regular service times
                // built just above.
                ContentProviderServiceTypesDataHelper serviceTypesDataHelper = new ContentProviderServiceTypesDataHelper(planNoteCategoriesDataHelper,
                        planPersonCategoriesDataHelper, attachmentsDataHelper, regularServiceTimesDataHelper);

                // Each wrapper needs the one before it: organization takes service types, and
                // linked accounts take organization, so these lines must stay in this order.
                ContentProviderOrganizationDataHelper organizationDataHelper = new ContentProviderOrganizationDataHelper(serviceTypesDataHelper);
            
                ContentProviderLinkedAccountsDataHelper linkedAccountsDataHelper = new ContentProviderLinkedAccountsDataHelper(organizationDataHelper);

                // These helpers come from the media and people factories' getInstance singletons
                // rather than being constructed here.
                AudioPlayListItemsDataHelper audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper();

                PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

                // Goes through this factory's own getter, taking planSignupSheetCategoriesLock
                // while plansLock is still held. As a result the plans helper shares the cached
                // signup sheet categories helper with direct callers.
                PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper = PlanDataHelperFactory.getInstance().getPlanSignupSheetCategories();
                HouseholdMembersDataHelper householdMembersDataHelper = PeopleDataHelperFactory.getInstance().getHouseholdMembersDataHelper();

                // The plans helper receives the top-level helpers built above together with the
                // four fetched through factory getters.
                plans = new ContentProviderPlansDataHelper(planPeopleDataHelper, planPositionsDataHelper,
                        planItemsDataHelper, planNotesDataHelper, planTimesDataHelper, attachmentsDataHelper,
                        seriesDataHelper, serviceTypesDataHelper, organizationDataHelper, linkedAccountsDataHelper, audioPlayListItemsDataHelper,
                        peopleDataHelper, planSignupSheetCategoriesDataHelper, householdMembersDataHelper);
            }
        }
        return plans;
    }

    /**
     * The series helper has no dependencies and is constructed on the first call.
     */
    public SeriesDataHelper getSeries() {
        synchronized (seriesLock) {
            if (series == null) {
                series = new ContentProviderSeriesDataHelper();
            }
        }
        return series;
    }

    /**
     * Prevent instantiation by external classes.
     */
    private PlanDataHelperFactory() { }

}
