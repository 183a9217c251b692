/*
 * Shows service types as list rows, each with one service type's trimmed name. Rows are recycled
 * through a holder kept in the row view's tag. Every row's container shares one click listener
 * supplied by the caller, and the container's tag carries the row position so that listener can
 * map a click back to an item of this adapter.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.PlanningCenter.R;

import java.util.List;

public class ServiceTypeNavigationListAdapter extends ArrayAdapter<ServiceType> {

    private LayoutInflater inflater;
    private int layoutResId;
    private View.OnClickListener clickListener;

    public ServiceTypeNavigationListAdapter(Context context, int layoutResId, int folderResId, List<ServiceType> serviceTypes,
                                            View.OnClickListener clickListener) {
        super(context, layoutResId, folderResId, serviceTypes);
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.clickListener = clickListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    static class ServiceTypeFolderViewHolder {
        View container;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ServiceTypeFolderViewHolder viewHolder;
        // Inflation, view lookups and the click listener happen only for new rows; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, viewGroup, false);
            viewHolder = new ServiceTypeFolderViewHolder();
            viewHolder.container = convertView.findViewById(R.id.container);
            viewHolder.container.setOnClickListener(clickListener);
            viewHolder.name = (TextView) convertView.findViewById(com.elrinix.PlanningCenter.R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ServiceTypeFolderViewHolder) convertView.getTag();
        }
        // Set on every bind rather than at inflation, because a recycled row can now stand for a
        // different position, and the shared listener reads this tag to find the item.
        viewHolder.container.setTag(position);
        ServiceType serviceType = getItem(position);
        if (serviceType != null) {
            viewHolder.name.setText(StringUtils.trimOrEmpty(serviceType.getName()));
        }
        return convertView;
    }

}
