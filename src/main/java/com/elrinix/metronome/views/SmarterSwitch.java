/*
 * A Switch that keeps its own copy of the checked-change listener so it can detach it briefly,
 * letting state restoration and setCheckedSilent change the checked state without telling the
 * listener.
 */
package com.elrinix.metronome.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Switch;

public class SmarterSwitch extends Switch {

    /**
     * Mirrors whatever listener was last passed to setOnCheckedChangeListener; it is null until
     * one is set, in which case the re-attach steps leave the switch with no listener.
     */
    private OnCheckedChangeListener checkedListener;

    public SmarterSwitch(Context context) {
        super(context);
    }

    public SmarterSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmarterSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Bypass the setOnCheckedChangeListener so we don't fire it when restoring state
        super.setOnCheckedChangeListener(null);
        super.onRestoreInstanceState(state);
        super.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Can be used to set the checked state without triggering the OnCheckedChange listener
     */
    public void setCheckedSilent(boolean value) {
        super.setOnCheckedChangeListener(null);
        super.setChecked(value);
        super.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        // Keeping this field in step is what lets the silent paths put back this same listener
        // after they detach it.
        this.checkedListener = listener;
    }
}
