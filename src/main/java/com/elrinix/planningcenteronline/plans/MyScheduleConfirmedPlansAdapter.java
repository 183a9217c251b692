package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.planningcenteronline.views.ViewUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Binds one row per plan (one grid cell each) and rebuilds that plan's person views on every bind.
 */
public class MyScheduleConfirmedPlansAdapter
    extends RecyclerView.Adapter<MyScheduleConfirmedPlansAdapter.ConfirmedViewHolder>
    implements SpanSizeProvider {

  /**
   * Every field that onBindViewHolder renders must be compared here. A displayed field left out of
   * this check will not refresh when only that field changes.
   */
  private static final DiffUtil.ItemCallback<Plan> planDiffCallback =
      new DiffUtil.ItemCallback<Plan>() {

        @Override
        public boolean areContentsTheSame(Plan oldPlan, Plan newPlan) {
          return oldPlan.isNotViewable() == newPlan.isNotViewable()
              && oldPlan.getOrganization().getId() == newPlan.getOrganization().getId()
              && oldPlan.getServiceTypeId() == newPlan.getServiceTypeId()
              && TextUtils.equals(oldPlan.getShortDates(), newPlan.getShortDates())
              && TextUtils.equals(oldPlan.getServiceTypeName(), newPlan.getServiceTypeName())
              && TextUtils.equals(
                  oldPlan.getOrganization().getName(), newPlan.getOrganization().getName())
              && oldPlan.isSplitExpanded() == newPlan.isSplitExpanded()
              && oldPlan.isPlanPeopleIncludeCurrentPerson()
                  == newPlan.isPlanPeopleIncludeCurrentPerson()
              && oldPlan.getPlanPeople() != null
              && newPlan.getPlanPeople() != null
              && oldPlan.getPlanPeople().size() == newPlan.getPlanPeople().size()
              && arePeopleContentsSame(oldPlan.getPlanPeople(), newPlan.getPlanPeople());
        }

        // Callers must check that both lists are the same size first. The comparison is
        // order-sensitive, so the same people in a new order count as changed.
        private boolean arePeopleContentsSame(
            List<PlanPerson> oldPeople, List<PlanPerson> newPeople) {
          for (int i = 0; i < oldPeople.size(); i++) {
            if (oldPeople.get(i).getId() != newPeople.get(i).getId()
                || !TextUtils.equals(oldPeople.get(i).getPosition(), newPeople.get(i).getPosition())
                || !TextUtils.equals(
                    oldPeople.get(i).getCategoryName(), newPeople.get(i).getCategoryName())
                || !TextUtils.equals(
                    oldPeople.get(i).getPersonPhotoThumbnail(),
                    newPeople.get(i).getPersonPhotoThumbnail())
                || !TextUtils.equals(
                    oldPeople.get(i).getPositionDisplayTimes(),
                    newPeople.get(i).getPositionDisplayTimes())
                || !TextUtils.equals(
                    oldPeople.get(i).getScheduleId(), newPeople.get(i).getScheduleId())
                || oldPeople.get(i).isCanRehearse() != newPeople.get(i).isCanRehearse()) {
              return false;
            }
          }
          return true;
        }

        @Override
        public boolean areItemsTheSame(Plan oldPlan, Plan newPlan) {
          // Identity is the plan id alone, which also backs getItemId with stable ids enabled.
          return oldPlan.getId() == newPlan.getId();
        }
      };

  private final AsyncListDiffer<Plan> planListDiffer;

  private boolean showOnlyMine;

  private Context context;

  private int currentOrganizationId;

  /*
   * Use a cached color span here so we dont create a new
   * one on every bind
   */
  private ForegroundColorSpan categoryColorSpan;
  private ForegroundColorSpan positionColorSpan;

  private View.OnClickListener personClickListener;
  private View.OnClickListener headerClickListener;
  private View.OnClickListener declineAllClickListener;
  private View.OnClickListener mediaPlayerClickListener;
  private View.OnClickListener planTimeClickListener;

  private MySchedulePlanExpansionStateChangeListener expansionStateListener;

  private ImageLoader imageLoader;

  private int spanCount;

  // Listener for individual event clicks - Expands the item
  private View.OnClickListener expandClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The position tag is set by dispatchClick just before this runs, so it is the holder's
          // current adapter position.
          setPlanExpanded((Integer) view.getTag(R.id.MY_SCHEDULE_POSITION), true);
        }
      };

  // Listener for individual event collapse clicks from the cancel button inside the expanded item
  private View.OnClickListener collapseClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setPlanExpanded((Integer) view.getTag(R.id.MY_SCHEDULE_POSITION), false);
        }
      };

  public MyScheduleConfirmedPlansAdapter(
      Context context,
      View.OnClickListener headerClickListener,
      View.OnClickListener planTimeClickListener,
      View.OnClickListener personOnClickListener,
      View.OnClickListener declineAllClickListener,
      View.OnClickListener mediaPlayerClickListener,
      MySchedulePlanExpansionStateChangeListener expansionStateListener,
      int currentOrganizationId,
      boolean showOnlyMine,
      int spanCount,
      ImageLoader imageLoader) {
    // Diff results are dispatched to this adapter, so item-range notifications come from the
    // differ rather than notifyDataSetChanged.
    planListDiffer = new AsyncListDiffer<>(this, planDiffCallback);
    this.headerClickListener = headerClickListener;
    this.planTimeClickListener = planTimeClickListener;
    this.personClickListener = personOnClickListener;
    this.declineAllClickListener = declineAllClickListener;
    this.mediaPlayerClickListener = mediaPlayerClickListener;
    this.expansionStateListener = expansionStateListener;
    this.currentOrganizationId = currentOrganizationId;
    this.showOnlyMine = showOnlyMine;
    this.spanCount = spanCount;
    categoryColorSpan =
        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.my_schedule_category_text_color));
    positionColorSpan =
        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.my_schedule_position_text_color));
    this.context = context;
    this.imageLoader = imageLoader;
    // Stable ids come from getItemId, which returns the plan id.
    setHasStableIds(true);
  }

  /**
   * Stops at the first person who can rehearse. The media player button is shown only when such a
   * person exists.
   */
  private boolean hasCanRehearsePerson(List<PlanPerson> planPeople) {
    boolean result = false;
    for (PlanPerson p : planPeople) {
      if (p.isCanRehearse()) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Change the expanded state of the Plan at the given position
   *
   * @param position position of Plan to change
   * @param expanded new expanded state
   */
  private void setPlanExpanded(int position, boolean expanded) {
    // This changes the Plan object held in the differ's current list in place, not a copy.
    Plan p = planListDiffer.getCurrentList().get(position);
    p.setSplitExpanded(expanded);
    if (expansionStateListener != null) {
      expansionStateListener.onPlanExpansionChanged(p);
    }
    // Notify the changes in this group to update layout
    int groupIndex = position / spanCount;
    notifyItemRangeChanged(groupIndex * spanCount, spanCount);
  }

  @Override
  public int getSpanSize(int position) {
    // Every plan takes exactly one column.
    return 1;
  }

  @Override
  public int getItemCount() {
    return planListDiffer.getCurrentList().size();
  }

  /**
   * Requires plan ids to be usable as stable ids across updates.
   */
  @Override
  public long getItemId(int position) {
    return planListDiffer.getCurrentList().get(position).getId();
  }

  public Plan getPlan(int i) {
    return planListDiffer.getCurrentList().get(i);
  }

  @Override
  public void onBindViewHolder(final ConfirmedViewHolder holder, int position) {
    Plan plan = planListDiffer.getCurrentList().get(position);

    // Only a plan the current person is in, or one that is viewable, can be opened from its
    // header.
    holder.headerView.setClickable(
        plan.isPlanPeopleIncludeCurrentPerson() || !plan.isNotViewable());
    // Enabled and visibility are reset because a recycled holder may carry a hidden header from an
    // earlier bind.
    holder.headerView.setEnabled(true);
    holder.headerView.setVisibility(View.VISIBLE);

    // When consecutive entries share a plan id, only the first shows the header.
    if (position > 0
        && planListDiffer.getCurrentList().get(position - 1).getId() == plan.getId()) {
      holder.headerView.setVisibility(View.GONE);
    }
    // These tags carry the plan identity so a shared header listener can tell which plan was
    // tapped.
    holder.headerView.setTag(
        R.id.MY_SCHEDULE_PLAN_IS_NOT_VIEWABLE, Boolean.valueOf(plan.isNotViewable()));
    holder.headerView.setTag(
        R.id.MY_SCHEDULE_PLAN_ORG_ID, Integer.valueOf(plan.getOrganization().getId()));
    holder.headerView.setTag(
        R.id.MY_SCHEDULE_PLAN_SERVICE_TYPE_ID, Integer.valueOf(plan.getServiceTypeId()));
    holder.headerView.setTag(R.id.MY_SCHEDULE_PLAN_PLAN_ID, Integer.valueOf(plan.getId()));
    holder.planDatesView.setText(plan.getShortDates());
    // Plans the current person is not in are drawn at half opacity.
    holder.planDatesView.setAlpha(plan.isPlanPeopleIncludeCurrentPerson() ? 1 : 0.5f);
    holder.serviceTypeView.setText(StringUtils.trimOrEmpty(plan.getServiceTypeName()));
    holder.serviceTypeView.setAlpha(plan.isPlanPeopleIncludeCurrentPerson() ? 1 : 0.5f);

    holder.organizationNameView.setText(plan.getOrganization().getName());
    // The organization name is shown only for plans outside the current organization.
    if (plan.getOrganization().getId() != currentOrganizationId) {
      holder.organizationNameView.setVisibility(View.VISIBLE);
    } else {
      holder.organizationNameView.setVisibility(View.GONE);
    }

    // The media player listener reads these keys back and unboxes them as Integer.
    holder.mediaPlayerView.setTag(
        R.id.MY_SCHEDULE_PLAN_ORG_ID, Integer.valueOf(plan.getOrganization().getId()));
    holder.mediaPlayerView.setTag(
        R.id.MY_SCHEDULE_PLAN_SERVICE_TYPE_ID, Integer.valueOf(plan.getServiceTypeId()));
    holder.mediaPlayerView.setTag(R.id.MY_SCHEDULE_PLAN_ID, Integer.valueOf(plan.getId()));

    holder.mediaPlayerView.setVisibility(
        plan.getPlanPeople() != null && hasCanRehearsePerson(plan.getPlanPeople())
            ? View.VISIBLE
            : View.GONE);

    // Recycled holders still contain the previous plan's person views, so the container is rebuilt
    // from scratch.
    holder.itemContainer.removeAllViews();

    if (plan.getPlanPeople() != null && plan.getPlanPeople().size() > 0) {
      holder.declineAllButton.setOnClickListener(declineAllClickListener);
      holder.declineAllButton.setTag(R.id.MY_SCHEDULE_PLAN_ID, Integer.valueOf(plan.getId()));
      // Expanded plans show the cancel and decline-all buttons. The container stops taking taps so
      // the expand listener doesn't fire again.
      if (plan.isSplitExpanded()) {
        holder.buttonDivider.setVisibility(View.VISIBLE);
        holder.cancelButton.setVisibility(View.VISIBLE);
        holder.declineAllButton.setVisibility(View.VISIBLE);
        holder.itemContainer.setClickable(false);
      } else {
        holder.buttonDivider.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.declineAllButton.setVisibility(View.GONE);
        holder.itemContainer.setClickable(true);
      }
      for (PlanPerson p : plan.getPlanPeople()) {
        // Build this spannable string for the view, it contains:
        // 1 - Position name, trimmed, colored
        // 2 - If available, Category name, trimmed, colored
        SpannableStringBuilder positionTitleBuilder = new SpannableStringBuilder();
        positionTitleBuilder.append(p.getPosition() != null ? p.getPosition().trim() : "");
        // Text is colored only when a category is present; position-only text keeps the default
        // color. For example, "Vocals" plus "Band" gives "Vocals  Band", with the position span
        // over 0..8 and the category span over 8..12.
        if (p.getCategoryName() != null && !p.getCategoryName().equals("")) {
          if (positionTitleBuilder.length() > 0) {
            // Two spaces separate the position from the category, and only when there is position
            // text.
            positionTitleBuilder.append("  ");
          }
          int startIndexOfCategory = positionTitleBuilder.length();
          positionTitleBuilder.append(p.getCategoryName().trim());
          positionTitleBuilder.setSpan(
              positionColorSpan, 0, startIndexOfCategory, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          positionTitleBuilder.setSpan(
              categoryColorSpan,
              startIndexOfCategory,
              positionTitleBuilder.length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        MyScheduleConfirmedItemView v =
            new MyScheduleConfirmedItemView(
                context,
                personClickListener,
                positionTitleBuilder,
                p,
                plan.isSplitExpanded(),
                plan.getId(),
                imageLoader);
        holder.itemContainer.addView(v);
      }
    }
  }

  @Override
  public ConfirmedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View listItem =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.my_schedule_confirmed_list_row, parent, false);
    return new ConfirmedViewHolder(
        listItem,
        headerClickListener,
        mediaPlayerClickListener,
        planTimeClickListener,
        expandClickListener,
        collapseClickListener);
  }

  public void setPlans(List<Plan> plans) {
    // The diff runs off the main thread. Until it finishes, getItemCount and getPlan still reflect
    // the previous list.
    planListDiffer.submitList(plans);
  }

  static class ConfirmedViewHolder extends RecyclerView.ViewHolder {

    View headerView;

    TextView planDatesView;

    TextView serviceTypeView;

    TextView organizationNameView;

    View mediaPlayerView;

    View planTimeButton;

    LinearLayout itemContainer;

    View buttonDivider;

    TextView declineAllButton;

    TextView cancelButton;

    ConfirmedViewHolder(
        View itemView,
        final View.OnClickListener headerListener,
        final View.OnClickListener mediaPlayerListener,
        final View.OnClickListener planTimeListener,
        final View.OnClickListener expandListener,
        final View.OnClickListener collapseListener) {
      super(itemView);
      headerView = itemView.findViewById(R.id.header_section);
      planDatesView = (TextView) itemView.findViewById(R.id.plan_dates);
      mediaPlayerView = itemView.findViewById(R.id.media_player);
      planTimeButton = itemView.findViewById(R.id.plan_time_button);
      buttonDivider = ViewUtils.findView(itemView, R.id.button_divider);
      declineAllButton =
          (TextView) ViewUtils.findView(itemView, R.id.decline_all_for_plan_button);
      cancelButton = (TextView) ViewUtils.findView(itemView, R.id.cancel_button);
      itemContainer =
          (LinearLayout) itemView.findViewById(R.id.my_schedule_confirmed_item_container);
      serviceTypeView = (TextView) itemView.findViewById(R.id.plan_service_type);
      organizationNameView = (TextView) itemView.findViewById(R.id.organization_name);

      // A null listener leaves that view without a click handler.
      headerView.setOnClickListener(
          headerListener == null
              ? null
              : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  dispatchClick(view, headerListener);
                }
              });

      mediaPlayerView.setOnClickListener(
          mediaPlayerListener == null
              ? null
              : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  dispatchClick(view, mediaPlayerListener);
                }
              });

      planTimeButton.setOnClickListener(
          planTimeListener == null
              ? null
              : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  dispatchClick(view, planTimeListener);
                }
              });

      itemContainer.setOnClickListener(
          expandListener == null
              ? null
              : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  dispatchClick(view, expandListener);
                }
              });

      cancelButton.setOnClickListener(
          collapseListener == null
              ? null
              : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  dispatchClick(view, collapseListener);
                }
              });
    }

    /**
     * Clicks on a holder with no bound position, such as one being removed, are dropped. Otherwise
     * the current position is written to the view's tag before the listener runs, since the
     * position can change after binding.
     */
    private void dispatchClick(View view, View.OnClickListener listener) {
      int position = getBindingAdapterPosition();
      if (position != RecyclerView.NO_POSITION) {
        view.setTag(R.id.MY_SCHEDULE_POSITION, position);
        listener.onClick(view);
      }
    }
  }
}
