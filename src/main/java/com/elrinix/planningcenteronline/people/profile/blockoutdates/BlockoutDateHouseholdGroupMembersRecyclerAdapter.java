package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.planningcenteronline.views.ImageViewAwareFixed;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One avatar per household member. It keeps the caller's list, so the caller has to notify after
 * changing it.
 */
public class BlockoutDateHouseholdGroupMembersRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private List<HouseholdMember> members;
    private ImageLoader imageLoader;

    public BlockoutDateHouseholdGroupMembersRecyclerAdapter(List<HouseholdMember> members, ImageLoader imageLoader)
    {
        this.members = members;
        this.imageLoader = imageLoader;
        // Stable ids are person ids, so every member in the list needs a distinct person id.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount()
    {
        return members.size();
    }

    @Override
    public long getItemId(int position)
    {
        return members.get(position).getPersonId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        HouseholdMember member = members.get(position);
        imageLoader.displayImage(member.getPhotoThumbnailUrl(), new ImageViewAwareFixed(((HouseholdMemberViewHolder)holder).avatarView));
        // Stores the member on the row view, so code holding only the view can get the member
        // back.
        holder.itemView.setTag(member);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blockout_toggle_household_member_list_item, parent, false);

        return new HouseholdMemberViewHolder(view);
    }

    private class HouseholdMemberViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView avatarView;

        public HouseholdMemberViewHolder(View itemView)
        {

            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.blockout_toggle_household_member_avatar);
        }
    }
}
