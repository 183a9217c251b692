package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows pending plans in a grid whose rows hold columnCount items each. The item list is owned by
 * planDiffer, and every item spans one column.
 */
public class MySchedulePendingPlansListAdapter
		extends RecyclerView.Adapter<MySchedulePendingPlansListAdapter.PendingViewHolder>
		implements SpanSizeProvider {

	/**
	 * Plans are matched by id. A matched plan is only rebound when a field this adapter draws has
	 * changed.
	 */
	private static final DiffUtil.ItemCallback<Plan> PLAN_DIFF_CALLBACK = new DiffUtil.ItemCallback<Plan>() {
		@Override
		public boolean areContentsTheSame(
				Plan oldItem,
				Plan newItem
		) {
			// If either plan's people list is null, the contents count as changed. The size check
			// must stay ahead of hasSamePeople, which indexes both lists up to the old list's
			// size.
			return oldItem.isNotViewable() == newItem.isNotViewable() &&
					oldItem.getOrganization().getId() == newItem.getOrganization().getId() &&
					oldItem.getServiceTypeId() == newItem.getServiceTypeId() &&
					TextUtils.equals(oldItem.getShortDates(), newItem.getShortDates()) &&
					TextUtils.equals(oldItem.getServiceTypeName(), newItem.getServiceTypeName()) &&
					TextUtils.equals(oldItem.getOrganization().getName(), newItem.getOrganization().getName()) &&
					oldItem.isSplitExpanded() == newItem.isSplitExpanded() &&
					oldItem.isPlanPeopleIncludeCurrentPerson() == newItem.isPlanPeopleIncludeCurrentPerson() &&
					oldItem.getPlanPeople() != null && newItem.getPlanPeople() != null &&
					oldItem.getPlanPeople().size() == newItem.getPlanPeople().size() &&
					hasSamePeople(oldItem.getPlanPeople(), newItem.getPlanPeople());
		}

		// Both lists are expected to have the same size.
		private boolean hasSamePeople(List<PlanPerson> oldPersonList, List<PlanPerson> newPersonList) {
			// People are compared by index, so the same people in a new order count as a change.
			// Two empty lists compare as the same.
			boolean hasSamePeople = false;
			for (int i = 0; i < oldPersonList.size(); i++) {
				if (oldPersonList.get(i).getId() != newPersonList.get(i).getId() ||
						oldPersonList.get(i).isCanAcceptPartial() != newPersonList.get(i).isCanAcceptPartial() ||
						!TextUtils.equals(oldPersonList.get(i).getPosition(), newPersonList.get(i).getPosition()) ||
						!TextUtils.equals(oldPersonList.get(i).getCategoryName(), newPersonList.get(i).getCategoryName()) ||
						!TextUtils.equals(oldPersonList.get(i).getStatus(), newPersonList.get(i).getStatus()) ||
						!TextUtils.equals(oldPersonList.get(i).getPersonPhotoThumbnail(), newPersonList.get(i).getPersonPhotoThumbnail()) ||
						!TextUtils.equals(oldPersonList.get(i).getPositionDisplayTimes(), newPersonList.get(i).getPositionDisplayTimes()) ||
						!TextUtils.equals(oldPersonList.get(i).getScheduleId(), newPersonList.get(i).getScheduleId())
				) {
					return hasSamePeople;
				}
			}
			hasSamePeople = true;

			return hasSamePeople;
		}

		@Override
		public boolean areItemsTheSame(
				Plan oldItem,
				Plan newItem
		) {
			// Only the plan id decides identity, so edits to a plan's fields become a change
			// rather than a remove and insert.
			return oldItem.getId() == newItem.getId();
		}
	};
	/**
	 * The differ sends notify calls to this adapter and computes diffs off the main thread. The
	 * current list changes only when a diff result is dispatched.
	 */
	private final AsyncListDiffer<Plan> planDiffer =
			new AsyncListDiffer<>(this, PLAN_DIFF_CALLBACK);
	private View.OnClickListener headerClickListener;
	private View.OnClickListener planTimeClickListener;
	private View.OnClickListener personAcceptListener;
	private View.OnClickListener personDeclineListener;
	private View.OnClickListener acceptOrDeclineListener;
	private View.OnClickListener acceptAllListener;
	private View.OnClickListener declineAllListener;
	private int currentOrganizationId;
	private ImageLoader imageLoader;
	private boolean splitEnabled;
	private int columnCount;
	private ForegroundColorSpan categoryColorSpan;
	private ForegroundColorSpan positionColorSpan;
	private Context context;
	private MySchedulePlanExpansionStateChangeListener planExpansionListener;
	/**
	 * Reads the position that dispatchClick stored in the view tag. A click that did not pass
	 * through dispatchClick would have no tag to unbox.
	 */
	private View.OnClickListener splitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AnalyticsManager.getInstance().trackEventWithAttributes(context, "Dashboard Split For Plan Pressed");
			toggleSplitForPosition((Integer) v.getTag(R.id.MY_SCHEDULE_POSITION), true);
		}
	};
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleSplitForPosition((Integer) v.getTag(R.id.MY_SCHEDULE_POSITION), false);
		}
	};

	public MySchedulePendingPlansListAdapter(
			Context context,
			View.OnClickListener headerClickListener,
			View.OnClickListener planTimeClickListener,
			View.OnClickListener personAcceptListener,
			View.OnClickListener personDeclineListener,
			View.OnClickListener acceptOrDeclineListener,
			View.OnClickListener acceptAllListener,
			View.OnClickListener declineAllListener,
			MySchedulePlanExpansionStateChangeListener planExpansionListener,
			int currentOrganizationId,
			boolean splitEnabled,
			int columnCount,
			ImageLoader imageLoader
	) {
		this.headerClickListener = headerClickListener;
		this.planTimeClickListener = planTimeClickListener;
		this.personAcceptListener = personAcceptListener;
		this.personDeclineListener = personDeclineListener;
		this.acceptOrDeclineListener = acceptOrDeclineListener;
		this.acceptAllListener = acceptAllListener;
		this.declineAllListener = declineAllListener;
		this.planExpansionListener = planExpansionListener;
		this.currentOrganizationId = currentOrganizationId;
		this.splitEnabled = splitEnabled;
		this.columnCount = columnCount;
		this.categoryColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.my_schedule_category_text_color));
		this.positionColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.my_schedule_position_text_color));
		this.context = context;
		this.imageLoader = imageLoader;
		// Item ids come from getItemId, which returns the plan id.
		setHasStableIds(true);
	}

	/**
	 * Changes the Plan object held in the current list in place, tells the listener, then rebinds
	 * the grid row that holds it.
	 */
	private void toggleSplitForPosition(
			int position,
			boolean isSplitExpanded
	) {
		List<Plan> plans = planDiffer.getCurrentList();
		Plan p = plans.get(position);
		p.setSplitExpanded(isSplitExpanded);
		if (planExpansionListener != null) {
			planExpansionListener.onPlanExpansionChanged(p);
		}
		// Refresh the whole grid row that contains the changed plan
		int startingRangeGroupIndex = (position / columnCount);
		int start = startingRangeGroupIndex * columnCount;
		notifyItemRangeChanged(start, columnCount);
	}

	@Override
	public int getSpanSize(int position) {
		// Every plan fills exactly one grid column.
		return 1;
	}

	@Override
	public int getItemCount() {
		return planDiffer.getCurrentList().size();
	}

	@Override
	public long getItemId(int position) {
		return planDiffer.getCurrentList().get(position).getId();
	}

	public Plan getPlan(int position) {
		return planDiffer.getCurrentList().get(position);
	}

	@Override
	public void onBindViewHolder(
			PendingViewHolder vh,
			int position
	) {

		// Holders are recycled, so every visibility, alpha and tag below is set on each bind, not
		// just on change.
		List<Plan> plans = planDiffer.getCurrentList();
		Plan p = plans.get(position);

		// The header can be tapped only when the current person is on the plan or the plan is
		// viewable.
		vh.headerSection.setClickable(p.isPlanPeopleIncludeCurrentPerson() || !p.isNotViewable());
		vh.headerSection.setEnabled(true);
		vh.headerSection.setVisibility(View.VISIBLE);
		// Only the first row of a plan shows its header
		if (position > 0) {
			// Only the item directly before is checked, so a plan id that repeats later with a gap
			// still shows its header.
			Plan prevPlan = plans.get(position - 1);
			if (prevPlan.getId() == p.getId()) {
				vh.headerSection.setVisibility(View.GONE);
			}
		}
		// These tags carry the plan's ids to the header click listener.
		vh.headerSection.setTag(R.id.MY_SCHEDULE_PLAN_IS_NOT_VIEWABLE, p.isNotViewable());
		vh.headerSection.setTag(R.id.MY_SCHEDULE_PLAN_ORG_ID, p.getOrganization().getId());
		vh.headerSection.setTag(R.id.MY_SCHEDULE_PLAN_SERVICE_TYPE_ID, p.getServiceTypeId());
		vh.headerSection.setTag(R.id.MY_SCHEDULE_PLAN_PLAN_ID, p.getId());
		vh.datesText.setText(p.getShortDates());
		// Plans that do not include the current person are drawn at half alpha.
		if (p.isPlanPeopleIncludeCurrentPerson()) {
			vh.datesText.setAlpha(1.0f);
		} else {
			vh.datesText.setAlpha(0.5f);
		}
		vh.serviceTypeText.setText(StringUtils.trimOrEmpty(p.getServiceTypeName()));
		if (!p.isPlanPeopleIncludeCurrentPerson()) {
			vh.serviceTypeText.setAlpha(0.5f);
		} else {
			vh.serviceTypeText.setAlpha(1.0f);
		}
		vh.organizationText.setText(p.getOrganization().getName());
		// The organization name is shown only for plans outside the current organization.
		if (p.getOrganization().getId() != currentOrganizationId) {
			vh.organizationText.setVisibility(View.VISIBLE);
		} else {
			vh.organizationText.setVisibility(View.GONE);
		}

		// Clears the person views left over from the previous plan bound to this holder.
		vh.peopleContainer.removeAllViews();

		// Set when any person may accept part of the plan. It is only used below when the plan has
		// exactly one person.
		boolean canAcceptPartial = false;

		// getPlanPeople must not be null here, or binding throws.
		for (PlanPerson pp : p.getPlanPeople()) {

			if (pp.isCanAcceptPartial()) {
				canAcceptPartial = true;
			}

			SpannableStringBuilder positionCategory = new SpannableStringBuilder();
			positionCategory.append(pp.getPosition() != null ? pp.getPosition().trim() : "");
			// If the position is "Vocals" and the category is "Band", the text is "Vocals  Band".
			// The position color covers 0 to 8, including the two spaces, and the category color
			// covers 8 to 12. Without a category, no color span is set at all.
			if (pp.getCategoryName() != null && !pp.getCategoryName().equals("")) {
				if (positionCategory.length() > 0) {
					positionCategory.append("  ");
				}
				int start = positionCategory.length();
				positionCategory.append(pp.getCategoryName().trim());
				positionCategory.setSpan(
						positionColorSpan,
						0,
						start,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				);
				positionCategory.setSpan(
						categoryColorSpan,
						start,
						positionCategory.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
				);
			}

			// Each person view gets vh.clickHandler, so a click inside it reaches the split
			// listener with this item's position tagged.
			MySchedulePendingItemView piv =
					new MySchedulePendingItemView(
							context,
							personAcceptListener,
							personDeclineListener,
							acceptOrDeclineListener,
							vh.clickHandler,
							positionCategory,
							pp,
							p.isSplitExpanded(),
							p.getId(),
							imageLoader
					);
			vh.peopleContainer.addView(piv);
		}

		// Default button state for every bind. The single-person branch below may override it.
		vh.acceptAllButton.setVisibility(View.VISIBLE);
		vh.acceptAllButton.setOnClickListener(acceptAllListener);
		vh.acceptAllButton.setTag(R.id.MY_SCHEDULE_PLAN_ID, p.getId());
		vh.declineAllButton.setVisibility(View.VISIBLE);
		vh.declineAllButton.setOnClickListener(declineAllListener);
		vh.declineAllButton.setTag(R.id.MY_SCHEDULE_PLAN_ID, p.getId());
		vh.acceptOrDeclineButton.setVisibility(View.GONE);
		// A single person never gets the split control. INVISIBLE rather than GONE keeps its space
		// so row heights line up.
		if (p.getPlanPeople().size() == 1) {
			vh.splitButtonContainer.setVisibility(View.INVISIBLE);
			// When partial acceptance is allowed, one accept-or-decline button replaces the
			// accept-all and decline-all buttons. It is tagged with that person's schedule id.
			if (canAcceptPartial) {
				vh.acceptAllButton.setVisibility(View.GONE);
				vh.declineAllButton.setVisibility(View.GONE);
				vh.acceptOrDeclineButton.setVisibility(View.VISIBLE);
				vh.acceptOrDeclineButton.setOnClickListener(acceptOrDeclineListener);
				vh.acceptOrDeclineButton.setTag(R.id.MY_SCHEDULE_PLAN_PERSON_SCHEDULE_ID, p.getPlanPeople().get(0).getScheduleId());
				vh.acceptOrDeclineButton.setTag(R.id.MY_SCHEDULE_PLAN_ID, p.getId());
			}
		} else {
			vh.splitButtonContainer.setVisibility(View.VISIBLE);
			// The split and cancel buttons swap places according to the plan's expansion state.
			if (p.isSplitExpanded()) {
				vh.splitButton.setVisibility(View.INVISIBLE);
				vh.cancelButton.setVisibility(View.VISIBLE);
			} else {
				vh.splitButton.setVisibility(View.VISIBLE);
				vh.cancelButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public PendingViewHolder onCreateViewHolder(
			ViewGroup viewGroup,
			int position
	) {
		// Passing false lets RecyclerView attach the row itself while the parent's layout params
		// still apply.
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(
						R.layout.my_schedule_pending_list_row,
						viewGroup, false);
		return new PendingViewHolder(
				view,
				headerClickListener,
				planTimeClickListener,
				splitClickListener,
				cancelClickListener);
	}

	/**
	 * Row ranges in toggleSplitForPosition depend on columnCount, so every item is rebound when it
	 * changes.
	 */
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
		notifyDataSetChanged();
	}

	/**
	 * Pass a new list each time. The differ ignores a resubmitted identical instance, and the list
	 * must not change after submission.
	 */
	public void setPlans(List<Plan> plans) {
		planDiffer.submitList(plans);
	}

	/**
	 * Caches the row's views and wraps the click listeners so each click carries the item
	 * position.
	 */
	static class PendingViewHolder
			extends RecyclerView.ViewHolder {

		View planContainer;
		View headerSection;
		TextView datesText;
		LinearLayout peopleContainer;
		View timeButton;
		TextView acceptAllButton;
		TextView declineAllButton;
		TextView acceptOrDeclineButton;
		TextView serviceTypeText;
		TextView organizationText;
		View splitButtonContainer;
		TextView splitButton;
		TextView cancelButton;
		/**
		 * The split listener, reused by clickHandler for clicks inside person views.
		 */
		private View.OnClickListener clickListener;

		PendingViewHolder(
				View v,
				View.OnClickListener headerClickListener,
				View.OnClickListener planTimeClickListener,
				View.OnClickListener splitClickListener,
				View.OnClickListener cancelClickListener
		) {
			super(v);
			this.planContainer = v.findViewById(R.id.my_schedule_pending_container);
			this.headerSection = v.findViewById(R.id.header_section);
			this.datesText = (TextView) v.findViewById(R.id.plan_dates);
			this.timeButton = v.findViewById(R.id.plan_time_button);
			this.peopleContainer = (LinearLayout)
					v.findViewById(R.id.my_schedule_pending_item_container);
			this.serviceTypeText = (TextView) v.findViewById(R.id.plan_service_type);
			this.organizationText = (TextView)
					v.findViewById(R.id.organization_name);
			this.acceptAllButton = (TextView)
					ViewUtils.findView(v, R.id.accept_all_for_plan_button);
			this.declineAllButton = (TextView)
					ViewUtils.findView(v, R.id.decline_all_for_plan_button);
			this.acceptOrDeclineButton = (TextView)
					ViewUtils.findView(v, R.id.accept_or_decline_for_plan_button);
			this.splitButtonContainer = ViewUtils.findView(v, R.id.split_button_container);
			this.splitButton = (TextView) ViewUtils.findView(v, R.id.split_button);
			this.cancelButton = (TextView) ViewUtils.findView(v, R.id.cancel_button);
			this.clickListener = splitClickListener;

			// A null listener leaves the view with no click listener.
			this.headerSection.setOnClickListener(
					headerClickListener == null
							? null
							: new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dispatchClick(v, headerClickListener);
						}
					}
			);

			this.timeButton.setOnClickListener(
					planTimeClickListener == null
							? null
							: new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dispatchClick(v, planTimeClickListener);
						}
					}
			);

			this.splitButton.setOnClickListener(
					splitClickListener == null
							? null
							: new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dispatchClick(v, splitClickListener);
						}
					}
			);

			this.cancelButton.setOnClickListener(
					cancelClickListener == null
							? null
							: new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dispatchClick(v, cancelClickListener);
						}
					}
			);
		}

		// Tags the view with the adapter position before forwarding the click
		private void dispatchClick(
				View v,
				View.OnClickListener listener
		) {
			if (listener != null) {
				// NO_POSITION while the item is being removed or laid out. The click is then
				// dropped.
				int pos = getBindingAdapterPosition();
				if (pos != RecyclerView.NO_POSITION) {
					// splitClickListener and cancelClickListener read this tag.
					v.setTag(R.id.MY_SCHEDULE_POSITION, pos);
					listener.onClick(v);
				}
			}
		}

		View.OnClickListener clickHandler =
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dispatchClick(view, clickListener);
					}
				};


	}
}
