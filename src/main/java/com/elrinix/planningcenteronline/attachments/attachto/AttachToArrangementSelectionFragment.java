/*
 * Lists a song's arrangements plus an "all arrangements" row and posts the user's choice as an
 * AttachToSelectedEvent on the scoped bus. Loader 1 reads the song's arrangements into a list
 * shared with the adapter. Loader 2 runs with the inherited callbacks, and onCursorLoaded enables
 * swipe-to-refresh only when the song's resource cursor has rows. A swipe calls the API helper to
 * sync the song, and the selected id, where null means all arrangements, decides which row shows
 * the selected indicator.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.planningcenteronline.attachments.events.AttachToSelectedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

import java.util.ArrayList;
import java.util.List;

public class AttachToArrangementSelectionFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG =
            "com.elrinix.planningcenteronline.attachments.attachto.AttachToArrangementSelectionFragment";

    private int songId;

    private String selectedArrangementId;

    @BindView(R.id.attach_to_all_arrangements_row)
    protected View attachToAllArrangementsRow;
    @BindView(R.id.arrangements_recycler_view)
    protected RecyclerView arrangementsRecyclerView;

    /**
     * This single list instance is handed to the adapter, so it must be changed in place, never
     * reassigned, for the adapter to see the new rows.
     */
    private final List<Arrangement> arrangements = new ArrayList<>();

    private AttachToArrangementRecyclerAdapter arrangementsAdapter;

    private final OrganizationDataHelper organizationDataHelper
            = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    private final ResourcesDataHelper resourcesDataHelper
            = SharedDataHelperFactory.getInstance().getResourcesDataHelper();

    private final ArrangementsDataHelper arrangementsDataHelper
            = SongsDataHelperFactory.getInstance().getArrangementsDataHelper();

    private final ApiServiceHelper apiServiceHelper
            = ApiFactory.getInstance().getServiceHelper();

    private int organizationId;

    /**
     * A null selectedArrangementId is allowed and means the "all arrangements" row starts
     * selected.
     */
    public static AttachToArrangementSelectionFragment newInstance(int songId, String selectedArrangementId) {
        AttachToArrangementSelectionFragment detailFragment = new AttachToArrangementSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("song_id", songId);
        arguments.putString("selected_arrangement_id", selectedArrangementId);
        detailFragment.setArguments(arguments);
        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songId = getArguments().getInt("song_id");
        selectedArrangementId = getArguments().getString("selected_arrangement_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attach_to_arrangement_selection_fragment, container, false);
        ButterKnife.bind(this, view);

        TextView allArrangementsRowTitle = attachToAllArrangementsRow.findViewById(R.id.title);
        // The row title is built from a format string with "Arrangement" as its argument.
        allArrangementsRowTitle.setText(String.format(getString(R.string.attachment_file_details_sub_section_no_selection_text), "Arrangement"));
        View allArrangementsRowSelectedIndicator = attachToAllArrangementsRow.findViewById(R.id.selected_indicator);
        // The "all" row is marked exactly when no specific arrangement id was passed in, mirroring
        // the adapter's null handling.
        if (selectedArrangementId == null) {
            allArrangementsRowSelectedIndicator.setVisibility(View.VISIBLE);
        } else {
            allArrangementsRowSelectedIndicator.setVisibility(View.GONE);
        }
        attachToAllArrangementsRow.setOnClickListener(v -> onAllArrangementsClicked(v));

        return initSwipeRefresh(view, false, R.id.attach_to_container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The organization id is read here because syncArrangements needs it for the refresh
        // request.
        organizationId = organizationDataHelper.getCurrentOrganizationId(getActivity());

        setOnRefreshListener(() -> syncArrangements());
        // The adapter is built after the view exists, with the same arrangements list and
        // selection, so the first loader delivery can notify it.
        arrangementsAdapter = new AttachToArrangementRecyclerAdapter(arrangements, selectedArrangementId, itemClickListener);
        arrangementsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        arrangementsRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity(), R.drawable.default_detail_list_divider));
        arrangementsRecyclerView.setAdapter(arrangementsAdapter);
        arrangementsRecyclerView.setNestedScrollingEnabled(false);
        // Loader 1 fills the arrangement list; loader 2 uses the inherited callbacks and is
        // separate from the list data.
        LoaderManager.getInstance(this).initLoader(1, null, arrangementLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(2, null, loaderCallbacks);
    }

    private final View.OnClickListener itemClickListener = (v) -> onArrangementClicked(v);

    private void onArrangementClicked(View view) {
        Arrangement arrangement = (Arrangement) view.getTag();
        // The id is sent as text, e.g. id 42 becomes "42", matching the string form the adapter
        // compares against and the activity returns.
        getScopedBus().post(new AttachToSelectedEvent(String.valueOf(arrangement.getId()), arrangement.getName()));
    }

    private void onAllArrangementsClicked(View view) {
        // Null id and name signal that the attachment applies to all arrangements rather than one.
        getScopedBus().post(new AttachToSelectedEvent(null, null));
    }

    private void syncArrangements() {
        // Re-fetches the song and its scheduled instances for the current organization; the
        // boolean flags are passed as fixed values.
        apiServiceHelper.loadSongAndScheduledInstances(getActivity(), songId, organizationId,
                true, false, false, false, true);
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle bundle) {
        // Builds a cursor loader over the resource rows of type "song" for this song id.
        return resourcesDataHelper.createCursorLoader("song", songId, getActivity());
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Swipe-to-refresh is allowed only when the song has at least one row; a null or empty
        // cursor disables it.
        if (cursor != null) {
            setSwipeEnabled(cursor.getCount() > 0);
        } else {
            setSwipeEnabled(false);
        }
    }

    private final LoaderManager.LoaderCallbacks<List<Arrangement>> arrangementLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<List<Arrangement>>() {

        @Override
        public void onLoadFinished(Loader<List<Arrangement>> loader, List<Arrangement> data) {
            // The list is cleared before refilling, so a null result leaves it empty rather than
            // keeping stale rows.
            arrangements.clear();
            if (data != null) {
                arrangements.addAll(data);
            }
            arrangementsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        @Override
        public Loader<List<Arrangement>> onCreateLoader(int id, Bundle args) {
            return arrangementsDataHelper.loadSongArrangements(songId, getActivity());
        }
    };
}
