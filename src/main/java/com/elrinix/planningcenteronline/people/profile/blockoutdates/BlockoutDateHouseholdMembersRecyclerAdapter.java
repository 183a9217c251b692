/*
 * Binds household members to RecyclerView rows showing a thumbnail and first name. When a click
 * listener is given, rows become clickable and unselected members are dimmed to 40% opacity. Each
 * row's tag holds its member, so the shared listener can tell which one was clicked. Item ids are
 * person ids, and the adapter declares them stable.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.HouseholdMember;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BlockoutDateHouseholdMembersRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HouseholdMember> members;
    private View.OnClickListener clickListener;
    private ImageLoader imageLoader;

    public BlockoutDateHouseholdMembersRecyclerAdapter(List<HouseholdMember> members,
                                                       View.OnClickListener clickListener, ImageLoader imageLoader) {
        this.members = members;
        this.clickListener = clickListener;
        this.imageLoader = imageLoader;
        // Stable ids come from getItemId, i.e. person ids, so each member in the list needs a
        // distinct id for RecyclerView to track rows correctly.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.household_filter_list_item, parent, false);
        return new HouseholdMemberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HouseholdMember itemToBind = members.get(position);
        imageLoader.displayImage(itemToBind.getPhotoThumbnailUrl(), ((HouseholdMemberViewHolder) holder).avatarView);
        ((HouseholdMemberViewHolder) holder).nameView.setText(itemToBind.getFirstName());
        // Dimming applies only to clickable rows; without a listener, alpha is never touched here,
        // so rows keep the layout's opacity.
        if (clickListener != null) {
            if (itemToBind.isSelected()) {
                ((HouseholdMemberViewHolder) holder).avatarView.setAlpha(1f);
                ((HouseholdMemberViewHolder) holder).nameView.setAlpha(1f);
            } else {
                ((HouseholdMemberViewHolder) holder).avatarView.setAlpha(0.4f);
                ((HouseholdMemberViewHolder) holder).nameView.setAlpha(0.4f);
            }
        }
        // The listener receives only the clicked view, so it reads the member from this tag.
        holder.itemView.setTag(itemToBind);
    }

    @Override
    public long getItemId(int position) {
        return members.get(position).getPersonId();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    private class HouseholdMemberViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameView;

        public HouseholdMemberViewHolder(View v) {
            super(v);
            v.setOnClickListener(clickListener);
            // Makes the row clickable exactly when a listener exists, including when it is null.
            v.setClickable(clickListener != null);
            avatarView = v.findViewById(R.id.household_member_avatar);
            nameView = v.findViewById(R.id.household_member_name);
        }


    }

}
