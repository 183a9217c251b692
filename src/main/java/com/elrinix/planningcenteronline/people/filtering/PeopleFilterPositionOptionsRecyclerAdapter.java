/*
 * Shows team position options in a RecyclerView, where each row joins position, team and service
 * type names in two colors beside a selection check box. The adapter reads the list passed to its
 * constructor directly, keys rows by position ID and can compute a DiffUtil result between that
 * list and a new one. Each bound row carries its option container as a tag plus the shared click
 * listener, so the listener decides what a tap does.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

public class PeopleFilterPositionOptionsRecyclerAdapter extends RecyclerView.Adapter<PeopleFilterPositionOptionsRecyclerAdapter.OptionContainerViewHolder> {

    /**
     * This list is final and read directly, so the shown rows can only change through changes to
     * this list's own contents.
     */
    private final List<TeamsFilterOptionContainer> containers;
    private final View.OnClickListener clickListener;
    /**
     * Colors are resolved from resources once in the constructor, and every row reuses these two
     * span objects.
     */
    private final ForegroundColorSpan sectionHeaderColorSpan;
    private final ForegroundColorSpan subItemColorSpan;

    static class OptionContainerViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        CheckBox checkBox;

        public OptionContainerViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.option_text);
            checkBox = (CheckBox) itemView.findViewById(R.id.option_checkbox);
        }
    }

    public PeopleFilterPositionOptionsRecyclerAdapter(List<TeamsFilterOptionContainer> containers, View.OnClickListener clickListener, Context context) {
        this.containers = containers;
        this.clickListener = clickListener;
        sectionHeaderColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.filter_section_header_title_text_color));
        subItemColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.filter_sub_item_text_color));
        // Stable IDs come from getItemId, so each container's position ID must be unique within
        // the list.
        setHasStableIds(true);
    }

    /**
     * Compares the current list, as old, with newTeamOptions, as new. It only computes the result
     * and leaves the list and the views untouched.
     */
    public DiffUtil.DiffResult calculateDiff(final List<TeamsFilterOptionContainer> newTeamOptions) {
        return DiffUtil.calculateDiff(new TeamsFilterOptionsContainerDiffCallback(newTeamOptions, containers));
    }

    @Override
    public int getItemCount() {
        return containers.size();
    }

    @Override
    public long getItemId(int position) {
        // Row identity is the position ID alone, which matches areItemsTheSame below.
        return containers.get(position).getPositionId();
    }

    @Override
    public void onBindViewHolder(OptionContainerViewHolder holder, int position) {
        TeamsFilterOptionContainer container = containers.get(position);
        // Builds "Position  (Team)  Service type". For example, position "Bass", team "Band" and
        // service type "Sunday" give middle = 4 + 8 = 12. The header color covers 0 to 12, and the
        // sub-item color covers the rest, including its two leading spaces.
        SpannableStringBuilder styledText = new SpannableStringBuilder();
        styledText.append(container.getPositionName());
        // A null or empty team name skips the bracketed part, so the header color then covers only
        // the position name.
        if (!TextUtils.isEmpty(container.getTeamName())) {
            styledText.append(" ").append(" ").append("(").append(container.getTeamName()).append(")");
        }
       int middle = styledText.length();
        styledText.append("  ").append(container.getServiceTypeName());
        styledText.setSpan(sectionHeaderColorSpan, 0, middle, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(subItemColorSpan, middle, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.text.setText(styledText);
        holder.checkBox.setChecked(container.isSelected());
        // The tag lets the shared click listener recover which container the tapped row shows.
        holder.itemView.setTag(R.id.TEAMS_FILTER_OPTION_CONTAINER, container);
        holder.itemView.setOnClickListener(clickListener);
        // Visibility is set on every bind, so a reused view always comes back visible whatever
        // state it had before.
        holder.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public OptionContainerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.people_filter_team_options_list_row, parent, false);
        return new OptionContainerViewHolder(view);
    }

    /**
     * Tells DiffUtil that items are the same when their position IDs match. Their contents are the
     * same only when the names, the team ID and the selection flag also match.
     */
    private static class TeamsFilterOptionsContainerDiffCallback extends DiffUtil.Callback {
        private final List<TeamsFilterOptionContainer> newList;
        private final List<TeamsFilterOptionContainer> oldList;

        /**
         * The first argument is the new list and the second is the old one, and calculateDiff
         * passes them in that order.
         */
        TeamsFilterOptionsContainerDiffCallback(final List<TeamsFilterOptionContainer> newPeople, final List<TeamsFilterOptionContainer> oldPeople) {
            this.newList = newPeople;
            this.oldList = oldPeople;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getPositionId() == newList.get(newItemPosition).getPositionId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Example: the same position ID with the selection flipped counts as the same item
            // with changed contents. DiffUtil then reports a change at that row instead of a
            // removal plus an insertion.
            return
                TextUtils.equals(oldList.get(oldItemPosition).getPositionName(), newList.get(newItemPosition).getPositionName()) &&
                    oldList.get(oldItemPosition).getPositionId() == newList.get(newItemPosition).getPositionId() &&
                    TextUtils.equals(oldList.get(oldItemPosition).getTeamName(), newList.get(newItemPosition).getTeamName()) &&
                    oldList.get(oldItemPosition).getTeamId() == newList.get(newItemPosition).getTeamId() &&
                    TextUtils.equals(oldList.get(oldItemPosition).getServiceTypeName(), newList.get(newItemPosition).getServiceTypeName()) &&
                    oldList.get(oldItemPosition).isSelected() == newList.get(newItemPosition).isSelected();
        }
    }
}
