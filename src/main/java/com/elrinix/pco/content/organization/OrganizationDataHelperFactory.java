/*
 * Process-wide holder that lazily creates and caches one implementation of each organization data
 * helper. getInstance returns a single factory made through a holder class. Each getter checks and
 * fills its own field under its own lock object, so building one helper never waits on another.
 * Getters whose helper needs collaborators build a private chain of new instances instead of
 * reusing cached ones, so helpers handed out by different getters share no collaborator objects.
 */
package com.elrinix.pco.content.organization;

import com.elrinix.pco.content.attachments.ContentProviderAttachmentsDataHelper;

public class OrganizationDataHelperFactory {

    private OrganizationDataHelper organizationDataHelper;

    private OrganizationResourceDataHelper organizationResourceDataHelper;

    private ServiceTypesDataHelper serviceTypesDataHelper;

    private RegularServiceTimesDataHelper regularServiceTimesDataHelper;

    private CategoryPositionsDataHelper categoryPositionsDataHelper;

    private PlanItemNoteCategoriesDataHelper planItemNoteCategoriesDataHelper;
    private PlanNoteCategoriesDataHelper planNoteCategoriesDataHelper;
    private PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;

    private LinkedAccountsDataHelper linkedAccountsDataHelper;

    private TeamLeadersDataHelper teamLeadersDataHelper;

    private PlanTemplatesDataHelper planTemplatesDataHelper;

    private PushNotificationsDataHelper pushNotificationsDataHelper;

    /**
     * One lock per cached field; each field is only assigned inside the synchronized block on its
     * own lock.
     */
    private final Object organizationDataHelperLock = new Object();
    private final Object organizationResourceDataHelperLock = new Object();

    private final Object serviceTypesDataHelperLock = new Object();

    private final Object regularServiceTimesDataHelperLock = new Object();

    private final Object categoryPositionsDataHelperLock = new Object();

    private final Object planItemNoteCategoriesDataHelperLock = new Object();
    private final Object planNoteCategoriesDataHelperLock = new Object();
    private final Object planPersonCategoriesDataHelperLock = new Object();

    private final Object linkedAccountsDataHelperLock = new Object();

    private final Object teamLeadersDataHelperLock = new Object();

    private final Object planTemplatesDataHelperLock = new Object();
    private final Object pushNotificationsDataHelperLock = new Object();


    /**
     * Private, so the holder's INSTANCE is the only factory.
     */
    private OrganizationDataHelperFactory() {

    }

    public static OrganizationDataHelperFactory getInstance() {
        return OrganizationDataHelperFactoryHolder.INSTANCE;
    }

    /**
     * The JVM initializes this nested class, and so creates INSTANCE, on first access from
     * getInstance, which gives lazy, thread-safe creation with no explicit locking.
     */
    private static class OrganizationDataHelperFactoryHolder {
        private static final OrganizationDataHelperFactory INSTANCE = new OrganizationDataHelperFactory();
    }

    /**
     * Takes no collaborators; this cached instance is not the one the plan person categories
     * chains receive, since those getters create their own.
     */
    public CategoryPositionsDataHelper getCategoryPositionsDataHelper() {
        synchronized (categoryPositionsDataHelperLock) {
            if (categoryPositionsDataHelper == null) {
                categoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
            }
        }
        // Read after the lock is released; the calling thread has already seen the field set
        // inside the block and nothing resets it, so the cached instance comes back.
        return categoryPositionsDataHelper;
    }

