/*
 * Hands out one shared instance of each people-related data helper. The factory itself is created
 * on the first getInstance call through a holder class, which the JVM initializes once and in a
 * thread-safe way. Each getter creates its helper on first use while holding a lock of its own, so
 * callers on different threads get the same object, and creating one helper never waits on another
 * helper's lock.
 */
package com.elrinix.pco.content.people;

import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.properties.ContentProviderCustomFieldsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderOptionsDataHelper;
import com.elrinix.pco.content.properties.ContentProviderPropertiesDataHelper;

public class PeopleDataHelperFactory {

    /**
     * Fully qualified class name of OrganizationDataHelperFactory, exposed as a string constant.
     */
    public static final String organizationFactoryClassName = OrganizationDataHelperFactory.class.getName();

    /**
     * Each helper field is paired with the lock object that guards its lazy creation.
     */
    private ContactDataHelper contactDataHelper;
    private final Object contactLock = new Object();

    private PeopleDataHelper peopleDataHelper;
    private final Object peopleLock = new Object();

    private AvailabilityConflictsDataHelper availabilityConflictsDataHelper;
    private final Object availabilityConflictsLock = new Object();

    private AvailableSignupsDataHelper availableSignupsDataHelper;
    private final Object availableSignupsLock = new Object();

    private HouseholdMembersDataHelper householdMembersDataHelper;
    private final Object householdMembersLock = new Object();

    private MessagesDataHelper messagesDataHelper;
    private final Object messagesLock = new Object();

    private PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper;
    private final Object personPlanPersonCategoriesLock = new Object();

    /**
     * Private, so the only instance is the one the holder class builds for getInstance.
     */
    private PeopleDataHelperFactory() {

    }

    /**
     * The JVM initializes this class only when getInstance first reads its field, so the factory
     * is built lazily without explicit locking.
     */
    private static class PeopleDataHelperFactoryHolder {
        private static final PeopleDataHelperFactory instance = new PeopleDataHelperFactory();
    }

    public static PeopleDataHelperFactory getInstance() {
        return PeopleDataHelperFactoryHolder.instance;
    }

    /**
     * Returns a singleton instance of the AvailabilityConflictsDataHelper
     */
    public AvailabilityConflictsDataHelper getAvailabilityConflictsDataHelper() {
        synchronized (availabilityConflictsLock) {
            if (availabilityConflictsDataHelper == null) {
                availabilityConflictsDataHelper = new ContentProviderAvailabilityConflictsDataHelper();
            }
        }
        return availabilityConflictsDataHelper;
    }

    /**
     * Returns a singleton instance of the AvailableSignupsDataHelper
     */
    public AvailableSignupsDataHelper getAvailableSignupsDataHelper() {
        synchronized (availableSignupsLock) {
            if (availableSignupsDataHelper == null) {
                availableSignupsDataHelper = new ContentProviderAvailableSignupsDataHelper();
            }
        }
        return availableSignupsDataHelper;
    }

    /**
     * Returns a singleton instance of the ContactDataHelper
     */
    public ContactDataHelper getContactDataHelper() {
        synchronized (contactLock) {
            if (contactDataHelper == null) {
                contactDataHelper = new ContentProviderContactDataHelper();
            }
        }
        return contactDataHelper;
    }

    /**
     * Returns a singleton instance of the HouseholdMembersDataHelper
     */
    public HouseholdMembersDataHelper getHouseholdMembersDataHelper() {
        synchronized (householdMembersLock) {
            if (householdMembersDataHelper == null) {
                householdMembersDataHelper = new ContentProviderHouseholdMembersDataHelper();
            }
        }
        return householdMembersDataHelper;
    }

    /**
     * Returns a singleton instance of the MessagesDataHelper
     */
    public MessagesDataHelper getMessagesDataHelper() {
        synchronized (messagesLock) {
            if (messagesDataHelper == null) {
                messagesDataHelper = new ContentProviderMessagesDataHelper();
            }
        }
        return messagesDataHelper;
    }

    /**
     * Returns a singleton instance of the PeopleDataHelper
     */
    public PeopleDataHelper getPeopleDataHelper() {
        // Unlike the other getters, this one wires up dependencies. An options helper goes into
        // the custom fields helper, and the contact, properties and custom fields helpers go into
        // the people helper. Its contact helper is a separate object from the one
        // getContactDataHelper returns.
        synchronized (peopleLock) {
            if (peopleDataHelper == null) {
                ContentProviderContactDataHelper contactDataHelperInternal = new ContentProviderContactDataHelper();
                ContentProviderPropertiesDataHelper propertiesDataHelperInternal = new ContentProviderPropertiesDataHelper();
                ContentProviderOptionsDataHelper optionsDataHelperInternal = new ContentProviderOptionsDataHelper();
                ContentProviderCustomFieldsDataHelper customFieldsDataHelperInternal = new ContentProviderCustomFieldsDataHelper(optionsDataHelperInternal);
                peopleDataHelper = new ContentProviderPeopleDataHelper(contactDataHelperInternal, propertiesDataHelperInternal, customFieldsDataHelperInternal);
            }
        }
        return peopleDataHelper;
    }

    /**
     * Returns a singleton instance of the PersonPlanPersonCategoriesDataHelper
     */
    public PersonPlanPersonCategoriesDataHelper getPersonPlanPersonCategoriesDataHelper() {
        synchronized (personPlanPersonCategoriesLock) {
            if (personPlanPersonCategoriesDataHelper == null) {
                personPlanPersonCategoriesDataHelper = new ContentProviderPersonPlanPersonCategoriesDataHelper();
            }
        }
        return personPlanPersonCategoriesDataHelper;
    }


}
