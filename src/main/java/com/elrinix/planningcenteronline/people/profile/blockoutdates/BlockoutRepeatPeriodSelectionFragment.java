/*
 * Lets the user pick the repeat period for a blockout date. The shared base fragment shows the
 * choices, and this subclass only posts the chosen value as a period event on the scoped bus.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutRepeatPeriodSelectedEvent;

public class BlockoutRepeatPeriodSelectionFragment extends BaseBlockoutRepeatSelectionFragment {

    public static final String TAG = BlockoutRepeatPeriodSelectionFragment.class.getSimpleName();

    /**
     * Factory that hands the saved value, the value and label arrays and the preselected index to
     * the shared base helper instead of setting them itself.
     */
    static BlockoutRepeatPeriodSelectionFragment newInstance(String saved_repeat_value, String[] repeat_values,
                                                            String[] repeat_labels, int selected_repeat_index) {
        BlockoutRepeatPeriodSelectionFragment instance = new BlockoutRepeatPeriodSelectionFragment();
        BaseBlockoutRepeatSelectionFragment.setRepeatArguments(instance, saved_repeat_value, repeat_values, repeat_labels, selected_repeat_index);
        return instance;
    }


    @Override
    protected void onRepeatSelected(String selection) {
        getScopedBus().post(new BlockoutRepeatPeriodSelectedEvent(selection));
    }


}
