/*
 * Shows the user's linked accounts in a list and lets them switch to any account that is not
 * currently active. onInitContent inflates the layout and binds the views. It wires the close
 * button to finish the activity and builds an adapter over the shared accounts list. It then
 * observes the ViewModel's LiveData. Each emission replaces the list contents in place and
 * notifies the adapter. Row clicks read the row position from the view tag the adapter sets, and
 * pass inactive accounts to switchToLinkedAccount.
 */
package com.elrinix.planningcenteronline.people.profile.linkedaccounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

import java.util.ArrayList;
import java.util.List;

public class LinkedAccountsActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    @BindView(R.id.linked_accounts_recycler) protected RecyclerView linkedAccountsRecyclerView;
    @BindView(R.id.close) protected View close;

    /**
     * The adapter holds this same list instance, so it must be changed in place, never reassigned,
     * or the adapter keeps showing the old list.
     */
    private List<LinkedAccount> accounts  = new ArrayList<>();
    private LinkedAccountsRecyclerAdapter adapter;

    /**
     * Both helpers are taken from the factory once per activity instance and only handed to the
     * ViewModel.
     */
    private LinkedAccountsDataHelper linkedAccountsDataHelper = OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();
    private OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    public static Intent createIntent(Context context) {
        return new Intent(context, LinkedAccountsActivity.class);
    }

    /**
     * The Integer tag is the adapter position recorded in onBindViewHolder, used to index straight
     * back into accounts.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinkedAccount account = accounts.get((Integer) v.getTag());
            // Currently active account is not clickable by user
            if (!account.isActive()) {
                switchToLinkedAccount(account);
            }
        }
    };

    @Override
    protected void onInitContent(Bundle savedInstanceState) {
        setContentView(R.layout.linked_accounts);
        ButterKnife.bind(this);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter must exist before the LiveData is observed, because updateAccounts calls
        // notifyDataSetChanged on it.
        adapter = new LinkedAccountsRecyclerAdapter(accounts, accountClickListener);

        linkedAccountsRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(this, R.drawable.default_detail_list_divider));
        linkedAccountsRecyclerView.setAdapter(adapter);

        // ViewModelProvider returns the same ViewModel across configuration changes, so after the
        // first call the existing LiveData is reused and the helpers passed here are ignored.
        new ViewModelProvider(this)
                .get(LinkedAccountsViewModel.class)
                .getLinkedAccounts(linkedAccountsDataHelper, organizationDataHelper)
                .observe(this, new Observer<List<LinkedAccount>>() {
                    @Override
                    public void onChanged(List<LinkedAccount> accts) {
                        updateAccounts(accts);
                    }
                });

    }

    /**
     * A null emission leaves the list empty rather than failing; either way the whole list is
     * redrawn.
     */
    private void updateAccounts(List<LinkedAccount> accts) {
        accounts.clear();
        if (accts != null) {
            accounts.addAll(accts);
        }
        adapter.notifyDataSetChanged();
    }


}
