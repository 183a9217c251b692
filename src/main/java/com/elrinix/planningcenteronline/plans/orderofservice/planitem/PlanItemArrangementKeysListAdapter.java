/*
 * Shows song keys from a database cursor as rows in a spinner. newView builds the closed row and
 * newDropDownView builds the open-list row, and each stores a ViewHolder in the view's tag.
 * bindView then reads that holder, turns the cursor's current row into a Key through the
 * KeysDataHelper given to the constructor, and writes the key's label. The same helper is used for
 * every row.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.songs.Key;

public class PlanItemArrangementKeysListAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    private KeysDataHelper keysHelper;


    public PlanItemArrangementKeysListAdapter(Context context, Cursor c, int flags, KeysDataHelper keysHelper) {
        super(context, c, flags);
        init(context, keysHelper);
    }

    private void init(Context context, KeysDataHelper keysHelper) {
        inflater = LayoutInflater.from(context);
        this.keysHelper = keysHelper;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is read before the cursor check, so the view must come from newView or
        // newDropDownView, which set the tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        if(cursor == null || cursor.isClosed()) return;

        // Parses whatever row the cursor is on when the framework calls bindView.
        Key key = keysHelper.parseKey(cursor, false);
        // Builds the label from up to three parts. For example, starting "C", ending "D" and name
        // "Bridge" give "C - D : Bridge". With an empty ending and an empty name, the label is
        // just "C".
        StringBuilder keyDisplay = new StringBuilder();
        keyDisplay.append(key.getStarting());
        if(key.getEnding() != null && !key.getEnding().equals("")) {
            keyDisplay.append(" - ");
            keyDisplay.append(key.getEnding());
        }
        if(key.getName() != null && !key.getName().equals("")) {
            keyDisplay.append(" : ");
            keyDisplay.append(key.getName());
        }
        holder.textView.setText(keyDisplay);
    }

    /**
     * Used for rows in the open spinner list, which use a separate layout from the closed spinner.
     */
    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.plan_item_edit_spinner_dropdown_item, parent, false);
        holder.textView = view.findViewById(android.R.id.text1);
        view.setTag(holder);
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.plan_item_edit_spinner_item, parent, false);
        holder.textView = view.findViewById(android.R.id.text1);
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the row's TextView so that bindView does not search the view tree each time.
     */
    class ViewHolder {
        public TextView textView;
    }

}
