/*
 * Renders each note category as a list row showing its name, and wires every row's container to
 * one click listener supplied by the caller. Rows are recycled through a holder kept in the row's
 * tag. The container's tag is set to the row position, so the shared listener can tell which
 * category was tapped.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.PlanNoteCategory;

import java.util.List;

public class PlanNoteCategorySelectionListAdapter extends ArrayAdapter<PlanNoteCategory> {
  private LayoutInflater inflater;
  private int layoutResId;
  private View.OnClickListener itemClickListener;

  static class PlanNoteCategoryViewHolder {
    View container;
    TextView categoryName;
  }

  /**
   * resourceId is handed to ArrayAdapter and also kept for inflating rows in getView;
   * textViewResourceId only reaches the superclass.
   */
  public PlanNoteCategorySelectionListAdapter(Context context, int resourceId, int textViewResourceId, List<PlanNoteCategory> planNoteCategoryList, View.OnClickListener listener) {
    super(context, resourceId, textViewResourceId, planNoteCategoryList);
    inflater = LayoutInflater.from(context);
    layoutResId = resourceId;
    itemClickListener = listener;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    // A null convertView means there is no row to recycle, so one is inflated and its views are
    // looked up once and cached in a holder on its tag.
    if (rowView == null) {
      rowView = inflater.inflate(layoutResId, parent, false);
      PlanNoteCategoryViewHolder planNoteCategoryViewHolder = new PlanNoteCategoryViewHolder();
      planNoteCategoryViewHolder.container = rowView.findViewById(R.id.container);
      planNoteCategoryViewHolder.categoryName = (TextView)rowView.findViewById(R.id.category_name);
      rowView.setTag(planNoteCategoryViewHolder);
    }

    PlanNoteCategoryViewHolder planNoteCategoryViewHolder = (PlanNoteCategoryViewHolder)rowView.getTag();
    // Set on every call, recycled rows included, because a reused row still carries the listener
    // and position tag of the item it last showed.
    planNoteCategoryViewHolder.container.setOnClickListener(itemClickListener);
    planNoteCategoryViewHolder.container.setTag(position);


    PlanNoteCategory PlanNoteCategory = getItem(position);
    // A null item leaves the name text as the recycled row last had it.
    if (PlanNoteCategory != null) {
      planNoteCategoryViewHolder.categoryName.setText(PlanNoteCategory.getName());
    }
    return rowView;
  }
}
