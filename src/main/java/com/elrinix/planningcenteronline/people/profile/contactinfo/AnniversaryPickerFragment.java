/*
 * Shows the shared contact date picker for a person's anniversary. The chosen date is posted on
 * the scoped event bus as an AnniversarySetEvent, so other code can update the profile without
 * holding a reference to this dialog.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.app.DatePickerDialog;
import android.os.Bundle;

import com.elrinix.planningcenteronline.people.profile.contactinfo.events.AnniversarySetEvent;

public class AnniversaryPickerFragment extends ContactInfoDatePickerFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = AnniversaryPickerFragment.class.getName();

    /**
     * The "date" and "date_format" keys must match the ones the base class onCreate reads back.
     */
    static AnniversaryPickerFragment newInstance(String date, String dateFormat) {
        AnniversaryPickerFragment anniversaryPickerFragment = new AnniversaryPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        bundle.putString("date_format", dateFormat);
        anniversaryPickerFragment.setArguments(bundle);
        return anniversaryPickerFragment;
    }

    @Override
    protected void onDateSelected(String date) {
        // The date arrives already formatted with the pattern given here.
        getScopedBus().post(new AnniversarySetEvent(date));
    }
}
