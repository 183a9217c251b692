/*
 * Cursor adapter for the carrier list. newView inflates a row and caches its name text and check
 * mark in a ViewHolder set as the tag. bindView reads the carrier at the cursor's current row and
 * fills that holder. The check mark shows only on the row whose key equals the key given at
 * construction.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.models.people.Carrier;

public class CarrierSelectionListAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private String selectedCarrierKey;
    private ContactDataHelper contactDataHelper;

    public CarrierSelectionListAdapter(Context context, Cursor c, int flags, String selectedCarrierKey, ContactDataHelper contactDataHelper) {
        super(context, c, flags);
        inflater = LayoutInflater.from(context);
        this.selectedCarrierKey = selectedCarrierKey;
        this.contactDataHelper = contactDataHelper;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor is already positioned on this row by the adapter, so readCarrier reads just
        // that carrier.
        Carrier carrier = contactDataHelper.readCarrier(cursor);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameTextView.setText(carrier.getName());
        // Reset to invisible first, because a recycled row may still show the mark from an earlier
        // carrier.
        holder.selectedCheckBox.setVisibility(View.INVISIBLE);
        // The carrier's own key must be non-null for this call. A null selectedCarrierKey matches
        // no row, so no check mark shows at all.
        if (carrier.getKey().equals(selectedCarrierKey)) {
            holder.selectedCheckBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View contactInfoView = inflater.inflate(R.layout.carrier_selection_list_row, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.nameTextView = (TextView) contactInfoView.findViewById(R.id.carrier);
        holder.selectedCheckBox = (ImageView) contactInfoView.findViewById(R.id.selected_check_box);
        contactInfoView.setTag(holder);
        return contactInfoView;
    }

    static class ViewHolder {
        TextView nameTextView;
        ImageView selectedCheckBox;
    }

 }
