/*
 * Turns a flat list of attachment containers into two kinds of rows. Containers flagged as headers
 * become disabled section titles reading "<name> Attachments". All other containers become
 * attachment rows with a clickable body and an optional overflow button. Each attachment row's
 * body and overflow button carry the row position under LIST_POSITION_TAG_KEY, so the shared click
 * listeners passed in can find the item. The overflow button appears only when overflow buttons
 * are enabled and the attachment is editable or a chart.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.AttachmentContainer;

import java.util.List;

public class ArrangementAttachmentContainersListAdapter extends ArrayAdapter<AttachmentContainer> {

    /**
     * The holder is cached in the row's tag. container and overflowButton are set only for
     * attachment rows and stay null in header rows.
     */
    static class ViewHolder {
        TextView titleView;
        View container;
        View overflowButton;
    }

    private LayoutInflater inflater;

    private View.OnClickListener onContainerClickListener;

    private View.OnClickListener onOverflowClickListener;

    private View.OnClickListener onChartClickListener;

    /**
     * This is a single switch for every row. When it is false, no overflow button is shown even
     * for editable or chart attachments.
     */
    private boolean showOverflowButtons;

    public ArrangementAttachmentContainersListAdapter(Context context, int layoutResource,
                                                      int textViewResourceId, List<AttachmentContainer> arrangementAttachments,
                                                      View.OnClickListener onContainerClickListener, View.OnClickListener onOverflowClickListener,
                                                      View.OnClickListener onChartClickListener, boolean showOverflowButtons) {
        super(context, layoutResource, textViewResourceId, arrangementAttachments);
        this.onContainerClickListener = onContainerClickListener;
        this.onOverflowClickListener = onOverflowClickListener;
        this.onChartClickListener = onChartClickListener;
        this.showOverflowButtons = showOverflowButtons;

        inflater = LayoutInflater.from(context);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        AttachmentContainer container = getItem(position);

        // Because getViewTypeCount returns 2 and getItemViewType separates the kinds, a recycled
        // convertView always matches this position's kind. A header holder therefore never reaches
        // the attachment branch with null views.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.arrangement_attachments_section_header, parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.arrangement_attachments_list_row, parent, false);
                    viewHolder.container = convertView.findViewById(R.id.attachment_container);
                    // The body listener is attached once at inflation. Recycled rows tell apart
                    // which item was clicked by the position tag that is reset on every bind.
                    viewHolder.container.setOnClickListener(onContainerClickListener);
                    viewHolder.overflowButton = convertView.findViewById(R.id.attachment_overflow_button);
                    break;
            }
            // Both row layouts must contain R.id.title, since both kinds of holder read it here.
            viewHolder.titleView = convertView.findViewById(R.id.title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (getItemViewType(position) == 0) {
            viewHolder.titleView.setText(container.getContainerName() + " Attachments");
        }  else {
            viewHolder.titleView.setText(container.getContainerName());
            // Positions are re-tagged on every bind, because a recycled row may now show a
            // different item.
            viewHolder.container.setTag(R.id.LIST_POSITION_TAG_KEY, position);
            viewHolder.overflowButton.setTag(R.id.LIST_POSITION_TAG_KEY, position);
            // An attachment that is both editable and a chart gets the overflow listener, because
            // the editable check is made first.
            if (showOverflowButtons && (container.getAttachment().isEditable() || container.getAttachment().isChart())) {
                viewHolder.overflowButton.setVisibility(View.VISIBLE);
                if (container.getAttachment().isEditable()) {
                    viewHolder.overflowButton.setOnClickListener(onOverflowClickListener);
                } else if (container.getAttachment().isChart()) {
                    viewHolder.overflowButton.setOnClickListener(onChartClickListener);
                }
            } else {
                // The listener is also cleared, so a recycled row that once showed the button
                // carries no stale handler.
                viewHolder.overflowButton.setVisibility(View.GONE);
                viewHolder.overflowButton.setOnClickListener(null);
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override

    public int getItemViewType(int position) {
        AttachmentContainer container = getItem(position);
        // The return value must stay within 0 and 1 to agree with getViewTypeCount and the switch
        // in getView.
        return container.isHeaderContainer() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        AttachmentContainer container = getItem(position);
        // Header rows cannot be clicked. areAllItemsEnabled returning false is what makes the list
        // consult this per position.
        return !container.isHeaderContainer();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
