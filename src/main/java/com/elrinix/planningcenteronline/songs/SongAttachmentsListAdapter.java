/*
 * Binds a cursor of attachment rows to list rows that show each attachment's display name and,
 * optionally, an overflow button. newView inflates a row once, wires the two click listeners given
 * to the constructor and keeps the views in a ViewHolder stored as the row's tag. bindView reuses
 * that holder for each cursor row and tags both clickable views with the cursor position, so the
 * shared listeners can tell which row was tapped.
 */
package com.elrinix.planningcenteronline.songs;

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

public class SongAttachmentsListAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private AttachmentsDataHelper attachmentsDataHelper;

    private View.OnClickListener attachmentClickListener;
    private View.OnClickListener overflowClickListener;
    /**
     * When false, the overflow button is hidden on every row.
     */
    private boolean showOverflow;

    public SongAttachmentsListAdapter(Context context, Cursor c, int flags,
                                      View.OnClickListener attachmentClickListener, View.OnClickListener overflowClickListener,
                                      boolean showOverflow,
                                      AttachmentsDataHelper attachmentsDataHelper) {
        super(context, c, flags);
        this.attachmentClickListener = attachmentClickListener;
        this.overflowClickListener = overflowClickListener;
        this.showOverflow = showOverflow;
        this.attachmentsDataHelper = attachmentsDataHelper;
        inflater = LayoutInflater.from(context);
    }

    class ViewHolder {
        View container;
        TextView nameView;
        View overflowButton;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        Attachment a = attachmentsDataHelper.createAttachmentFromCursor(cursor);
        holder.nameView.setText(a.getDisplayName());
        // Rows are recycled, so the position tags are rewritten on every bind instead of being set
        // once in newView.
        holder.container.setTag(R.id.LIST_POSITION_TAG_KEY, cursor.getPosition());
        holder.overflowButton.setTag(R.id.LIST_POSITION_TAG_KEY, cursor.getPosition());
        // The button appears only if the adapter allows overflow and this attachment reports
        // itself editable.
        if(showOverflow && a.isEditable()) {
            holder.overflowButton.setVisibility(View.VISIBLE);
        } else {
            holder.overflowButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.song_attachments_list_row, parent, false);
        holder.container = view.findViewById(R.id.attachment_container);
        // Listeners are set once per inflated view; the position tags written in bindView tell
        // them which row was clicked.
        holder.container.setOnClickListener(attachmentClickListener);
        holder.nameView = view.findViewById(R.id.song_attachment_name);
        holder.overflowButton = view.findViewById(R.id.attachment_overflow_button);
        holder.overflowButton.setOnClickListener(overflowClickListener);
        view.setTag(holder);
        return view;
    }

}
