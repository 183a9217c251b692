/*
 * Turns each LinkedAccount into a row: the active account shows its indicator and an enabled name,
 * and every other account shows a disabled name. The adapter keeps the caller's list reference
 * rather than a copy, so changes the activity makes appear after it calls notifyDataSetChanged.
 * One click listener serves all rows, and each row carries its position as the view tag so the
 * listener can find its account.
 */
package com.elrinix.planningcenteronline.people.profile.linkedaccounts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.LinkedAccount;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;

public class LinkedAccountsRecyclerAdapter extends RecyclerView.Adapter<LinkedAccountsRecyclerAdapter.LinkedAccountViewHolder> {

    /**
     * The caller's list itself; getItemCount and binding always read its current contents.
     */
    private List<LinkedAccount> accounts;
    private View.OnClickListener clickListener;

    public LinkedAccountsRecyclerAdapter(List<LinkedAccount> accounts, View.OnClickListener clickListener) {
        this.accounts = accounts;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(LinkedAccountViewHolder holder, int position) {
        LinkedAccount account = accounts.get(position);
        // Holders are recycled, so the indicator is reset first; otherwise a row that once showed
        // the active account would keep its indicator.
        holder.activeIndicator.setVisibility(View.GONE);
        if (account.isActive()) {
            holder.activeIndicator.setVisibility(View.VISIBLE);
            holder.organizationName.setEnabled(true);
        } else {
            holder.organizationName.setEnabled(false);
        }
        holder.organizationName.setText(StringUtils.trimOrEmpty(account.getOrganizationName()));
        // Position at bind time, stored as an Integer because the activity's listener casts the
        // tag back to Integer to index the list.
        holder.itemView.setTag(Integer.valueOf(position));
        holder.itemView.setOnClickListener(clickListener);

    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public LinkedAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linked_accounts_recycler_row, parent, false);
        return new LinkedAccountViewHolder(view);
    }

    /**
     * Looks up the indicator and name views once per inflated row, so binding reuses them instead
     * of searching again.
     */
    static class LinkedAccountViewHolder extends RecyclerView.ViewHolder {

        View activeIndicator;
        TextView organizationName;

        public LinkedAccountViewHolder(View itemView)
        {
            super(itemView);
            activeIndicator = itemView.findViewById(R.id.account_active_indicator);
            organizationName = (TextView) itemView.findViewById(R.id.organization_name);
        }

    }

}
