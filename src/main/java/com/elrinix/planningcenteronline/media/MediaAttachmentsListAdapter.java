/*
 * Shows a cursor of attachment rows as a list of filenames, with a row click listener and an
 * overflow click listener supplied by the caller. Each row's container and overflow button are
 * tagged with their cursor position under LIST_POSITION_TAG_KEY, so the shared listeners can tell
 * which row was tapped. The overflow button appears only when the adapter allows it and the
 * attachment is editable, and the divider is hidden on the last row.
 */
package com.elrinix.planningcenteronline.media;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;

public class MediaAttachmentsListAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private View.OnClickListener rowClickListener;
    private View.OnClickListener overflowClickListener;
    private boolean showOverflowButton;
    private AttachmentsDataHelper dataHelper;

    public MediaAttachmentsListAdapter(Context context, Cursor c, int flags,
                                       View.OnClickListener rowClickListener, View.OnClickListener overflowClickListener, boolean showOverflowButton, AttachmentsDataHelper dataHelper) {
        super(context, c, flags);
        this.rowClickListener = rowClickListener;
        this.overflowClickListener = overflowClickListener;
        this.showOverflowButton = showOverflowButton;
        this.dataHelper = dataHelper;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Views are recycled, so every visibility and position tag is set again on each bind and
     * nothing from an earlier row is left behind.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // CursorAdapter has already moved the cursor to the row being bound, so the attachment
        // comes from the current position.
        Attachment attachment = dataHelper.createAttachmentFromCursor(cursor);
        holder.nameView.setText(attachment.getFilename());
        // Keyed tags are stored separately from the ViewHolder held through setTag(Object), so the
        // two do not overwrite each other.
        holder.container.setTag(R.id.LIST_POSITION_TAG_KEY, cursor.getPosition());
        holder.overflowButton.setTag(R.id.LIST_POSITION_TAG_KEY, cursor.getPosition());
        if (showOverflowButton && attachment.isEditable()) {
            holder.overflowButton.setVisibility(View.VISIBLE);
        } else {
            holder.overflowButton.setVisibility(View.GONE);
        }

        // With a count of 3, position 2 hides its divider and positions 0 and 1 show it; INVISIBLE
        // still keeps the divider's layout space.
        if (cursor.getPosition() == cursor.getCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listeners are attached once per inflated view rather than on every bind; they tell rows
     * apart through the position tags that bindView refreshes.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.media_attachments_list_row,
                parent, false);
        holder.container = view.findViewById(R.id.attachment_container);
        holder.container.setOnClickListener(rowClickListener);
        holder.nameView = view.findViewById(R.id.media_attachment_name);
        holder.overflowButton = view.findViewById(R.id.attachment_overflow_button);
        holder.overflowButton.setOnClickListener(overflowClickListener);
        holder.divider = view.findViewById(R.id.divider);
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the looked-up child views so that bindView does not search the layout on every bind.
     */
    class ViewHolder {
        TextView nameView;
        View container;
        View overflowButton;
        View divider;
    }
}
