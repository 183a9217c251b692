package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One row per conflicted plan, showing its confirmed assignments and a decline or ignore choice.
 * It keeps the caller's list, so later changes show once the caller notifies.
 */
public class BlockoutConflictsRecyclerAdapter extends RecyclerView.Adapter<BlockoutConflictsRecyclerAdapter.BlockoutConflictViewHolder>
{

    private Context context;
    private List<Plan> plans;
    private RadioGroup.OnCheckedChangeListener checkedChangeListener;
    private ImageLoader itemListener;

    private ForegroundColorSpan categoryColorSpan;
    private ForegroundColorSpan positionColorSpan;

    public BlockoutConflictsRecyclerAdapter(Context context, List<Plan> plans, RadioGroup.OnCheckedChangeListener checkedChangeListener, ImageLoader itemListener)
    {
        this.context = context;
        this.plans = plans;
        this.checkedChangeListener = checkedChangeListener;
        this.itemListener = itemListener;
        // Created once and reused on every row.
        categoryColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.my_schedule_category_text_color));
        positionColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.my_schedule_position_text_color));
    }

    @Override
    public void onBindViewHolder(BlockoutConflictViewHolder holder, int position)
    {
        Plan plan = plans.get(position);
        holder.datesView.setText(plan.getShortDates());
        holder.serviceTypeView.setText(StringUtils.trimOrEmpty(plan.getServiceTypeName()));
        // Rows are recycled, so the previous plan's schedule items must go before this plan's are
        // added.
        holder.scheduleContainer.removeAllViews();
        for (PlanPerson planPerson : plan.getPlanPeople())
        {
            // only include confirmed people
            if ("C".equals(planPerson.getStatus()))
            {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                // Example: position "Drums" and category "Band" give "Drums  Band". The position
                // colour covers 0 to 7, including the gap, and the category colour covers 7 to 11.
                // Without a category no spans are set.
                String position_name = planPerson.getPosition() != null ? planPerson.getPosition().trim() : "";
                sb.append(position_name);
                if (planPerson.getCategoryName() != null && !planPerson.getCategoryName().equals(""))
                {
                    if (sb.length() > 0)
                    {
                        sb.append("  ");
                    }
                    int start = sb.length();
                    sb.append(planPerson.getCategoryName().trim());
                    sb.setSpan(positionColorSpan, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(categoryColorSpan, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                BlockoutConflictScheduleItemView itemView = new BlockoutConflictScheduleItemView(
                        context, sb, planPerson, itemListener
                );
                holder.scheduleContainer.addView(itemView);
            }
        }

        // Detach first so that checking the saved choice does not fire the callback and rewrite
        // the plan.
        holder.declineIgnoreTabs.setOnCheckedChangeListener(null);
        if (plan.isDeclined())
        {
            holder.declineIgnoreTabs.check(R.id.decline_button);
        }
        else
        {
            holder.declineIgnoreTabs.check(R.id.ignore_button);
        }
        holder.declineIgnoreTabs.setOnCheckedChangeListener(checkedChangeListener);
        // The fragment uses this position to find the plan that was changed.
        holder.declineIgnoreTabs.setTag(position);
    }

    @Override
    public int getItemCount()
    {
        return plans.size();
    }

    @Override
    public BlockoutConflictViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blockout_conflicts_list_row, parent, false);

        return new BlockoutConflictViewHolder(view);
    }

    static class BlockoutConflictViewHolder extends RecyclerView.ViewHolder
    {

        TextView datesView;
        TextView serviceTypeView;
        LinearLayout scheduleContainer;
        RadioGroup declineIgnoreTabs;

        BlockoutConflictViewHolder(View itemView)
        {
            super(itemView);
            datesView = (TextView) itemView.findViewById(R.id.plan_dates);
            serviceTypeView = (TextView) itemView.findViewById(R.id.plan_service_type);
            scheduleContainer = (LinearLayout) itemView.findViewById(R.id.my_schedule_confirmed_item_container);
            declineIgnoreTabs = (RadioGroup) itemView.findViewById(R.id.decline_ignore_tabs);
        }
    }
}
