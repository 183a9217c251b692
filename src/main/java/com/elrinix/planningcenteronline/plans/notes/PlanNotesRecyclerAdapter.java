/*
 * Adapts the fragment's shared notes list, read by reference, into three row kinds: a PlanNoteAdd
 * item becomes the add row (type 2), an item with a negative id becomes a category header (type
 * 0), and every other item becomes a note row (type 1). Only note rows get the tap and long-press
 * listeners, and each bound row is tagged with its position so those listeners can find the note.
 * The add row's inner section is shown or collapsed according to addSectionVisible, which the
 * fragment sets from the plan's permissions.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.planningcenteronline.views.PinnedHeaderItemDecoration;

import java.util.List;

public class PlanNotesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PinnedHeaderItemDecoration.PinnedHeaderAdapter {

    private final List<PlanNote> notes;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener addClickListener;

    private boolean addSectionVisible = false;

    @Override
    public boolean isPinned(int position) {
        // Only the first row is pinned; after a load that is a header unless the first notes have
        // a null category.
        return position == 0;
    }

    public PlanNotesRecyclerAdapter(List<PlanNote> notes, View.OnClickListener clickListener,
                                    View.OnLongClickListener longClickListener,
                                    View.OnClickListener addClickListener) {
        this.notes = notes;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.addClickListener = addClickListener;
        // Stable ids come straight from getItemId, so ids must be unique across header, note and
        // add rows.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public long getItemId(int position) {
        return notes.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.plan_notes_list_header_row, parent, false);
                viewHolder = new PlanNoteCategoryHeaderViewHolder(root);
                break;
            }
            case 1: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.plan_notes_list_row, parent, false);
                viewHolder = new PlanNoteViewHolder(root);
                break;
            }
            case 2: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.plan_notes_add_section, parent, false);
                viewHolder = new PlanNoteAddViewHolder(root);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        PlanNote note = notes.get(position);
        // PlanNoteAdd is checked first, so the add row's id never decides its type.
        if (note instanceof PlanNoteAdd) {
            return 2;
        } else if (note.getId() < 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setAddSectionVisible(boolean addSectionVisible) {
        // Rebinds only on an actual change, so repeated permission updates with the same result
        // cost nothing.
        if (this.addSectionVisible != addSectionVisible) {
            this.addSectionVisible = addSectionVisible;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlanNote note = notes.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                PlanNoteCategoryHeaderViewHolder viewHolder = (PlanNoteCategoryHeaderViewHolder) holder;
                viewHolder.categoryText.setText(note.getCategoryName());
                break;
            }
            case 1: {
                PlanNoteViewHolder viewHolder = (PlanNoteViewHolder) holder;
                if (note.getNote() != null) {
                    viewHolder.noteText.setText(note.getNote());
                } else {
                    // Clears recycled rows explicitly so a null note does not show a previous
                    // row's text.
                    viewHolder.noteText.setText(null);
                }
                break;
            }
            case 2: {
                PlanNoteAddViewHolder viewHolder = (PlanNoteAddViewHolder) holder;
                // GONE collapses the section completely rather than leaving blank space.
                viewHolder.addNoteSection.setVisibility(addSectionVisible ? View.VISIBLE : View.GONE);
                break;
            }
        }
        // Read back by the fragment's noteClickListener as the index into the notes list.
        holder.itemView.setTag(position);
    }

    /**
     * Not static because it needs the adapter's click listeners.
     */
    class PlanNoteViewHolder extends RecyclerView.ViewHolder {

        public TextView noteText;

        public PlanNoteViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            itemView.setOnLongClickListener(longClickListener);
            noteText = itemView.findViewById(R.id.note);
        }
    }

    static class PlanNoteCategoryHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView categoryText;

        public PlanNoteCategoryHeaderViewHolder(View itemView) {
            super(itemView);
            categoryText = itemView.findViewById(R.id.category);
        }
    }

    class PlanNoteAddViewHolder extends RecyclerView.ViewHolder {

        public View addNoteSection;
        public View addButton;

        /**
         * The add button posts through addClickListener whether or not the surrounding section is
         * visible.
         */
        public PlanNoteAddViewHolder(View itemView) {
            super(itemView);
            addNoteSection = itemView.findViewById(R.id.add_note_section);
            addButton = itemView.findViewById(R.id.plan_section_add_button);
            addButton.setOnClickListener(addClickListener);
        }
    }
}
