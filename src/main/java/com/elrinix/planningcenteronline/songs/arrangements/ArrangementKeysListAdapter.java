/*
 * Binds rows of a key cursor into list rows. newView inflates the row and caches its two text
 * views in a holder, and bindView parses the current cursor row into a Key through KeysDataHelper.
 * The row shows either the starting key alone or "start-end", followed by " : name" when the key
 * has a name.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.songs.Key;

import androidx.cursoradapter.widget.CursorAdapter;

public class ArrangementKeysListAdapter extends CursorAdapter {

    class ViewHolder {
        public TextView keyView;
        public TextView nameView;
    }

    private KeysDataHelper keysDataHelper;
    private LayoutInflater inflater;

    public ArrangementKeysListAdapter(Context context, Cursor c, int flags, KeysDataHelper keysDataHelper) {
        super(context, c, flags);
        this.keysDataHelper = keysDataHelper;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)view.getTag();
        Key key = keysDataHelper.parseKey(cursor, true);

        String highName = key.getName();
        StringBuffer sb = new StringBuffer();

        // A null or whitespace-only ending gives the starting key alone. For example, starting "G"
        // with ending "A" gives "G-A", while starting "G" with ending " " gives "G".
        if (key.getEnding() == null || key.getEnding().trim().equals("")) {
            sb.append(key.getStarting());
        } else {
            sb.append(key.getStarting());
            sb.append("-");
            sb.append(key.getEnding());
        }
        holder.keyView.setText(sb);
        if (highName == null || highName.equals("")) {
            // INVISIBLE rather than GONE keeps the name view's space in the row layout.
            holder.nameView.setVisibility(View.INVISIBLE);
        } else {
            holder.nameView.setText(" : " + highName);
            holder.nameView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.arrangement_keys_list_row, parent, false);

        viewHolder.keyView = view.findViewById(R.id.arrangement_key_data);
        viewHolder.nameView = view.findViewById(R.id.arrangement_key_name);

        // The holder stored here is what bindView reads back through getTag.
        view.setTag(viewHolder);
        return view;
    }


    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

}
