/*
 * Shows the attachment types the current person may attach to and posts the chosen type on the
 * scoped bus. onCreate sets up two observers. The current person from the activity-scoped view
 * model feeds updateTypes. The resource statuses for the access-permissions request feed
 * handleAccessPermissions. Both paths end in updateViewVisibility, which switches between the list
 * and the empty view and sets the refresh spinner. The types list is shared by reference with the
 * adapter built in onViewCreated, so it is changed in place and followed by notifyDataSetChanged.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.attachments.events.AttachToSelectedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachToTypeSelectionFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * Kept final and mutated in place because the adapter holds this same instance; assigning a
     * new list would leave the adapter showing the old one.
     */
    private final List<String> types = new ArrayList<>();
    private AttachToTypeRecyclerAdapter typesAdapter;
    /**
     * A row's view tag is read as the type string and sent as both the event's type and its label.
     */
    private final View.OnClickListener onTypeClickListener;

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    private PlanningCenterOnlineViewModel viewModel;
    private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();


    /**
     * Starts false; handleAccessPermissions compares against it so the views are updated only when
     * the value flips.
     */
    private boolean hasAccessPermissions;
    private String selectedType;

    @BindView(R.id.refresh) protected SwipeRefreshLayout refreshLayout;
    @BindView(R.id.types_recycler_view) protected RecyclerView typesRecyclerView;
    @BindView(R.id.empty) protected View emptyView;

    public AttachToTypeSelectionFragment() {
        onTypeClickListener = view -> {
            String type = (String) view.getTag();
            getScopedBus().post(new AttachToSelectedEvent(type, type));
        };
    }

    private void onRefresh() {
        viewModel.refreshCurrentPerson();
    }

    /**
     * The type travels in the arguments bundle, which survives fragment recreation; the
     * "selected_type" key must match the one read in onCreate.
     */
    public static AttachToTypeSelectionFragment newInstance(String selectedType) {
        AttachToTypeSelectionFragment fragment = new AttachToTypeSelectionFragment();

        Bundle args = new Bundle();
        args.putString("selected_type", selectedType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the host activity, so anything else in that activity asking for this class
        // gets the same instance and the same current-person data.
        viewModel = new ViewModelProvider(requireActivity()).get(PlanningCenterOnlineViewModel.class);
        viewModel.getCurrentPerson(peopleDataHelper).observe(this, person -> {
            updateTypes(person);
        });
        // Asks for a reload right after observing, so the list is rebuilt from fresh person data
        // rather than only from what is already held.
        viewModel.refreshCurrentPerson();

        // Scoped to this fragment, unlike the activity-scoped model above.
        AttachToTypeSelectionViewModel attachToTypeSelectionViewModel = new ViewModelProvider(this).get(AttachToTypeSelectionViewModel.class);
        attachToTypeSelectionViewModel.getResourceStatuses(
                "current_person_attachment_access_permissions",
                0,
                resourcesDataHelper
        ).observe(this, resourceStatuses -> {
            handleAccessPermissions(resourceStatuses);
        });

        setHasOptionsMenu(true);

        // requireArguments throws if no bundle was set, so the fragment must be created through
        // newInstance.
        Bundle bundle = requireArguments();
        selectedType = bundle.getString("selected_type");
    }

    private void handleAccessPermissions(List<ResourceStatus> resourceStatuses) {
        // A null or empty status list means false; one or more statuses means true.
        boolean hasAccessPermissions = resourceStatuses != null && resourceStatuses.size() > 0;
        if (this.hasAccessPermissions != hasAccessPermissions) {
            this.hasAccessPermissions = hasAccessPermissions;
            updateViewVisibility();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.attach_to_type_selection_fragment, viewGroup, false);
        ButterKnife.bind(this, v);

        ViewUtils.styleSwipeRefresh(refreshLayout, getActivity());

        // Both start hidden until updateViewVisibility decides which one to show.
        typesRecyclerView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        // Receives the same types list that updateTypes later fills, plus the preselected type.
        typesAdapter = new AttachToTypeRecyclerAdapter(
                types,
                selectedType,
                onTypeClickListener);

        typesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        typesRecyclerView.setAdapter(typesAdapter);
        typesRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * A null person is ignored and the previous list stays. Types are added in a fixed order, for
     * example both flags set gives ["Media", "Song"], and neither gives an empty list, which shows
     * the empty view.
     */
    private void updateTypes(Person person) {
        if (person != null) {
            types.clear();

            if (person.isAccessMediaAttachments()) {
                types.add("Media");
            }

            if (person.isAccessSongAttachments()) {
                types.add("Song");
            }

            typesAdapter.notifyDataSetChanged();
            updateViewVisibility();
        }
    }

    private void updateViewVisibility() {
        // The spinner follows hasAccessPermissions, not the person refresh.
        refreshLayout.setRefreshing(hasAccessPermissions);
        // With zero types the list is hidden and the empty view shown; one or more types reverses
        // this.
        if (types.size() == 0) {
            typesRecyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            typesRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }
}
