/*
 * Binds a list of ServiceType entries into a RecyclerView, showing each name in a row inflated
 * from service_types_list_row. The single click listener given to the constructor is attached to
 * each row view when its holder is created. Each bound row carries its list position as the view
 * tag, so that listener can map a clicked view back to an entry.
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

public class ServiceTypesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private List<ServiceType> serviceTypes;
    private View.OnClickListener clickListener;

    class ServiceTypeViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;

        public ServiceTypeViewHolder(View view)
        {
            super(view);
            view.setOnClickListener(clickListener);
            nameView = (TextView) view.findViewById(R.id.service_type_name);
        }
    }
    
    public ServiceTypesRecyclerAdapter(List<ServiceType> serviceTypes,View.OnClickListener clickListener)
    {
    	this.serviceTypes = serviceTypes;
    	this.clickListener = clickListener;
    	
    	// Ids come from getItemId, which uses each ServiceType id, so those ids must be unique
    	// within the list.
    	setHasStableIds(true);
    }
    
    @Override
    public int getItemCount()
    {
    	return serviceTypes.size();
    }
    
    @Override
    public long getItemId(int position)
    {
    	return serviceTypes.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i)
    {
    	((ServiceTypeViewHolder)viewHolder).nameView.setText(serviceTypes.get(i).getName());
    	// The tag is the adapter position, boxed as an Integer, and it is reset on every bind
    	// because holders are recycled.
    	viewHolder.itemView.setTag(i);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
    	View view =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.service_types_list_row, viewGroup, false);
		return new ServiceTypeViewHolder(view);
    }
}
