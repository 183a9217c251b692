/*
 * Lists attachment entries in two row kinds: item entries and attachment entries. Item entries use
 * the header layout and are disabled, so they cannot be selected. Attachment entries show a
 * downloading indicator while their attachment is downloading. Because getItemViewType and
 * getViewTypeCount agree on types 0 and 1, the ListView hands getView a recycled view only of the
 * same kind, so the cached holder matches the layout.
 */
package com.elrinix.planningcenteronline.plans.attachments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.AttachmentContainer;

import java.util.List;

public class PlanAttachmentContainersListAdapter extends ArrayAdapter<AttachmentContainer> {

    private LayoutInflater inflater;

    public PlanAttachmentContainersListAdapter(Context context, int resource, int textViewResourceId, List<AttachmentContainer> attachments) {
        super(context, resource, textViewResourceId, attachments);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returning false makes the ListView ask isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * 0 is the header type and 1 the attachment type. These must match the switch in getView and
     * stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        AttachmentContainer container = getItem(position);
        if (container.isHeaderContainer()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        AttachmentContainer container = getItem(position);
        return !container.isHeaderContainer();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        AttachmentContainer item = getItem(position);
        ViewHolder holder;
        // A new view is inflated only when nothing is recycled. Otherwise the holder stored on the
        // recycled view is reused.
        if (convertView == null) {
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    v = inflater.inflate(R.layout.plan_attachments_list_header_row, parent, false);
                    break;
                case 1:
                    v = inflater.inflate(R.layout.plan_attachments_list_row, parent, false);
                    break;
                default:
                    v = null;
            }
            holder = new ViewHolder();
            holder.titleView = (TextView) v.findViewById(R.id.title);
            holder.downloadingIndicator = v.findViewById(R.id.downloading_indicator);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        holder.titleView.setText(item.getContainerName());
        // The indicator is hidden on every bind, so a recycled row does not keep it visible from
        // an earlier entry. It is shown again only below.
        holder.downloadingIndicator.setVisibility(View.GONE);
        // Header entries are skipped here, since an item entry can be built with no attachment.
        if (!item.isHeaderContainer()) {
            if (item.getAttachment().isDownloading()) {
                holder.downloadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    static class ViewHolder {
        TextView titleView;
        View downloadingIndicator;
    }
}
