/*
 * Entry screen for a single media filter property. It reports the entered value to the media
 * filter screens by posting a MediaFilterSinglePropertySetEvent on the scoped bus.
 */
package com.elrinix.planningcenteronline.media.filtering;

import android.os.Bundle;

import com.elrinix.planningcenteronline.filtering.FilterSinglePropertyEntryFragment;
import com.elrinix.planningcenteronline.media.filtering.events.MediaFilterSinglePropertySetEvent;

public class MediaFilterSinglePropertyEntryFragment extends FilterSinglePropertyEntryFragment {

    public static final String TAG = "MediaFilterSinglePropertyEntryFragment";

    /**
     * Stores the entry type, title and starting property in the arguments under the keys "type",
     * "title" and "property".
     */
    public static MediaFilterSinglePropertyEntryFragment create(
            int filterEntryType, String title, String property) {
        MediaFilterSinglePropertyEntryFragment fragment = new MediaFilterSinglePropertyEntryFragment();
        Bundle args = new Bundle();
        args.putInt("type", filterEntryType);
        args.putString("title", title);
        args.putString("property", property);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onValueEntered(int type, String entered) {
        // The event carries the entry type together with the base class's propertyText field.
        getScopedBus().post(new MediaFilterSinglePropertySetEvent(type, propertyText));
    }
}
