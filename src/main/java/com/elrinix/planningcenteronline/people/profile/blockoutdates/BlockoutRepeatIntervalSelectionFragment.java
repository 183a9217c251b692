/*
 * Lets the user pick the repeat interval for a blockout date. The shared base fragment shows the
 * choices, and this subclass only turns the chosen value into an interval event on the scoped bus.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutRepeatIntervalSelectedEvent;

public class BlockoutRepeatIntervalSelectionFragment extends BaseBlockoutRepeatSelectionFragment {

    public static final String TAG = BlockoutRepeatIntervalSelectionFragment.class.getSimpleName();

    /**
     * Built through a factory rather than a constructor. The saved value, the value and label
     * arrays and the preselected index all go to the shared base helper.
     */
    static BlockoutRepeatIntervalSelectionFragment newInstance(String saved_repeat_value, String[] repeat_values,
                                                               String[] repeat_labels, int selected_repeat_index) {
        BlockoutRepeatIntervalSelectionFragment instance = new BlockoutRepeatIntervalSelectionFragment();
        BaseBlockoutRepeatSelectionFragment.setRepeatArguments(instance, saved_repeat_value, repeat_values, repeat_labels, selected_repeat_index);
        return instance;
    }


    @Override
    protected void onRepeatSelected(String selection) {
        getScopedBus().post(new BlockoutRepeatIntervalSelectedEvent(selection));
    }


}
