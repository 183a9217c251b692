/*
 * Shows plan item notes as list rows, each with a category name and the note text. The click,
 * long-click and overflow listeners are optional and shared by all rows; every row stores its
 * position in the tags of its container and overflow view so that a shared listener can find the
 * note. With no click or long-click listener the container is disabled, and with no overflow
 * listener the overflow button is hidden. The disabled flag makes isEnabled report false for every
 * row.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanItemNote;

import java.util.List;

public class PlanItemNotesListAdapter extends ArrayAdapter<PlanItemNote> {

    private int rowLayoutId;
    private LayoutInflater layoutInflater;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;
    private View.OnClickListener overflowClickListener;

    /**
     * Read only by isEnabled, where true means every row reports as not enabled.
     */
    private boolean disabled = false;


    public PlanItemNotesListAdapter(Context context, int rowLayoutId, int textViewResourceId, List<PlanItemNote> objects,
                                    View.OnClickListener itemClickListener,
                                    View.OnLongClickListener itemLongClickListener,
                                    View.OnClickListener overflowClickListener) {
        super(context, rowLayoutId, textViewResourceId, objects);
        this.layoutInflater = LayoutInflater.from(context);
        this.rowLayoutId = rowLayoutId;
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
        this.overflowClickListener = overflowClickListener;

    }

    /**
     * This only changes what isEnabled reports; no refresh of the list is triggered here.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Returning false makes ListView ask isEnabled for each position, which is what lets the
     * disabled flag take effect.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(rowLayoutId, parent, false);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.plan_item_note_container);
            // A row with neither listener is disabled so that it does not respond as pressable.
            if(itemClickListener == null && itemLongClickListener == null) {
                holder.container.setEnabled(false);
            }
            holder.container.setOnClickListener(itemClickListener);
            holder.container.setOnLongClickListener(itemLongClickListener);
            holder.overflowContainer = convertView.findViewById(R.id.overflow_button_container);
            // The listeners are fixed for the adapter's life, so setting visibility and listeners
            // once per inflated row is enough.
            if(overflowClickListener == null) {
                holder.overflowContainer.setVisibility(View.GONE);
            }
            holder.overflowContainer.setOnClickListener(overflowClickListener);
            holder.category = (TextView) convertView.findViewById(R.id.plan_item_note_category);
            holder.note = (TextView) convertView.findViewById(R.id.plan_item_note);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.bottomBorder = convertView.findViewById(R.id.bottom_border);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // recycled rows must report their current position
        holder.container.setTag(position);
        holder.overflowContainer.setTag(position);

        PlanItemNote note = getItem(position);
        if (note != null) {
            holder.category.setText(note.getCategoryName());
            holder.note.setText(note.getNote());
        }
        // For example, with two notes, position 1 shows the bottom border and position 0 shows a
        // divider; both branches set both views because rows are reused.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
            holder.bottomBorder.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.bottomBorder.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
       // Gives the same answer for every position.
       return !disabled;
    }

    /**
     * Cached view lookups for one row, kept in the row view's tag.
     */
    class ViewHolder {
        public View container;
        private View overflowContainer;
        public TextView category;
        public TextView note;
        View divider;
        View bottomBorder;
    }
}
