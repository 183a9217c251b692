/*
 * Lists arrangement names from a cursor. newView inflates a row and stores a ViewHolder in its
 * tag, and bindView turns the cursor's current row into an Arrangement through
 * ArrangementsDataHelper and shows its name. CursorAdapter calls newView only when it has no view
 * to reuse and bindView for every display, so bindView relies on the tag that newView set.
 */
package com.elrinix.planningcenteronline.songs;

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

public class SongArrangementsListAdapter extends CursorAdapter {

    class ViewHolder {
        public TextView nameText;
    }

    private ArrangementsDataHelper dataHelper;
    private LayoutInflater inflater;

    public SongArrangementsListAdapter(Context context, Cursor c, int flags, ArrangementsDataHelper dataHelper) {
        super(context, c, flags);
        this.dataHelper = dataHelper;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // A full Arrangement is built on every bind even though only its name is shown.
        Arrangement arrangement = dataHelper.cursorToArrangement(cursor, true);

        holder.nameText.setText(arrangement.getName());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View returnView;

        returnView = inflater.inflate(R.layout.song_arrangements_list_row, parent, false);
        holder.nameText = (TextView)returnView.findViewById(R.id.song_arrangement_name);

        returnView.setTag(holder);
        return returnView;
    }
}
