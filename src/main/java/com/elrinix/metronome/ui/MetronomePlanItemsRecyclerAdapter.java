/*
 * Binds plan items to a RecyclerView as one title row each. The adapter reads the list it was
 * given by reference, so the owner changes that list and calls notifyDataSetChanged instead of
 * passing in a new list.
 */
package com.elrinix.metronome.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.metronome.R;
import com.elrinix.pco.models.plans.PlanItem;

import java.util.List;

public class MetronomePlanItemsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PlanItem> planItems;

    public MetronomePlanItemsRecyclerAdapter(List<PlanItem> planItems) {
        this.planItems = planItems;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged. This relies on each
        // item's getId staying the same for that item.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return planItems.size();
    }

    @Override
    public long getItemId(int position) {
        return planItems.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.metronome_plan_item, parent, false);
        return new PlanItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlanItem planItem = planItems.get(position);
        ((PlanItemViewHolder)holder).titleView.setText(planItem.getTitle());
    }

    /**
     * Caches the title view once per inflated row, so binding does not search the row each time.
     */
    private class PlanItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public PlanItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.plan_item_title);
        }
    }
}
