/*
 * Dialog that lists carriers from a cursor loader and reports the tapped carrier on the fragment's
 * scoped bus. onCreate reads the current carrier key and the contact row index from the arguments
 * that newInstance set. On first creation it also asks the API helper to load carriers, then it
 * starts loader 0. onCreateDialog builds the list and an adapter with no cursor, which the loader
 * callbacks later fill. Each click reads the carrier at that row and posts a CarrierSelectedEvent
 * tagged with the contact index, so the receiver knows which entry to update.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.profile.contactinfo.events.CarrierSelectedEvent;

public class CarrierSelectionFragment extends PlanningCenterOnlineBaseDialogFragment implements AdapterView.OnItemClickListener {

    public final static String className = "com.elrinix.planningcenteronline.people.profile.contactinfo.CarrierSelectionFragment";

    /**
     * Argument keys shared by newInstance and onCreate; both must use the same strings or the
     * values read back will be null or 0.
     */
    private static final String KEY_SELECTED_CARRIER_KEY = "selected_carrier_key";
    private static final String KEY_CONTACT_INFO_INDEX = "contact_info_index";

    private CarrierSelectionListAdapter carrierListAdapter;
    @BindView(android.R.id.list)
    protected ListView carriersListView;

    private String selectedCarrierKey;
    /**
     * Index of the contact info entry being edited; it is never changed here and is passed back in
     * each selection event.
     */
    private int contactInfoIndex;

    /**
     * Both helpers are taken from the factories' shared instances when the fragment object is
     * constructed, before any lifecycle method runs.
     */
    protected ContactDataHelper contactDataHelper = PeopleDataHelperFactory.getInstance().getContactDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * Stores the selection and index in the arguments bundle, which the system restores when it
     * re-creates the fragment.
     */
    static CarrierSelectionFragment newInstance(String selectedCarrierKey, int contactInfoIndex) {
        CarrierSelectionFragment fragment = new CarrierSelectionFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SELECTED_CARRIER_KEY, selectedCarrierKey);
        args.putInt(KEY_CONTACT_INFO_INDEX, contactInfoIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.contact_info_carrier_selection, null);
        // Binding must happen before carriersListView is touched on the next lines, or the field
        // is still null.
        ButterKnife.bind(this, v);
        // The adapter starts with no cursor, so the list stays empty until onLoadFinished swaps
        // one in. selectedCarrierKey is already set here because onCreate runs before
        // onCreateDialog.
        carrierListAdapter = new CarrierSelectionListAdapter(getActivity(), null, 0, selectedCarrierKey, contactDataHelper);
        carriersListView.setAdapter(carrierListAdapter);
        carriersListView.setOnItemClickListener(this);
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Select Carrier")
                .setView(v)
                .setNegativeButton(R.string.person_contact_info_location_selection_cancel_label, (dialog, which) -> onCancelClicked(dialog, which))
                .create();
    }

    private void onCancelClicked(DialogInterface d, int which) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedCarrierKey = getArguments().getString(KEY_SELECTED_CARRIER_KEY);
        contactInfoIndex = getArguments().getInt(KEY_CONTACT_INFO_INDEX);
        // A null saved state means first creation, so a carrier load is requested only then. After
        // a configuration change the retained loader still holds its data, so no second request is
        // made.
        if (savedInstanceState == null) {
            apiServiceHelper.loadCarriers(getActivity(), true);
        }
        // initLoader reuses a surviving loader with id 0 if there is one; otherwise it calls
        // onCreateLoader.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);


    }

    /**
     * Kept as a field so restartLoader can pass this same callbacks object back in.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return contactDataHelper.createCarriersCursorLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor is ignored, so any rows already shown stay on screen.
            if (cursor != null) {
                // A closed cursor cannot be shown, so load a fresh one
                if (cursor.isClosed()) {
                    LoaderManager.getInstance(CarrierSelectionFragment.this).restartLoader(0, null, loaderCallbacks);
                } else {
                    carrierListAdapter.swapCursor(cursor);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Guards against a reset that arrives before onCreateDialog has created the adapter.
            if (carrierListAdapter != null) {
                // Swapping in null drops the adapter's hold on the cursor the loader is about to
                // release.
                carrierListAdapter.swapCursor(null);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CursorAdapter.getItem moves the shared cursor to this row and returns it, so readCarrier
        // must read it straight away.
        Cursor carrierCursor = (Cursor) carrierListAdapter.getItem(position);
        Carrier selectedCarrier = contactDataHelper.readCarrier(carrierCursor);
        getScopedBus().post(new CarrierSelectedEvent(selectedCarrier.getKey(), selectedCarrier.getName(), contactInfoIndex));
    }

}
