package com.elrinix.pco.content.organization;

import android.content.Context;

import com.elrinix.pco.models.organization.LinkedAccount;

import java.util.List;

import n0.c_2;

/**
 * saveLinkedAccounts takes neither an organization id nor an operations list to append to.
 */
public interface LinkedAccountsDataHelper {

    c_2<LinkedAccount> createLinkedAccountLoader(int linkedAccountId, Context context);

    LinkedAccount getLinkedAccount(int linkedAccountId, Context context);

    void saveLinkedAccounts(
            List<LinkedAccount> linkedAccounts,
            Context context
    );

    List<LinkedAccount> getLinkedAccounts(Context context, OrganizationDataHelper organizationDataHelper);

    c_2<List<LinkedAccount>> createLinkedAccountsLoader(Context context);

    List<Integer> getLinkedAccountIds(Context context);
}
