/*
 * Binds each ServiceType in the list to an inflated folder row that shows its name. Every row
 * shares the one click listener passed in, and that listener identifies the tapped folder from the
 * row's tag. Because the list is read live, a caller that changes it must notify the adapter
 * afterwards.
 */
package com.elrinix.planningcenteronline.plans;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.ServiceType;

import java.util.List;

/**
 * Lists service type folder names, like ServiceTypesRecyclerAdapter does for service types. Keeps
 * the caller's list by reference; each row's tag is its position, which the click listener reads.
 */
public class ServiceTypeFoldersRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ServiceType> folders;
    private final View.OnClickListener clickListener;

    class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public FolderViewHolder(View view) {
            super(view);
            // The listener is attached once per holder, at creation; rebinding only updates the
            // text and the tag.
            view.setOnClickListener(clickListener);
            nameView = (TextView) view.findViewById(R.id.service_type_folder_name);
        }
    }

    public ServiceTypeFoldersRecyclerAdapter(List<ServiceType> folders, View.OnClickListener clickListener) {
        this.folders = folders;
        this.clickListener = clickListener;
        // Stable ids come from getItemId, which uses the ServiceType id, so ids must be unique
        // within the list.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public long getItemId(int position) {
        return folders.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((FolderViewHolder) viewHolder).nameView.setText(folders.get(position).getName());
        // The tag is reset on every bind, so a recycled row always carries its current position;
        // for example, tag 2 maps to folders.get(2).
        viewHolder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.service_type_folders_list_row, viewGroup, false);
        // This is the only holder type created, which is why onBindViewHolder can cast to
        // FolderViewHolder.
        return new FolderViewHolder(view);
    }
}
