/*
 * Spinner adapter over a cursor of song arrangements. newView and newDropDownView inflate the
 * closed and open row layouts and tag each row with a ViewHolder that holds its text1 view.
 * bindView then turns the current cursor row into an Arrangement through ArrangementsDataHelper
 * and shows its name, so both layouts share one bind path.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.songs.Arrangement;

import androidx.cursoradapter.widget.CursorAdapter;

public class PlanItemSongArrangementsListAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private ArrangementsDataHelper arrangementsDataHelper;

    public PlanItemSongArrangementsListAdapter(Context context, Cursor c, int flags, ArrangementsDataHelper arrangementsDataHelper) {
        super(context, c, flags);
        setUp(context, arrangementsDataHelper);
    }

    private void setUp(Context context, ArrangementsDataHelper arrangementsDataHelper) {
        inflater = LayoutInflater.from(context);
        this.arrangementsDataHelper = arrangementsDataHelper;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached by newView or newDropDownView, so a row from either layout can
        // be bound here.
        ViewHolder holder = (ViewHolder) view.getTag();

        // When the cursor is null or closed the row is not rebound, and a recycled row keeps the
        // name it showed before.
        if (cursor != null && !cursor.isClosed()) {

            Arrangement arrangement =
                    arrangementsDataHelper.cursorToArrangement(cursor, false);

            holder.textView.setText(arrangement.getName());
        }
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View rowView =
                inflater.inflate(R.layout.plan_item_edit_spinner_dropdown_item, parent, false);
        holder.textView = (TextView) rowView.findViewById(android.R.id.text1);
        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View rowView = inflater.inflate(R.layout.plan_item_edit_spinner_item, parent, false);
        holder.textView = (TextView) rowView.findViewById(android.R.id.text1);
        rowView.setTag(holder);
        return rowView;
    }

    /**
     * Caches the row's text1 view so that binding does not look it up again on each call.
     */
    class ViewHolder {
        public TextView textView;
    }
}
