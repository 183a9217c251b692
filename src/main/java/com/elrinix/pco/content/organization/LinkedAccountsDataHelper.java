/*
 * Contract for linked accounts: one account per organization id, the full list, read with help
 * from an OrganizationDataHelper, and its ids, loaders for one or all accounts, and saving a whole
 * list.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;

import com.elrinix.pco.models.organization.LinkedAccount;

import java.util.List;

import androidx.loader.content.Loader;

public interface LinkedAccountsDataHelper {

    Loader<LinkedAccount> createLinkedAccountLoader(int organizationId, Context context);

    LinkedAccount getLinkedAccount(int organizationId, Context context);

    void saveLinkedAccounts(
            List<LinkedAccount> linkedAccounts,
            Context context
    );

    List<LinkedAccount> getLinkedAccounts(Context context, OrganizationDataHelper organizationDataHelper);

    Loader<List<LinkedAccount>> createLinkedAccountsLoader(Context context);

    List<Integer> getLinkedAccountIds(Context context);
}
