/*
 * Renders email templates as two kinds of rows: disabled header rows showing only a subject, and
 * selectable rows showing the subject plus a check icon when selected. getItemViewType maps
 * headers to 0 and everything else to 1. getViewTypeCount tells ListView to recycle the two kinds
 * separately, so a convertView's tag always matches the holder type that getView expects.
 */
package com.elrinix.planningcenteronline.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.EmailTemplate;

import java.util.List;

public class EmailTemplateSelectionListAdapter extends ArrayAdapter<EmailTemplate> {

    private LayoutInflater inflater;

    /**
     * getView inflates its own layouts, so the resource ids passed to ArrayAdapter aren't used for
     * these rows.
     */
    public EmailTemplateSelectionListAdapter(Context context, int resource, int textViewResourceId, List<EmailTemplate> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns (0 and 1), or ListView
        // may hand back a row of the wrong kind.
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView call isEnabled per row, which is how header rows become
        // unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        EmailTemplate template = getItem(position);
        boolean isEnabled;
        if (template.isHeader()) {
            isEnabled = false;
        } else {
            isEnabled = true;
        }
        return isEnabled;
    }

    @Override
    public int getItemViewType(int position) {
        EmailTemplate template = getItem(position);
        int viewType;
        if (template.isHeader()) {
            viewType = 0;
        } else {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        ItemViewHolder holder;

        // A non-header row; any recycled convertView here was built by this branch, so its tag is
        // an ItemViewHolder.
        if (viewType != 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.email_template_selection_list_row, parent, false);
                holder = new ItemViewHolder();
                holder.templateName = ((TextView) convertView.findViewById(R.id.template_name));
                holder.selectedCheckBox = ((ImageView) convertView.findViewById(R.id.selected_check_box));

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            EmailTemplate template = getItem(position);

            holder.templateName.setText(template.getSubject());

            // Visibility is set both ways on every bind because a recycled row may still show the
            // check from an earlier template.
            if (template.isSelected()) {
                holder.selectedCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.selectedCheckBox.setVisibility(View.GONE);
            }

        } else {
            HeaderViewHolder headerHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.email_template_selection_header_row, parent, false);
                headerHolder = new HeaderViewHolder();
                headerHolder.headerName = ((TextView) convertView.findViewById(R.id.header_name));

                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderViewHolder) convertView.getTag();
            }

            // Header rows reuse the template's subject as the section title.
            EmailTemplate headerEmailTemplateTitle = getItem(position);

            headerHolder.headerName.setText(headerEmailTemplateTitle.getSubject());

        }

        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    static class ItemViewHolder {
        TextView templateName;
        ImageView selectedCheckBox;
    }

    static class HeaderViewHolder {
        TextView headerName;
    }
}
