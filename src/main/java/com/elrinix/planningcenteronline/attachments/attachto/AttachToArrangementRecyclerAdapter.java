/*
 * Shows a song's arrangements as selectable rows, marking the one whose id matches the selected
 * id. The list is held by reference, so the owning fragment refills it and calls
 * notifyDataSetChanged. Each row carries its Arrangement as the view tag, and the shared click
 * listener reads that tag.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.List;

public class AttachToArrangementRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Arrangement> arrangements;

    private String selectedArrangementId;

    private View.OnClickListener itemClickListener;

    public AttachToArrangementRecyclerAdapter(List<Arrangement> arrangements, String selectedArrangementId,
                                              View.OnClickListener itemClickListener) {
        this.arrangements = arrangements;
        this.selectedArrangementId = selectedArrangementId;
        this.itemClickListener = itemClickListener;
        // Stable ids come from getItemId, which uses the arrangement id, so RecyclerView can keep
        // row identity across data set changes.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return arrangements.size();
    }

    @Override
    public long getItemId(int position) {
        return arrangements.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Arrangement detail = arrangements.get(position);
        ArrangementViewHolder vh = (ArrangementViewHolder) holder;
        vh.titleView.setText(detail.getName());
        // The selected id is a string, so it is compared with the arrangement id converted to
        // text, e.g. "42" matches id 42; a null selection hides every row's indicator.
        if (selectedArrangementId != null) {
            vh.selectedIndicator.setVisibility(
                            selectedArrangementId.equals(String.valueOf(detail.getId())) ?
                            View.VISIBLE : View.GONE);
        } else {
            vh.selectedIndicator.setVisibility(View.GONE);
        }
        // The click listener has no position argument, so the bound arrangement is stored on the
        // row for it to read.
        holder.itemView.setTag(detail);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attach_to_row, parent, false);
        return new ArrangementViewHolder(v);
    }

    private class ArrangementViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        private View selectedIndicator;

        public ArrangementViewHolder(View itemView) {
            super(itemView);
            // The listener is attached once per holder rather than per bind, and it relies on the
            // tag set in onBindViewHolder.
            itemView.setOnClickListener(itemClickListener);
            titleView = itemView.findViewById(R.id.title);
            selectedIndicator = itemView.findViewById(R.id.selected_indicator);
        }
    }
}
