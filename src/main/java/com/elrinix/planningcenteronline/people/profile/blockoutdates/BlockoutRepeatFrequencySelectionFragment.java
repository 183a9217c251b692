/*
 * Repeat-frequency picker that passes its current selection, choices, values and title to the base
 * class and reports the chosen value as a BlockoutRepeatFrequencySelectedEvent on the scoped bus.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import com.elrinix.planningcenteronline.people.profile.blockoutdates.events.BlockoutRepeatFrequencySelectedEvent;

public class BlockoutRepeatFrequencySelectionFragment extends BaseBlockoutRepeatSelectionFragment {

    public static final String TAG = BlockoutRepeatFrequencySelectionFragment.class.getSimpleName();

    /**
     * Arguments are stored through setRepeatArguments so they live in the fragment's arguments
     * rather than fields.
     */
    static BlockoutRepeatFrequencySelectionFragment newInstance(String currentSelection,
                                                                String[] choices,
                                                                String[] values,
                                                                int titleRes) {
        BlockoutRepeatFrequencySelectionFragment fragment = new BlockoutRepeatFrequencySelectionFragment();
        setRepeatArguments(fragment, currentSelection, choices, values, titleRes);
        return fragment;
    }

    @Override
    protected void onRepeatSelected(String value) {
        // The chosen value leaves this fragment only through this event on the scoped bus.
        getScopedBus().post(new BlockoutRepeatFrequencySelectedEvent(value));
    }
}
