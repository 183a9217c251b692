/*
 * Empty FrameLayout for a profile schedule item; its only constructor is protected, so only
 * subclasses or classes in this package can create one.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.content.Context;
import android.widget.FrameLayout;

public class ProfileScheduleItemView extends FrameLayout {

    protected ProfileScheduleItemView(Context context) {
        super(context);
    }
}
