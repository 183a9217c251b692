/*
 * Birth-date version of the contact date picker: the shared base builds the dialog, and the chosen
 * date string goes out on the scoped bus as a BirthDateSetEvent.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.app.DatePickerDialog;
import android.os.Bundle;

import com.elrinix.planningcenteronline.people.profile.contactinfo.events.BirthDateSetEvent;

public class BirthDatePickerFragment extends ContactInfoDatePickerFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Stores the arguments under the keys that the base class onCreate expects.
     */
    static BirthDatePickerFragment newInstance(String date, String dateFormat) {
        BirthDatePickerFragment birthDatePickerFragment = new BirthDatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        bundle.putString("date_format", dateFormat);
        birthDatePickerFragment.setArguments(bundle);
        return birthDatePickerFragment;
    }

    @Override
    protected void onDateSelected(String date) {
        getScopedBus().post(new BirthDateSetEvent(date));
    }
}
