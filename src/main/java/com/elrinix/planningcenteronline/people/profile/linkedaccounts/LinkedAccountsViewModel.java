/*
 * Keeps one LinkedAccountsLiveData per ViewModel instance, so the accounts survive configuration
 * changes. The LiveData is created lazily on the first getLinkedAccounts call with the application
 * context. Every later call returns that same object and ignores its arguments.
 */
package com.elrinix.planningcenteronline.people.profile.linkedaccounts;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.livedata.LinkedAccountsLiveData;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.List;

public class LinkedAccountsViewModel extends BaseViewModel {

    private LiveData<List<LinkedAccount>> accountsLiveData;

    public LinkedAccountsViewModel(Application application) {
        super(application);
    }

    public LiveData<List<LinkedAccount>> getLinkedAccounts(LinkedAccountsDataHelper linkedAccountsDataHelper,
                                                           OrganizationDataHelper organizationDataHelper) {
        // Example: after a rotation the recreated activity calls again with fresh helpers, but
        // accountsLiveData is already set, so the original instance and its helpers are kept.
        if (accountsLiveData == null) {
            accountsLiveData = new LinkedAccountsLiveData(getApplication(), linkedAccountsDataHelper, organizationDataHelper);
        }
        return accountsLiveData;

    }


}
