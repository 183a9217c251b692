/*
 * Binds each plan of a list into a row with titles, optional series and plan-title details, and
 * confirmed or pending icons. The adapter holds the caller's list by reference, so the caller
 * changes that list and then calls a notify method. Stable row ids come from plan ids. Every row
 * shares one click listener, attached when its holder is created, and the bound position is stored
 * in the item view's tag for that listener to read.
 */
package com.elrinix.planningcenteronline.plans;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class ServiceTypePlansRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not copied; the fragment refills this same list instance.
     */
    private final List<Plan> plans;
    private final View.OnClickListener clickListener;

    public ServiceTypePlansRecyclerAdapter(List<Plan> plans, View.OnClickListener clickListener) {
        this.plans = plans;
        this.clickListener = clickListener;
        // Stable ids depend on getItemId giving a distinct value for each plan in the list.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public long getItemId(int position) {
        return plans.get(position).getId();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        Plan plan = plans.get(position);

        ServiceTypePlanViewHolder serviceTypePlanViewHolder = (ServiceTypePlanViewHolder)viewHolder;

        // Icons and bold titles apply only when the plan has service times and a status. "C" shows
        // confirmed and "U" shows pending. Any other status hides both icons while the titles
        // still turn bold.
        if (plan.getServiceTimeCount() > 0 && plan.getCombinedStatus() != null) {
            if (plan.getCombinedStatus().equals("C")) {
                serviceTypePlanViewHolder.confirmedIcon.setVisibility(View.VISIBLE);
                serviceTypePlanViewHolder.pendingIcon.setVisibility(View.INVISIBLE);
            } else if (plan.getCombinedStatus().equals("U")) {
                serviceTypePlanViewHolder.confirmedIcon.setVisibility(View.INVISIBLE);
                serviceTypePlanViewHolder.pendingIcon.setVisibility(View.VISIBLE);
            } else {
                serviceTypePlanViewHolder.confirmedIcon.setVisibility(View.INVISIBLE);
                serviceTypePlanViewHolder.pendingIcon.setVisibility(View.INVISIBLE);
            }
            serviceTypePlanViewHolder.title1.setTypeface(null, Typeface.BOLD);
            serviceTypePlanViewHolder.title2.setTypeface(null, Typeface.BOLD);
        } else {
            serviceTypePlanViewHolder.title1.setTypeface(null, Typeface.NORMAL);
            serviceTypePlanViewHolder.title2.setTypeface(null, Typeface.NORMAL);
            serviceTypePlanViewHolder.confirmedIcon.setVisibility(View.INVISIBLE);
            serviceTypePlanViewHolder.pendingIcon.setVisibility(View.INVISIBLE);
        }



        // hasTitle1 records that the plan title already fills the titles, so it is not repeated as
        // detail2. Example: with no service times, a title of Rehearsal and dates present, both
        // titles read Rehearsal. With one service time, the titles show the trimmed dates instead.
        boolean hasTitle1 = false;
        if (plan.getDates() != null) {
            if (plan.getServiceTimeCount() == 0 && plan.getPlanTitle() != null && ! plan.getPlanTitle().equals("")) {
                serviceTypePlanViewHolder.title1.setText(plan.getPlanTitle().trim());
                serviceTypePlanViewHolder.title2.setText(plan.getPlanTitle().trim());
                hasTitle1 = true;
            } else {
                serviceTypePlanViewHolder.title1.setText(plan.getDates().trim());
                serviceTypePlanViewHolder.title2.setText(plan.getDates().trim());
            }
        } else {
            // With no dates, both titles are cleared.
            serviceTypePlanViewHolder.title1.setText("");
            serviceTypePlanViewHolder.title2.setText("");
        }

        boolean hasDetail1 = false;
        // The series title is shown untrimmed as detail1; null or empty hides it with GONE.
        if (plan.getSeriesTitle() != null && ! "".equals(plan.getSeriesTitle())) {
            serviceTypePlanViewHolder.detail1.setText(plan.getSeriesTitle());
            serviceTypePlanViewHolder.detail1.setVisibility(View.VISIBLE);
            hasDetail1 = true;
        } else {
            serviceTypePlanViewHolder.detail1.setVisibility(View.GONE);
        }

        boolean hasDetail2 = false;
        // Example: with dates null and a title of Rehearsal, hasTitle1 stays false, so Rehearsal
        // appears here as detail2.
        if (! hasTitle1 && plan.getPlanTitle() != null && ! "".equals(plan.getPlanTitle())) {
            serviceTypePlanViewHolder.detail2.setText(plan.getPlanTitle().trim());
            serviceTypePlanViewHolder.detail2.setVisibility(View.VISIBLE);
            hasDetail2 = true;
        } else {
            serviceTypePlanViewHolder.detail2.setVisibility(View.GONE);
        }

        // The two sections are alternatives. With neither detail, the title-only section shows
        // title1; otherwise the title-and-detail section shows title2 beside the details. Both
        // titles are set in every branch above, so whichever section shows has its text.
        if (! hasDetail1 && ! hasDetail2) {
            serviceTypePlanViewHolder.titleOnlySection.setVisibility(View.VISIBLE);
            serviceTypePlanViewHolder.titleAndDetailSection.setVisibility(View.INVISIBLE);
        } else {
            serviceTypePlanViewHolder.titleOnlySection.setVisibility(View.INVISIBLE);
            serviceTypePlanViewHolder.titleAndDetailSection.setVisibility(View.VISIBLE);

        }

        // Set again on every bind, because recycled holders move between positions. The fragment's
        // click listener reads this tag to pick the plan.
        serviceTypePlanViewHolder.itemView.setTag(position);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_type_plans_list_row, parent, false);
        return new ServiceTypePlanViewHolder(v);
    }

    class ServiceTypePlanViewHolder extends RecyclerView.ViewHolder {

        public View titleOnlySection;
        public TextView title1;
        public View titleAndDetailSection;
        public TextView title2;
        public TextView detail1;
        public TextView detail2;
        public View confirmedIcon;
        public View pendingIcon;

        public ServiceTypePlanViewHolder(View itemView) {
            super(itemView);

            // Attached once per holder. The shared listener tells rows apart only by the tag set
            // in onBindViewHolder.
            itemView.setOnClickListener(clickListener);

            titleOnlySection = itemView.findViewById(R.id.title_only_section);
            title1 = (TextView)itemView.findViewById(R.id.title_1);
            titleAndDetailSection = itemView.findViewById(R.id.title_and_detail_section);
            title2 = (TextView)itemView.findViewById(R.id.title_2);
            detail1 = (TextView)itemView.findViewById(R.id.detail_1);
            detail2 = (TextView)itemView.findViewById(R.id.detail_2);
            confirmedIcon = itemView.findViewById(R.id.plan_confirmed);
            pendingIcon = itemView.findViewById(R.id.plan_pending);
        }
    }
}
