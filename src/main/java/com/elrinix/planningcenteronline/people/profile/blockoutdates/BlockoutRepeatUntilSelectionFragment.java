/*
 * Lets the user pick when a repeating blockout date stops. The shared base fragment shows the
 * options, and this subclass posts the chosen value as an until event on the scoped bus.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutRepeatUntilSelectedEvent;

public class BlockoutRepeatUntilSelectionFragment extends BaseBlockoutRepeatSelectionFragment {


    /**
     * The first argument here is the currently selected until value. It goes to the shared helper
     * the same way the other repeat fragments pass theirs.
     */
    static BlockoutRepeatUntilSelectionFragment newInstance(String selected_repeat_until_value, String[] repeat_values,
                                                                String[] repeat_labels, int selected_repeat_index) {
        BlockoutRepeatUntilSelectionFragment instance = new BlockoutRepeatUntilSelectionFragment();
        BaseBlockoutRepeatSelectionFragment.setRepeatArguments(instance, selected_repeat_until_value, repeat_values, repeat_labels, selected_repeat_index);
        return instance;
    }


    @Override
    protected void onRepeatSelected(String selection) {
        getScopedBus().post(new BlockoutRepeatUntilSelectedEvent(selection));
    }
}
