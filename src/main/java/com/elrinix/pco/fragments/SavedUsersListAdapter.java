/*
 * Cursor-backed list adapter that shows each saved login as a row with organization, person name
 * and last-used text. newView inflates a row and caches its three TextViews in a ViewHolder stored
 * as the view's tag. bindView runs for each cursor row, reuses that holder and fills it from the
 * SavedLogin that the helper builds from the current row.
 */
package com.elrinix.pco.fragments;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.library.R;
import com.elrinix.pco.models.SavedLogin;

public class SavedUsersListAdapter extends CursorAdapter {

    private LayoutInflater layoutInflater;
    private SavedLoginsDataHelper savedLoginsDataHelper;

    public SavedUsersListAdapter(Context context, Cursor cursor, int flags, SavedLoginsDataHelper savedLoginsDataHelper) {
        super(context, cursor, flags);
        this.savedLoginsDataHelper = savedLoginsDataHelper;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View convertView = layoutInflater.inflate(R.layout.saved_user_list_item, parent, false);
        holder.organizationText = (TextView) convertView.findViewById(R.id.organization_name);
        holder.personNameText = (TextView) convertView.findViewById(R.id.person_name);
        holder.lastUsedText = (TextView) convertView.findViewById(R.id.last_used);
        // The tag lets bindView reach the TextViews of a recycled row without another findViewById
        // lookup.
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // CursorAdapter has already moved the cursor to the row being bound, so this converts just
        // that row.
        SavedLogin savedLogin = savedLoginsDataHelper.cursorToLogin(cursor);
        holder.organizationText.setText(savedLogin.getOrganizationName());
        holder.personNameText.setText(savedLogin.getPersonName());
        // The date goes in through its string form, so a null date prints as "Last used on null".
        holder.lastUsedText.setText(String.format("Last used on %s", savedLogin.getPreviousSessionDate()));

    }

    class ViewHolder {
        public TextView organizationText;
        public TextView personNameText;
        public TextView lastUsedText;
    }

}
