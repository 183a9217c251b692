package com.elrinix.planningcenteronline.people;

import android.content.Context;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;

/**
 * Brings the people screens up to date after people were changed on the server, for example
 * after a person was added.
 */
public class PeopleUpdateHelper {

    private PeopleUpdateHelper() {
    }

    /**
     * refreshPeopleList reloads the current organization's filtered people list from its first
     * page; refreshOrganization reloads the organization, which holds the people allowed and
     * remaining counts. Nothing runs without a current organization.
     */
    public static void refreshPeopleData(Context context, PeopleDataHelper peopleDataHelper,
                                         boolean refreshPeopleList, boolean refreshOrganization) {
        int organizationId = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper().getCurrentOrganizationId(context);
        if (organizationId == -1 || peopleDataHelper.getCurrentPersonId(context) == -1) {
            return;
        }
        ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        if (refreshPeopleList) {
            apiServiceHelper.loadFilteredPeople(context, organizationId, true, true);
        }
        if (refreshOrganization) {
            apiServiceHelper.loadOrganization(context, false, true);
        }
    }
}
