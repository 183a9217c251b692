/*
 * Lists the positions of one category from a cursor and posts the tapped position on the scoped
 * bus. newInstance packs the service type id, category id and category name into the arguments.
 * onCreate reads them back: the name becomes the action bar title on resume, and the ids key the
 * cursor loader. The loader's cursor is swapped into a CategoryPositionsListAdapter, and the row
 * count toggles the no-positions text. A click converts the cursor row at the clicked position
 * into a CategoryPosition, using the same data helper that binds the rows.
 */
package com.elrinix.planningcenteronline.plans.people.schedule;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.CategoryPositionsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.plans.people.events.CategoryPositionSelectedEvent;

import androidx.loader.content.Loader;

public class CategoryPositionsFragment extends PlanningCenterOnlineBaseListFragment {

    public static final String TAG = "CategoryPositionsFragment";

    /**
     * Bound in onCreateView by ButterKnife and read when a load finishes.
     */
    @BindView(R.id.no_positions_text)
    protected TextView noPositionsText;

    private int serviceTypeId;
    private int categoryId;
    private String categoryName;

    protected CategoryPositionsDataHelper positionsDataHelper =
            OrganizationDataHelperFactory.getInstance().getCategoryPositionsDataHelper();

    public static CategoryPositionsFragment newInstance(int serviceTypeId,
                                                        int categoryId,
                                                        String categoryName) {
        CategoryPositionsFragment fragment = new CategoryPositionsFragment();

        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("category_id", categoryId);
        args.putString("category_name", categoryName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the bundle from newInstance; a missing category name comes back null and is then
        // used as the title as is.
        serviceTypeId = getArguments().getInt("service_type_id");
        categoryId = getArguments().getInt("category_id");
        categoryName = getArguments().getString("category_name");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(
                R.layout.category_positions, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null) {
            actionBarController.setTitle(categoryName);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loader id 0 is reused by the restart in onLoadFinished, so both calls refer to the same
        // loader.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);

        // The adapter starts with no cursor and flags 0; rows appear only after the loader
        // delivers one through swapCursor.
        setListAdapter(new CategoryPositionsListAdapter(getActivity(),
                null,
                0,
                positionsDataHelper));

        getListView().setOnItemClickListener((parent, clickedView, position, id) -> onPositionClicked(parent,
                clickedView,
                position,
                id));
    }

    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    if (data != null) {
                        if (data.isClosed()) {
                            // The delivered cursor is already closed, so load it again
                            LoaderManager.getInstance(CategoryPositionsFragment.this)
                                    .restartLoader(0, null, loaderCallbacks);
                        } else {
                            // The cursor is always handed to the adapter. The no-positions
                            // message is shown only when it is empty.
                            ((CategoryPositionsListAdapter) getListAdapter()).swapCursor(data);
                            // For example, a cursor with 0 rows shows the message and one with 3
                            // rows hides it.
                            noPositionsText.setVisibility(data.getCount() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    ((CategoryPositionsListAdapter) getListAdapter()).swapCursor(null);
                }

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // The loader is keyed by the service type and category ids read in onCreate.
                    return positionsDataHelper
                            .getCategoryPositionsCursorLoader(serviceTypeId,
                                    categoryId,
                                    getActivity());
                }
            };

    private void onPositionClicked(AdapterView parent, View clickedView, int position, long id) {
        // CursorAdapter.getItem moves the adapter's cursor to the clicked position and returns it,
        // so the data helper reads that row.
        CategoryPosition position1 =
                positionsDataHelper.cursorToCategoryPosition((Cursor) getListAdapter().getItem(position));
        getScopedBus().post(new CategoryPositionSelectedEvent(position1));
    }
}
