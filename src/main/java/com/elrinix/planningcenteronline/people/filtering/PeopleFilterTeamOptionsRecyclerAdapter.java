/*
 * Shows each team filter option as a list row: the team name in the header color, then the service
 * type name in the sub-item color, plus a checkbox for the option's selection state. Each row's
 * view is tagged with its option and shares one click listener, so the listener can tell which
 * option was tapped. Rows have stable ids taken from the team id. calculateDiff compares a new
 * list against the current one on team id and displayed fields, but it neither replaces the
 * adapter's list nor notifies it.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class PeopleFilterTeamOptionsRecyclerAdapter extends RecyclerView.Adapter<PeopleFilterTeamOptionsRecyclerAdapter.OptionContainerViewHolder> {


    /**
     * Kept by reference and never reassigned. Changes to this list are what getItemCount,
     * getItemId and onBindViewHolder see.
     */
    private final List<TeamsFilterOptionContainer> containers;
    private final View.OnClickListener itemClickListener;

    /**
     * Both spans are built once from resource colors and reused for every row that is bound.
     */
    private final ForegroundColorSpan headerSpan;
    private final ForegroundColorSpan subItemSpan;

    public PeopleFilterTeamOptionsRecyclerAdapter(final List<TeamsFilterOptionContainer> containers,
                                                  final View.OnClickListener itemClickListener,
                                                  final Context context) {
        this.containers = containers;
        this.itemClickListener = itemClickListener;

        headerSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.filter_section_header_title_text_color));

        subItemSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.filter_sub_item_text_color));

        // With stable ids, each team id must be unique in the list and must not change for the
        // same item. The ids come from getItemId.
        setHasStableIds(true);

    }

    /**
     * The callback's constructor takes the new list first and the current list second, so the old
     * positions refer to this.containers. The caller has to bring the adapter's list in line with
     * newList and dispatch the result itself.
     */
    public DiffUtil.DiffResult calculateDiff(final List<TeamsFilterOptionContainer> newList) {
        return DiffUtil.calculateDiff(new TeamsFilterOptionsContainerDiffCallback(newList, this.containers));
    }

    @Override
    public int getItemCount() {
        return containers.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the team id, the same key that areItemsTheSame compares.
        return containers.get(position).getTeamId();
    }

    @Override
    public void onBindViewHolder(PeopleFilterTeamOptionsRecyclerAdapter.OptionContainerViewHolder vh, int position) {
        TeamsFilterOptionContainer container = containers.get(position);
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(container.getTeamName());
        // The team name ends here. For example, team "Band" gives 4: the header span covers 0..4,
        // and after "  Vocals" is appended the sub-item span covers 4..12, including the two
        // spaces.
        int serviceTypeStart = span.length();
        span.append("  ").append(container.getServiceTypeName());

        // Team name in the header color, service type name in the sub item color
        span.setSpan(headerSpan, 0, serviceTypeStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(subItemSpan, serviceTypeStart, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        vh.titleText.setText(span);

        vh.checkBox.setChecked(container.isSelected());
        // The click listener reads this tag to find the option behind the tapped row.
        vh.itemView.setTag(R.id.TEAMS_FILTER_OPTION_CONTAINER, container);
        vh.itemView.setOnClickListener(itemClickListener);
        // Each bound row is made visible again, whatever visibility the recycled view had before.
        vh.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public PeopleFilterTeamOptionsRecyclerAdapter.OptionContainerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View optionRow = LayoutInflater.from(context).inflate(R.layout.people_filter_team_options_list_row, parent, false);
        return new PeopleFilterTeamOptionsRecyclerAdapter.OptionContainerViewHolder(optionRow);
    }

    /**
     * Two options count as the same item when their team ids match. Their contents count as the
     * same when the name, service type id and name, and selection all match.
     */
    private static class TeamsFilterOptionsContainerDiffCallback extends DiffUtil.Callback {

        private final List<TeamsFilterOptionContainer> newList;
        private final List<TeamsFilterOptionContainer> oldList;

        TeamsFilterOptionsContainerDiffCallback(final List<TeamsFilterOptionContainer> newList,
                                                final List<TeamsFilterOptionContainer> oldList) {
            this.newList = newList;
            this.oldList = oldList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // TextUtils.equals treats two null names as equal, and a null and a non-null name as
            // different.
            return TextUtils.equals(oldList.get(oldItemPosition).getTeamName(), newList.get(newItemPosition).getTeamName())
                    &&
                    oldList.get(oldItemPosition).getServiceTypeId() == newList.get(newItemPosition).getServiceTypeId()
                    &&
                    TextUtils.equals(oldList.get(oldItemPosition).getServiceTypeName(), newList.get(newItemPosition).getServiceTypeName())
                    &&
                    oldList.get(oldItemPosition).isSelected() == newList.get(newItemPosition).isSelected();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getTeamId() == newList.get(newItemPosition).getTeamId();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }
    }

    /**
     * Looks up the title and checkbox once per inflated row so binding does not search the view
     * tree again.
     */
    static class OptionContainerViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        CheckBox checkBox;

        public OptionContainerViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.option_text);
            checkBox = (CheckBox) itemView.findViewById(R.id.option_checkbox);
        }
    }
}
