/*
 * Turns off text scheduling notifications for one person on the loader's background thread. It
 * changes the setting on the Person, then saves the text setting of each text-enabled phone number
 * through PeopleApi, stopping at the first unsuccessful response. If the last response is a
 * success, the change is copied into local data for the current organization. The last response
 * wrapper, or null, is returned to the loader's caller, and the two overridden hooks are left
 * empty.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;

public class DisableTextNotificationsLoader extends AsyncTaskLoaderBase<ApiResponseWrapper> {

    public static final String TAG = DisableTextNotificationsLoader.class.getSimpleName();

    private Person person;
    private PeopleApi peopleApi;
    private PeopleDataHelper peopleDataHelper;
    private OrganizationDataHelper organizationDataHelper;

    public DisableTextNotificationsLoader(Context context,
                                          Person person,
                                          PeopleApi peopleApi,
                                          PeopleDataHelper peopleDataHelper,
                                          OrganizationDataHelper organizationDataHelper) {
        super(context);
        this.person = person;
        this.peopleApi = peopleApi;
        this.peopleDataHelper = peopleDataHelper;
        this.organizationDataHelper = organizationDataHelper;
    }

    @Override
    public ApiResponseWrapper loadInBackground() {
        // This stays null when the person has no text-enabled numbers, so the caller gets the same
        // null result as a failed request.
        ApiResponseWrapper responseWrapper = null;

        try {
            // Any exception is logged and swallowed, so callers must treat a null result as a
            // failed request.
            // The text settings hang on the person's text-enabled numbers: each one is saved with
            // scheduling requests off (Person.disableTextSchedulingNotifications).
            person.disableTextSchedulingNotifications();
            for (PhoneNumber phoneNumber : person.getContactData().getPhoneNumbers()) {
                if (phoneNumber.isTextEnabled()) {
                    responseWrapper = peopleApi.saveTextSetting(getContext(), person.getId(), phoneNumber.getTextSetting());
                    // Stopping here keeps the failing response as the result. For example, with
                    // three enabled numbers where the second fails, the first is saved remotely,
                    // the third is never sent, and the local update below is skipped.
                    if (!ApiUtils.getInstance().isSuccessWrapper(responseWrapper)) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error disabling text notifications: " + e);
            // This reset is needed because an exception on a later save leaves the earlier
            // successful wrapper in place, which would otherwise count as success and trigger the
            // local update.
            responseWrapper = null;
        }

        // Mirror the change in the local data only when the request succeeded
        if (ApiUtils.getInstance().isSuccessWrapper(responseWrapper)) {
            // If either helper is null, the remote change still stands and its success wrapper is
            // returned, but the local data is not updated.
            if (peopleDataHelper != null && organizationDataHelper != null) {
                peopleDataHelper.updateTextNotificationsEnabled(person,
                        organizationDataHelper.getCurrentOrganization(getContext()),
                        false, getContext());
            }
        }

        return responseWrapper;
    }

    @Override
    protected void onReleaseResources(ApiResponseWrapper data) {}

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {}
}
