/*
 * Adapts a caller-owned list of note categories to a RecyclerView, one row per category showing
 * its name. Item ids come from the category ids, which makes them stable. Every row's view gets
 * the shared click listener once and has its current position as its tag, which the listener
 * reads.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;

import java.util.List;

public class PlanItemNoteCategorySelectionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; whoever changes the list must notify the adapter.
     */
    private List<PlanItemNoteCategory> categories;
    private View.OnClickListener itemClickListener;

    public PlanItemNoteCategorySelectionRecyclerAdapter(List<PlanItemNoteCategory> categories,
                                                        View.OnClickListener itemClickListener) {
        this.categories = categories;
        this.itemClickListener = itemClickListener;
        // Stable ids must be set before the adapter is attached to a RecyclerView, and they rely
        // on each category id being unique in the list.
        this.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        PlanItemNoteCategory category = categories.get(position);
        return category.getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View theView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.plan_item_note_category_selection_list_row, parent, false);
        return (RecyclerView.ViewHolder) new ItemNoteCategoryViewHolder(theView);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemNoteCategoryViewHolder itemNoteCategoryViewHolder = (ItemNoteCategoryViewHolder) holder;
        itemNoteCategoryViewHolder.categoryName.setText(categories.get(position).getName());
        // Overwritten on every bind because holders are reused for other positions.
        holder.itemView.setTag(position);
    }

    class ItemNoteCategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView categoryName;

        public ItemNoteCategoryViewHolder(View theView) {
            super(theView);
            // Attached once per holder because the listener does not depend on the position.
            theView.setOnClickListener(itemClickListener);
            categoryName = theView.findViewById(R.id.category_name);
        }
    }
}
