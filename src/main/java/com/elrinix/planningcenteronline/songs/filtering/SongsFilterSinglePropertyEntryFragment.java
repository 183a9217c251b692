/*
 * A filter entry fragment for a single song property that posts the entered result on the
 * fragment's scoped bus as a songs-specific event. Callers build it through newInstance, which
 * stores its settings in the arguments bundle for the base class to read.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.os.Bundle;

import com.elrinix.planningcenteronline.filtering.FilterSinglePropertyEntryFragment;
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterSinglePropertySetEvent;

public class SongsFilterSinglePropertyEntryFragment extends FilterSinglePropertyEntryFragment {
    public static final String TAG =
            SongsFilterSinglePropertyEntryFragment.class.getSimpleName();

    /**
     * The keys "type", "title" and "property" are written here; the base class reads them back
     * under these exact names.
     */
    public static SongsFilterSinglePropertyEntryFragment newInstance(int type, String title, String property) {
        SongsFilterSinglePropertyEntryFragment fragment = new SongsFilterSinglePropertyEntryFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        args.putString("property", property);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onValueEntered(int type, String value) {
        // Subscribers on the same scoped bus receive the entered type together with the base
        // class's propertyText.
        getScopedBus().post(new SongsFilterSinglePropertySetEvent(type, propertyText));
    }
}
