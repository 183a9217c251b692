/*
 * RecyclerView adapter that renders each plan as a row showing its dates, its service type name
 * and a confirmed or unconfirmed status icon. The caller supplies the list and one shared click
 * listener. Each row carries its position as a tag, so the listener can look up the plan in the
 * same list.
 */
package com.elrinix.planningcenteronline.people.profile.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.planningcenteronline.plans.MyScheduleConfirmedPlansAdapter;

import java.util.List;

public class ProfileScheduleAdapter extends RecyclerView.Adapter<ProfileScheduleAdapter.ProfileScheduleViewHolder> {

  public static final String TAG = ProfileScheduleAdapter.class.getName();

  /**
   * Held by reference, not copied, so the caller must notify the adapter after changing it.
   */
  private List<Plan> plans;

  private View.OnClickListener onClickListener;

  public ProfileScheduleAdapter(List<Plan> plans, View.OnClickListener onClickListener) {
    this.plans = plans;
    this.onClickListener = onClickListener;
  }

  @Override
  public void onBindViewHolder(ProfileScheduleViewHolder holder, int position) {
    Plan plan = plans.get(position);

    // Both icons are reset first because a recycled holder keeps the visibility from its last
    // binding; a status other than C or U, or null, shows neither icon.
    holder.confirmedStatusIcon.setVisibility(View.INVISIBLE);
    holder.unconfirmedStatusIcon.setVisibility(View.INVISIBLE);

    // "C" marks a confirmed plan, "U" an unconfirmed one
    if (plan.getCombinedStatus() != null) {
      if (plan.getCombinedStatus().equals("C")) {
        holder.confirmedStatusIcon.setVisibility(View.VISIBLE);
        holder.unconfirmedStatusIcon.setVisibility(View.INVISIBLE);
      } else if (plan.getCombinedStatus().equals("U")) {
        holder.unconfirmedStatusIcon.setVisibility(View.VISIBLE);
        holder.confirmedStatusIcon.setVisibility(View.INVISIBLE);
      }
    }

    holder.datesText.setText(plan.getShortDates());
    holder.serviceTypeText.setText(StringUtils.trimOrEmpty(plan.getServiceTypeName()));
    // The shared listener reads the position stored under this key to find the row's plan.
    holder.itemView.setTag(R.id.PROFILE_SCHEDULE_ROW_TAG_KEY, position);

    holder.itemView.setOnClickListener(onClickListener);
  }

  @Override
  public int getItemCount() {
    return plans.size();
  }

  @Override
  public ProfileScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_schedule_list_row, parent, false);
    return new ProfileScheduleViewHolder(v);
  }


  /**
   * Looks up the row's views once per inflated row, so binding does not search the view tree
   * again.
   */
  static class ProfileScheduleViewHolder extends RecyclerView.ViewHolder {

    TextView datesText;
    TextView serviceTypeText;
    View confirmedStatusIcon;
    View unconfirmedStatusIcon;

    ProfileScheduleViewHolder(View itemView) {
      super(itemView);

      confirmedStatusIcon = itemView.findViewById(R.id.confirmed_status_icon);
      unconfirmedStatusIcon = itemView.findViewById(R.id.unconfirmed_status_icon);

      datesText = (TextView) itemView.findViewById(R.id.plan_dates);
      serviceTypeText = (TextView) itemView.findViewById(R.id.plan_service_type);
    }

  }

}
