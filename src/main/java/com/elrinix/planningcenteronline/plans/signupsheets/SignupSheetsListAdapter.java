/*
 * Adapter for a sticky-header list of signup sheets. getView fills one row per sheet with its
 * position and category, and getHeaderView and getHeaderId group rows under one header per plan.
 * Both reuse recycled views through holder objects kept in each view's tag. The caller supplies
 * one click listener that all rows share, and it finds the clicked item from the position stored
 * in the row's tag.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.SignupSheet;

import java.util.List;

public class SignupSheetsListAdapter extends ArrayAdapter<SignupSheet> implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private View.OnClickListener rowClickListener;

    public SignupSheetsListAdapter(Context context, int resource, int textViewResourceId, List<SignupSheet> signupSheets, View.OnClickListener rowClickListener) {
        super(context, resource, textViewResourceId, signupSheets);
        this.rowClickListener = rowClickListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SignupSheet signupSheet = getItem(position);
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.signup_sheets_list_header, parent, false);
            holder = new HeaderViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The title comes from the sheet at this position, which is the first sheet of its plan
        // group.
        holder.title.setText(signupSheet.getTitle());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        SignupSheet signupSheet  = getItem(position);
        // Consecutive rows whose sheets have the same plan ID share one header, so sheets of one
        // plan need to sit next to each other.
        return signupSheet.getPlanId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SignupSheet signupSheet = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.signup_sheets_list_row, parent, false);

            holder = new ViewHolder();
            holder.row = convertView.findViewById(R.id.signup_sheet_row);
            // Set only when the row is inflated, because every row uses the same listener; the
            // position tag below is refreshed on each bind.
            holder.row.setOnClickListener(rowClickListener);

            holder.positionText = (TextView) convertView.findViewById(R.id.position);
            holder.categoryText = (TextView) convertView.findViewById(R.id.category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.positionText.setText(signupSheet.getPositionName());
        holder.categoryText.setText(signupSheet.getCategoryName());
        // Appends the display times when they are present, so category Band with times 9:00 AM
        // shows as "Band - 9:00 AM".
        if(signupSheet.getDisplayTimes() != null && !signupSheet.getDisplayTimes().equals("")) {
            StringBuilder cat = new StringBuilder();
            cat.append(holder.categoryText.getText().toString());
            cat.append(" - ");
            cat.append(signupSheet.getDisplayTimes());
            holder.categoryText.setText(cat.toString());
        }

        // A recycled row gets its current position here on every bind, and the shared click
        // listener reads this tag.
        holder.row.setTag(Integer.valueOf(position));

        return convertView;
    }

    class ViewHolder {
        View row;
        TextView positionText;
        TextView categoryText;
    }

    static class HeaderViewHolder {
        TextView title;
    }
}
