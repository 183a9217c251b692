/*
 * Shows each attachment row of a cursor as a list row holding its file name. newView inflates the
 * row and stores its title view in a ViewHolder tag. bindView reads that tag back whenever the row
 * is bound or reused, and converts the current cursor row into an Attachment through the data
 * helper.
 */
package com.elrinix.planningcenteronline.plans.attachments;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.utils.StringUtils;

import androidx.cursoradapter.widget.CursorAdapter;

public class AttachmentsListAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    private AttachmentsDataHelper dataHelper;

    public AttachmentsListAdapter(Context c, Cursor Cursor, int f, AttachmentsDataHelper dataHelper) {
        super(c, Cursor, f);
        init(c, dataHelper);
    }

    private void init(Context context, AttachmentsDataHelper dataHelper) {
        this.dataHelper = dataHelper;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to this row's position, so the helper reads
        // the row being bound.
        Attachment rowItem = dataHelper.createAttachmentFromCursor(cursor);
        ViewHolder holder = (ViewHolder) view.getTag();

        // With a null filename the text is cleared, so a reused row does not keep its earlier title.
        if (rowItem.getFilename() != null) {
            holder.titleView.setText(StringUtils.trimOrEmpty(rowItem.getFilename()));
        } else {
            holder.titleView.setText("");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself. The parent is still
        // passed so the layout's parameters are applied.
        View view = inflater.inflate(R.layout.plan_attachments_list_row, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.title);
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the title view so rebinding a reused row skips findViewById.
     */
    static class ViewHolder {
        TextView titleView;
    }
}