    /**
     * Builds a full chain. A category positions helper feeds the plan person categories helper.
     * That helper, plus plan note categories, attachments and regular service times, feeds a
     * service types helper, which feeds an organization helper handed to the linked accounts
     * helper.
     */
    public LinkedAccountsDataHelper getLinkedAccountsDataHelper() {
        synchronized (linkedAccountsDataHelperLock) {

            if (linkedAccountsDataHelper == null) {

                // BEGIN EXTRA UGLY HORRIBLE DEPENDENCY STUFFS
                ContentProviderCategoryPositionsDataHelper ppcPlanPersonCategoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
                ContentProviderPlanNoteCategoriesDataHelper ppcPlanNoteCategoriesDataHelper = new ContentProviderPlanNoteCategoriesDataHelper();
                ContentProviderPlanPersonCategoriesDataHelper ppcPlanPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(ppcPlanPersonCategoryPositionsDataHelper);
                ContentProviderAttachmentsDataHelper ppcAttachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                ContentProviderRegularServiceTimesDataHelper ppcRegularServiceTimesDataHelper = new ContentProviderRegularServiceTimesDataHelper();
                ContentProviderServiceTypesDataHelper ppcServiceTypesDataHelper = new ContentProviderServiceTypesDataHelper(ppcPlanNoteCategoriesDataHelper, ppcPlanPersonCategoriesDataHelper, ppcAttachmentsDataHelper, ppcRegularServiceTimesDataHelper);
                // This local shadows the field of the same name, so the organization helper built
                // here is not cached and getOrganizationDataHelper later builds another.
                ContentProviderOrganizationDataHelper organizationDataHelper = new ContentProviderOrganizationDataHelper(ppcServiceTypesDataHelper);

                // END EXTRA UGLY HORRIBLE DEPENDENCY STUFFS


                linkedAccountsDataHelper = new ContentProviderLinkedAccountsDataHelper(organizationDataHelper);
            }
        }
        return linkedAccountsDataHelper;
    }

    public OrganizationDataHelper getOrganizationDataHelper() {
        synchronized (organizationDataHelperLock) {
            // Builds the same collaborator chain as getLinkedAccountsDataHelper, minus the linked
            // accounts step; the service types helper inside is separate from the one
            // getServiceTypesDataHelper caches.
            if (organizationDataHelper == null) {

                // BEGIN EXTRA UGLY HORRIBLE DEPENDENCY STUFFS
                ContentProviderCategoryPositionsDataHelper ppcPlanPersonCategoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
                ContentProviderPlanNoteCategoriesDataHelper ppcPlanNoteCategoriesDataHelper = new ContentProviderPlanNoteCategoriesDataHelper();
                ContentProviderPlanPersonCategoriesDataHelper ppcPlanPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(ppcPlanPersonCategoryPositionsDataHelper);
                ContentProviderAttachmentsDataHelper ppcAttachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                ContentProviderRegularServiceTimesDataHelper ppcRegularServiceTimesDataHelper = new ContentProviderRegularServiceTimesDataHelper();
                ContentProviderServiceTypesDataHelper ppcServiceTypesDataHelper = new ContentProviderServiceTypesDataHelper(ppcPlanNoteCategoriesDataHelper, ppcPlanPersonCategoriesDataHelper, ppcAttachmentsDataHelper, ppcRegularServiceTimesDataHelper);

                // END EXTRA UGLY HORRIBLE DEPENDENCY STUFFS

                organizationDataHelper = new ContentProviderOrganizationDataHelper(ppcServiceTypesDataHelper);
            }
        }
        return organizationDataHelper;
    }

    public OrganizationResourceDataHelper getOrganizationResourceDataHelper() {
        synchronized (organizationResourceDataHelperLock) {
            if (organizationResourceDataHelper == null) {
                organizationResourceDataHelper = new ContentProviderOrganizationResourceDataHelper();
            }
        }
        return organizationResourceDataHelper;
    }

    public PlanItemNoteCategoriesDataHelper getPlanItemNoteCategoriesDataHelper() {
        synchronized (planItemNoteCategoriesDataHelperLock) {
            if (planItemNoteCategoriesDataHelper == null) {
                planItemNoteCategoriesDataHelper = new ContentProviderPlanItemNoteCategoriesDataHelper();
            }
        }
        return planItemNoteCategoriesDataHelper;
    }

    public PlanNoteCategoriesDataHelper getPlanNoteCategoriesDataHelper() {
        synchronized (planNoteCategoriesDataHelperLock) {
            if (planNoteCategoriesDataHelper == null) {
                // This cached instance is distinct from the plan note helpers created inside the
                // service types chains.
                planNoteCategoriesDataHelper = new ContentProviderPlanNoteCategoriesDataHelper();
            }
        }
        return planNoteCategoriesDataHelper;
    }

