package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows available signup sheets in a grid, one column per item. The list is owned by signupDiffer.
 */
public class MyScheduleSignupSheetsAdapter
		extends RecyclerView.Adapter<MyScheduleSignupSheetsAdapter.SignupSheetsViewHolder>
		implements SpanSizeProvider {

	private static final DiffUtil.ItemCallback<AvailableSignup> SIGNUP_DIFF_CALLBACK = new DiffUtil.ItemCallback<AvailableSignup>() {
		@Override
		public boolean areContentsTheSame(
				AvailableSignup oldItem,
				AvailableSignup newItem
		) {
			// Only fields the row draws, or that affect its state, decide whether a matched signup
			// is rebound.
			return oldItem.isLoggedInPerson() == newItem.isLoggedInPerson() &&
					TextUtils.equals(oldItem.getHouseholdMemberPhotoThumbnailUrl(), newItem.getHouseholdMemberPhotoThumbnailUrl()) &&
					TextUtils.equals(oldItem.getServiceTypeName(), newItem.getServiceTypeName()) &&
					oldItem.isSignupsAvailable() == newItem.isSignupsAvailable() &&
					TextUtils.equals(oldItem.getOrganizationName(), newItem.getOrganizationName()) &&
					oldItem.getOrganizationId() == newItem.getOrganizationId();
		}

		@Override
		public boolean areItemsTheSame(
				AvailableSignup oldItem,
				AvailableSignup newItem
		) {
			// The same sheet for two different people is two separate items.
			return oldItem.getId() == newItem.getId() &&
					oldItem.getPersonId() == newItem.getPersonId();
		}
	};
	/**
	 * Diffs run off the main thread. The current list changes only when the result is dispatched.
	 */
	private final AsyncListDiffer<AvailableSignup> signupDiffer =
			new AsyncListDiffer<>(this, SIGNUP_DIFF_CALLBACK);
	private View.OnClickListener clickListener;
	private int currentOrganizationId;
	private ImageLoader imageLoader;
	private boolean compactMode;
	private int columnCount;
	private int availableTextColor;
	private int newAvailableTextColor;

	public MyScheduleSignupSheetsAdapter(
			Context context,
			View.OnClickListener clickListener,
			int currentOrganizationId,
			boolean compactMode,
			int columnCount,
			ImageLoader imageLoader
	) {
		this.clickListener = clickListener;
		this.currentOrganizationId = currentOrganizationId;
		this.compactMode = compactMode;
		this.columnCount = columnCount;
		this.imageLoader = imageLoader;
		// Colors are resolved once here, so binding does no resource lookups.
		this.availableTextColor = ContextCompat.getColor(context, R.color.my_schedule_signups_available_text_color);
		this.newAvailableTextColor = ContextCompat.getColor(context, R.color.my_schedule_new_signups_available_text_color);
	}

	@Override
	public int getSpanSize(int position) {
		return 1;
	}

	public AvailableSignup getSignup(int position) {
		return signupDiffer.getCurrentList().get(position);
	}

	@Override
	public int getItemCount() {
		return signupDiffer.getCurrentList().size();
	}

	@Override
	public void onBindViewHolder(
			SignupSheetsViewHolder vh,
			int position
	) {

		// Recycled holders are reset on every bind.
		AvailableSignup signup = signupDiffer.getCurrentList().get(position);
		vh.headerSection.setEnabled(true);
		vh.headerSection.setVisibility(View.VISIBLE);
		// A load is requested even for a null URL. The avatar is then hidden whenever the URL is
		// null.
		imageLoader.displayImage(signup.getHouseholdMemberPhotoThumbnailUrl(), vh.avatarImage);
		if (signup.getHouseholdMemberPhotoThumbnailUrl() == null) {
			vh.avatarImage.setVisibility(View.GONE);
		} else {
			vh.avatarImage.setVisibility(View.VISIBLE);
		}
		vh.sheetNameText.setText(signup.getServiceTypeName());
		// Available signups show the new badge and switch the count text to the highlight color.
		if (signup.isSignupsAvailable()) {
			vh.newSignupsView.setVisibility(View.VISIBLE);
			vh.signupsAvailableText.setTextColor(newAvailableTextColor);
		} else {
			vh.newSignupsView.setVisibility(View.GONE);
			vh.signupsAvailableText.setTextColor(availableTextColor);
		}
		vh.organizationText.setText(signup.getOrganizationName());
		// The organization name is shown only for signups outside the current organization.
		if (signup.getOrganizationId() != currentOrganizationId) {
			vh.organizationText.setVisibility(View.VISIBLE);
		} else {
			vh.organizationText.setVisibility(View.GONE);
		}
	}

	@Override
	public SignupSheetsViewHolder onCreateViewHolder(
			ViewGroup viewGroup,
			int position
	) {
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.my_schedule_signup_sheet_list_row, viewGroup, false);
		return new SignupSheetsViewHolder(view, clickListener);
	}

	/**
	 * Pass a new list each time. A resubmitted identical instance is ignored.
	 */
	public void setSignups(List<AvailableSignup> signups) {
		signupDiffer.submitList(signups);
	}

	/**
	 * Caches the row's views and wires the signup section click.
	 */
	static class SignupSheetsViewHolder
			extends RecyclerView.ViewHolder {

		View sheetContainer;
		View signupSection;
		View headerContainer;
		View headerSection;
		ImageView avatarImage;
		TextView sheetNameText;
		View newSignupsView;
		TextView signupsAvailableText;
		TextView organizationText;
		View signUpButton;

		SignupSheetsViewHolder(
				View v,
				View.OnClickListener clickListener
		) {
			super(v);
			this.sheetContainer = v.findViewById(R.id.my_schedule_signup_sheet_container);
			this.signupSection = v.findViewById(R.id.signup_section);
			this.headerContainer = v.findViewById(R.id.header_container);
			this.headerSection = v.findViewById(R.id.header_section);
			this.avatarImage = (ImageView)
					v.findViewById(R.id.household_member_avatar);
			this.sheetNameText = (TextView) v.findViewById(R.id.signup_sheet_name);
			this.newSignupsView = ViewUtils.findView(v, R.id.signup_sheet_signups_available_new);
			this.signupsAvailableText = (TextView) v.findViewById(R.id.signup_sheet_signups_available);
			this.organizationText = (TextView)
					v.findViewById(R.id.organization_name);
			this.signUpButton = ViewUtils.findView(v, R.id.signup_sheet_sign_up_button);

			// Tags the view with the adapter position before forwarding the click
			this.signupSection.setOnClickListener(
					clickListener == null
							? null
							: new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The click is dropped when the item has no position, for example
							// while it is being removed.
							int pos = getBindingAdapterPosition();
							if (pos != RecyclerView.NO_POSITION) {
								// The click listener reads the position from this tag.
								v.setTag(R.id.MY_SCHEDULE_AVAILABLE_SIGNUP_SHEET_POSITION, pos);
								clickListener.onClick(v);
							}
						}
					}
			);
		}
	}
}
