/*
 * Binds category position rows from a cursor, using the data helper to turn each cursor row into a
 * CategoryPosition. newView inflates a row and stores a ViewHolder in its tag. bindView relies on
 * that tag to reach the name view, so its rows must come from newView.
 */
package com.elrinix.planningcenteronline.plans.people.schedule;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.CategoryPositionsDataHelper;
import com.elrinix.pco.models.organization.CategoryPosition;

import androidx.cursoradapter.widget.CursorAdapter;

public class CategoryPositionsListAdapter extends CursorAdapter {
    private LayoutInflater inflater;

    private CategoryPositionsDataHelper positionsDataHelper;

    public CategoryPositionsListAdapter(Context context, Cursor c, int flags,
                                        CategoryPositionsDataHelper positionsDataHelper) {
        super(context, c, flags);
        inflater = LayoutInflater.from(context);
        this.positionsDataHelper = positionsDataHelper;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads the row the cursor is currently on; CursorAdapter moves the cursor there before
        // calling bindView.
        CategoryPosition position = positionsDataHelper.cursorToCategoryPosition(cursor);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The name is trimmed when present; a null name is passed to setText as is.
        viewHolder.nameView.setText(position.getName() != null ?
                position.getName().trim() : position.getName());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.category_positions_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameView = (TextView) view.findViewById(R.id.position);
        view.setTag(viewHolder);
        return view;
    }

    static class ViewHolder {
        TextView nameView;

    }
}
