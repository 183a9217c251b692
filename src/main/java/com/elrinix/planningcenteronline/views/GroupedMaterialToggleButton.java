package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

// A checked button in a group can't be unchecked by toggling it again,
// so one button of the group always stays checked.
public class GroupedMaterialToggleButton extends MaterialButton {

    public GroupedMaterialToggleButton(Context context) {
        super(context);
    }

    public GroupedMaterialToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupedMaterialToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Toggling only goes from unchecked to checked. A checked button ignores toggle() and can only
     * be unchecked through setChecked(false).
     */
    @Override
    public void toggle() {
        if(!isChecked()) {
            super.toggle();
        }
    }
}
