/*
 * Shows one custom field's options as a selectable list, used as one step in a sequence of fields.
 * Tapping an option changes the selection flags inside the field's own options list. The menu
 * shows Next on earlier steps and Save on the last step. Each of these posts the modified field on
 * the scoped bus for another component to handle. The field comes from the fragment arguments and
 * is replaced by the saved-state copy after recreation, so selections survive.
 */
package com.elrinix.planningcenteronline.customproperties;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.planningcenteronline.customproperties.events.NextAssignedCustomPropertiesEvent;
import com.elrinix.planningcenteronline.customproperties.events.SaveAssignedCustomProperties;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;

public class AssignCustomPropertiesFragment extends PlanningCenterOnlineBaseListFragment implements
        AdapterView.OnItemClickListener
{

    public static final String TAG = "AssignCustomPropertiesFragment";

    private static final String CUSTOM_FIELD_EXTRA_KEY = "custom_field";

    private static final String IS_LAST_EXTRA_KEY = "is_last";
    private static final String SAVED_CUSTOM_FIELD_EXTRA_KEY = "saved_custom_field";

    private AssignCustomPropertiesListAdapter adapter;

    private CustomField customField;

    private boolean isLastStep;

    /**
     * The field travels as a Parcelable, so the fragment works on its own unparcelled copy rather
     * than on the caller's object.
     */
    public static AssignCustomPropertiesFragment newInstance(CustomField customField, boolean isLastStep) {
        AssignCustomPropertiesFragment fragment = new AssignCustomPropertiesFragment();
        Bundle args = new Bundle();
        args.putParcelable(CUSTOM_FIELD_EXTRA_KEY, customField);
        args.putBoolean(IS_LAST_EXTRA_KEY, isLastStep);
        fragment.setArguments(args);
        return fragment;
    }

    private void postNextEvent() {
        getScopedBus().post(new NextAssignedCustomPropertiesEvent(customField));
    }

    private void postSaveEvent() {
        getScopedBus().post(new SaveAssignedCustomProperties(customField));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is only the initial value; onViewCreated overrides it from saved state when one
        // exists.
        customField = getArguments().getParcelable(CUSTOM_FIELD_EXTRA_KEY);
        isLastStep = getArguments().getBoolean(IS_LAST_EXTRA_KEY);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.assign_custom_properties, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View assignPropertiesFragment = inflater.inflate(R.layout.assign_custom_properties, container, false);
        ButterKnife.bind(this, assignPropertiesFragment);

        return assignPropertiesFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes the same options list the adapter displays, so the row and the
        // option line up.
        Option option = customField.getOptions().get(i);
        // In single-select mode, the tapped option toggles and all others are cleared. For
        // example, with options A, B, C and B selected, tapping A leaves only A selected, and
        // tapping A again leaves nothing selected. In multi-select mode, only the tapped option
        // toggles.
        if (!customField.isAllowMultipleSelections()) {
            for (Option o : customField.getOptions()) {
                if (o.getId() == option.getId()) {
                    o.setSelected(!o.isSelected());
                } else {
                    o.setSelected(false);
                }
            }
        } else {
            for (Option o : customField.getOptions()) {
                if (o.getId() == option.getId()) {
                    o.setSelected(!o.isSelected());
                }
            }
        }
        // The adapter shares the options list, so a redraw is enough to show the new check marks.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.next) {
            postNextEvent();
            return true;
        } else if (itemId == R.id.save) {
            postSaveEvent();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Exactly one of Next or Save is visible, decided by whether this is the last step.
        menu.findItem(R.id.next).setVisible(!isLastStep);
        menu.findItem(R.id.save).setVisible(isLastStep);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when an action bar controller is present.
        if (actionBarController != null) {
            actionBarController.setTitle(customField.getName());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the modified field keeps the user's selections, which the argument copy does not
        // have.
        outState.putParcelable(SAVED_CUSTOM_FIELD_EXTRA_KEY, customField);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            customField = savedInstanceState.getParcelable(SAVED_CUSTOM_FIELD_EXTRA_KEY);
        }
        // The adapter is built after the restore step so that it wraps the restored options list,
        // which is the same list onItemClick changes.
        adapter = new AssignCustomPropertiesListAdapter(getActivity(), R.layout.assign_custom_properties_list_row, 0, customField.getOptions());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
    }
}
