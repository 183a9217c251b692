/*
 * Shows a plan item's attachments as list rows. Each row displays the file name and a divider.
 * getView reuses a recycled row when one is given and reads its cached ViewHolder; otherwise it
 * inflates a new row and caches the views it needs. The divider is hidden on the last row only.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;

public class PlanItemAttachmentsListAdapter extends ArrayAdapter<Attachment> {

    private LayoutInflater inflater;

    public PlanItemAttachmentsListAdapter(Context context, int resource, int textViewResourceId, List<Attachment> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v;
        ViewHolder holder;
        // A null convertView means nothing can be recycled, so a new row is inflated and its
        // holder is stored in the tag for later reuse.
        if (convertView == null) {
            v = inflater.inflate(R.layout.plan_item_attachments_list_row, parent, false);
            holder = new ViewHolder();
            holder.filename = v.findViewById(R.id.plan_item_attachment);
            holder.divider = v.findViewById(R.id.divider);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        Attachment p = getItem(position);
        // A null item or filename clears the row's text.
        if (p != null && p.getFilename() != null) {
            holder.filename.setText(StringUtils.trimOrEmpty(p.getFilename()));
        } else {
            holder.filename.setText("");
        }

        // With three items, position 2 hides its divider and positions 0 and 1 show theirs. The
        // else branch must set VISIBLE again, because a recycled row may still carry GONE from an
        // earlier time it was the last row.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Holds the two views found once at inflation, so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView filename;
        View divider;

    }
}