    public PlanPersonCategoriesDataHelper getPlanPersonCategoriesDataHelper() {
        synchronized (planPersonCategoriesDataHelperLock) {
            // The category positions helper passed here is new, not the one cached by
            // getCategoryPositionsDataHelper.
            if (planPersonCategoriesDataHelper == null) {

                // BEGIN EXTRA UGLY HORRIBLE DEPENDENCY STUFFS
                ContentProviderCategoryPositionsDataHelper ppcPlanPersonCategoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();

                // END EXTRA UGLY HORRIBLE DEPENDENCY STUFFS

                planPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(ppcPlanPersonCategoryPositionsDataHelper);
            }
        }
        return planPersonCategoriesDataHelper;
    }

    public PlanTemplatesDataHelper getPlanTemplatesDataHelper() {
        synchronized (planTemplatesDataHelperLock) {
            if (planTemplatesDataHelper == null) {
                planTemplatesDataHelper = new ContentProviderPlanTemplatesDataHelper();
            }
        }
        return planTemplatesDataHelper;
    }


    public RegularServiceTimesDataHelper getRegularServiceTimesDataHelper() {
        synchronized (regularServiceTimesDataHelperLock) {

            if (regularServiceTimesDataHelper == null) {
                // Cached separately from the regular service times helpers built inside the
                // service types chains.
                regularServiceTimesDataHelper = new ContentProviderRegularServiceTimesDataHelper();
            }
        }
        return regularServiceTimesDataHelper;
    }

    public ServiceTypesDataHelper getServiceTypesDataHelper() {
        synchronized (serviceTypesDataHelperLock) {

            // The plan note, plan person, attachments and regular service times helpers created
            // here are fresh objects, not the ones the matching getters cache.
            if (serviceTypesDataHelper == null) {

                // BEGIN EXTRA UGLY HORRIBLE DEPENDENCY STUFFS
                ContentProviderCategoryPositionsDataHelper ppcPlanPersonCategoryPositionsDataHelper = new ContentProviderCategoryPositionsDataHelper();
                ContentProviderPlanNoteCategoriesDataHelper ppcPlanNoteCategoriesDataHelper = new ContentProviderPlanNoteCategoriesDataHelper();
                ContentProviderPlanPersonCategoriesDataHelper ppcPlanPersonCategoriesDataHelper = new ContentProviderPlanPersonCategoriesDataHelper(ppcPlanPersonCategoryPositionsDataHelper);
                ContentProviderAttachmentsDataHelper ppcAttachmentsDataHelper = new ContentProviderAttachmentsDataHelper();
                ContentProviderRegularServiceTimesDataHelper ppcRegularServiceTimesDataHelper = new ContentProviderRegularServiceTimesDataHelper();

                // END EXTRA UGLY HORRIBLE DEPENDENCY STUFFS

                serviceTypesDataHelper = new ContentProviderServiceTypesDataHelper(ppcPlanNoteCategoriesDataHelper, ppcPlanPersonCategoriesDataHelper, ppcAttachmentsDataHelper, ppcRegularServiceTimesDataHelper);
            }
        }
        return serviceTypesDataHelper;
    }

    public TeamLeadersDataHelper getTeamLeadersDataHelper() {
        synchronized (teamLeadersDataHelperLock) {
            if (teamLeadersDataHelper == null) {
                // Built with no collaborators; saveTeamLeaders receives its PeopleDataHelper on
                // each call instead.
                teamLeadersDataHelper = new ContentProviderTeamLeadersDataHelper();
            }
        }
        return teamLeadersDataHelper;
    }

    public PushNotificationsDataHelper getPushNotificationsDataHelper() {
        synchronized (pushNotificationsDataHelperLock) {
            if (pushNotificationsDataHelper == null) {
                pushNotificationsDataHelper = new SharedPreferencesPushNotificationsDataHelper();
            }
        }
        return pushNotificationsDataHelper;
    }
}
