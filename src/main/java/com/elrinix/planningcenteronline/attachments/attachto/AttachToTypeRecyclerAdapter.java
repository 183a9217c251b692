/*
 * Shows a list of string options in attach_to_row rows and marks the one equal to the selected
 * value. Every row shares the click listener passed in. Each bound row carries its string as the
 * view tag, so the listener can read the choice from the clicked view.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class AttachToTypeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so the count and rows reflect the list as it is at bind time.
     */
    private final List<String> items;
    private final String selectedValue;
    private final View.OnClickListener clickListener;

    private class TypeViewHolder extends RecyclerView.ViewHolder {

        private final View selectedIndicatorView;
        private final TextView titleView;

        public TypeViewHolder(View view) {
            super(view);
            // Attached once per holder; the tag set in onBindViewHolder tells the listener which
            // item was tapped.
            view.setOnClickListener(clickListener);
            titleView = (TextView) view.findViewById(R.id.title);
            selectedIndicatorView = view.findViewById(R.id.selected_indicator);
        }
    }

    public AttachToTypeRecyclerAdapter(List<String> items, String selectedValue, View.OnClickListener clickHandler) {
        this.items = items;
        this.selectedValue = selectedValue;
        this.clickListener = clickHandler;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String item = items.get(position);
        TypeViewHolder typeViewHolder = (TypeViewHolder) holder;
        typeViewHolder.titleView.setText(item);
        // Visibility is set in every case because recycled rows keep the state of their previous
        // item; a null selected value leaves every marker hidden.
        if (selectedValue != null) {
            typeViewHolder.selectedIndicatorView.setVisibility(
                    selectedValue.equals(item) ? View.VISIBLE : View.GONE);
        } else {
            typeViewHolder.selectedIndicatorView.setVisibility(View.GONE);
        }
        // Reset on each bind so a recycled row reports its current item, not the one it showed
        // before.
        holder.itemView.setTag(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attach_to_row, viewGroup, false);
        return new TypeViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
