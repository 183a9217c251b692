/*
 * Wraps a Spinner and passes selection callbacks to a delegate only when the selected position
 * changes, so picking the same position again, or a selection made through setSelection, produces
 * no delegate call.
 */
package com.elrinix.planningcenteronline.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

public class SpinnerHelper implements AdapterView.OnItemSelectedListener {

    private final Spinner spinner;
    private int lastSelected = -1;
    private AdapterView.OnItemSelectedListener delegate = null;

    public SpinnerHelper(Object spinner) {
        this.spinner = spinner != null ? (Spinner) spinner : null;
    }

    public int getSelectedPosition() {
        return spinner.getSelectedItemPosition();
    }

    /**
     * A non-empty adapter starts lastSelected at 0, so the spinner's first automatic selection of
     * position 0 is not passed on; the adapter must be non-null.
     */
    public void setAdapter(SpinnerAdapter adapter) {
        if(adapter.getCount() > 0) {
            lastSelected = 0;
        }
        spinner.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener delegate) {
        this.delegate = delegate;
        // A null delegate removes this helper as the spinner's listener.
        spinner.setOnItemSelectedListener(delegate == null ? null : this);
    }

    public void setSelection(int position) {
        // Recorded before selecting, so the callback that follows matches and is dropped; negative
        // positions are stored as -1.
        lastSelected = Math.max(-1, position);
        spinner.setSelection(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (i != lastSelected) {
            lastSelected = i;
            if (delegate != null) { delegate.onItemSelected(adapterView, view, i, l); }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if (-1 != lastSelected) {
            lastSelected = -1;
            if (delegate != null) { delegate.onNothingSelected(adapterView); }
        }
    }
}
