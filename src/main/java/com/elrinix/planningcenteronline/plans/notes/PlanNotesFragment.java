/*
 * Shows a plan's notes as a list grouped under category headers, and sends add and edit requests
 * through the scoped event bus. Loading happens in two steps: the plan loader (id 0) reads the
 * plan's permissions and only then starts the notes loader (id 1). The notes loader flattens its
 * result into the shared notes list, which the adapter reads directly. The permissions string
 * controls both the add section and tap-to-edit. Clicks post AddPlanNoteSelectedEvent or
 * EditPlanNoteEvent, which this same fragment receives and turns into a ShowPlanNoteDetailEvent
 * carrying a new or copied note.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanNotesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.application.ApplicationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.events.ShowPlanNoteDetailEvent;
import com.elrinix.planningcenteronline.plans.notes.events.AddPlanNoteSelectedEvent;
import com.elrinix.planningcenteronline.plans.notes.events.EditPlanNoteEvent;
import com.elrinix.planningcenteronline.views.PinnedHeaderItemDecoration;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class PlanNotesFragment extends PlanningCenterOnlineBaseFragment {

    public static final String FRAGMENT_TAG = PlanNotesFragment.class.getName();

    @BindView(android.R.id.list)
    protected RecyclerView planNotesRecyclerView;

    @BindView(android.R.id.empty)
    protected View emptyView;

    @BindView(R.id.empty_state_add_one_section)
    protected View emptyStatAddOneSection;

    @BindView(R.id.plan_section_add_button)
    protected View emptyStateAddNoteButton;

    private int serviceTypeId;
    private int planId;
    /**
     * Stays null until the plan loader delivers a row.
     */
    private String permissions;

    /**
     * Passed by reference to the adapter and holds header rows, notes and a trailing add row;
     * every change must be followed by notifyDataSetChanged.
     */
    private final List<PlanNote> notes = new ArrayList<>();

    private PlanNotesRecyclerAdapter adapter;

    private PinnedHeaderItemDecoration pinnedHeaderDecoration;

    public PlanNotesFragment() {
    }

    /**
     * These keys must match the ones read in onCreate, and the arguments bundle is kept when the
     * fragment is recreated.
     */
    public static PlanNotesFragment newInstance(int organizationId, int serviceTypeId, int planId) {
        PlanNotesFragment f = new PlanNotesFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");
        // Registers the @Subscribe methods below, so the events this fragment posts from its own
        // click listeners come back to it.
        getScopedBus().subscribe(this);
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanNotesFragment.class, "Notes", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.plan_notes, container, false);
        ButterKnife.bind(this, rootView);

        emptyStateAddNoteButton.setOnClickListener(addNoteClickListener);

        // The adapter does not exist yet here, so only the empty-state add section is set; the
        // adapter is updated on the call from the plan loader.
        updateAddSectionVisibility();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);

        planNotesRecyclerView.setLayoutManager(layoutManager);
        pinnedHeaderDecoration = new PinnedHeaderItemDecoration();
        planNotesRecyclerView.addItemDecoration(pinnedHeaderDecoration);
        adapter = new PlanNotesRecyclerAdapter(notes, noteClickListener, noteLongClickListener, addNoteClickListener);
        planNotesRecyclerView.setAdapter(adapter);
        // Only the plan loader starts here; the notes loader waits for it because the notes list
        // depends on the plan's permissions.
        LoaderManager.getInstance(this).initLoader(0, null, planLoaderCallbacks);
    }


    // LOADERS

    private final LoaderManager.LoaderCallbacks<Cursor> planLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return plansDataHelper.getPlanCursorLiveData(planId, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    // A null or empty cursor leaves permissions unchanged and never starts the
                    // notes loader.
                    if (cursor != null && cursor.moveToFirst()) {
                        Plan plan = plansDataHelper.cursorToPlan(cursor);
                        permissions = plan.getPermissions();
                        updateAddSectionVisibility();
                        // initLoader reuses an existing loader with id 1, so repeated plan updates
                        // do not create a second notes loader.
                        LoaderManager.getInstance(PlanNotesFragment.this).initLoader(1, null, notesLoaderCallbacks);
                    }
                    // Runs even when no plan row was found, so the menu is rebuilt after every
                    // plan load.
                    requireActivity().invalidateOptionsMenu();
                }

                public void onLoaderReset(Loader<Cursor> loader) {

                }
            };

    private final LoaderManager.LoaderCallbacks<List<PlanNote>> notesLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<PlanNote>>() {

                @Override
                public Loader<List<PlanNote>> onCreateLoader(int id, Bundle args) {
                    // Passes this loader's id to setEmptyStateLoading, which is called again with
                    // false in onLoadFinished.
                    setEmptyStateLoading(id, true);
                    return planNotesDataHelper.fetchPlanNotes(planId, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<PlanNote>> loader, List<PlanNote> result) {
                    setEmptyStateLoading(loader.getId(), false);
                    // The list is rebuilt from scratch on each load, so old header and add rows
                    // are dropped.
                    notes.clear();
                    // Category headers get negative ids so they never clash with real note ids
                    int catCount = 0;
                    String currentCat = null;
                    if (result != null) {
                        for (PlanNote note : result) {
                            // A header is added whenever a note's category differs from the
                            // previous note's: categories X, X, Y give header -1 X, note, note,
                            // header -2 Y, note, while X, Y, X would give three headers. Notes
                            // with a null category before any named one get no header, since
                            // TextUtils.equals treats two nulls as equal.
                            if (!TextUtils.equals(currentCat, note.getCategoryName())) {
                                catCount--;
                                currentCat = note.getCategoryName();
                                PlanNote catHeader = new PlanNote();
                                catHeader.setId(catCount);
                                catHeader.setCategoryName(currentCat);
                                notes.add(catHeader);
                            }
                            notes.add(note);
                        }
                    }
                    // The add row is appended only when there is at least one note, so an empty
                    // result shows the empty view instead.
                    if (notes.size() > 0) {
                        notes.add(new PlanNoteAdd());
                    }
                    if (notes.size() > 0) {
                        planNotesRecyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.INVISIBLE);
                    } else {
                        planNotesRecyclerView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Resets the decoration before the adapter is told the whole list changed, so
                    // the pinned header follows the rebuilt list.
                    pinnedHeaderDecoration.invalidate();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onLoaderReset(Loader<List<PlanNote>> loader) {

                }
            };


    // SUBSCRIPTION CALLBACKS
    @Subscribe
    public void onAddPlanNoteSelected(AddPlanNoteSelectedEvent event) {
        // Builds a blank note for this plan; the final true, versus false in onEditPlanNote, is
        // the only flag that separates a new note from an edit.
        PlanNote note = new PlanNote();
        note.setPlanId(planId);
        note.setNote("");
        getScopedBus().post(new ShowPlanNoteDetailEvent(serviceTypeId, planId, note, true));
    }

    @Subscribe
    public void onEditPlanNote(EditPlanNoteEvent event) {
        // Deep-copy the note through a Parcel
        Parcel parcel = Parcel.obtain();
        // writeValue and readValue need PlanNote to be Parcelable, and the class loader lets
        // readValue find its creator; recycle comes only after the read.
        parcel.writeValue(event.planNote);
        parcel.setDataPosition(0);
        PlanNote planNote = (PlanNote) parcel.readValue(PlanNote.class.getClassLoader());
        parcel.recycle();
        getScopedBus().post(new ShowPlanNoteDetailEvent(serviceTypeId, planId, planNote, false));
    }

    // CLICK AND DIALOG LISTENERS

    private final View.OnClickListener noteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set in onBindViewHolder, and only note rows carry this
            // listener, so the position points at a real note.
            int position = (int) v.getTag();
            PlanNote note = notes.get(position);
            // Without the required level the tap does nothing; the threshold is the same 6 used in
            // updateAddSectionVisibility.
            if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
                editPlanNote(note);
            }
        }
    };

    private final View.OnLongClickListener noteLongClickListener = this::onNoteLongClick;

    private void editPlanNote(PlanNote note) {
        getScopedBus().post(new EditPlanNoteEvent(note));
    }

    /**
     * Returning true consumes the long press, so no click is delivered after the text is copied.
     */
    private boolean onNoteLongClick(View view) {
        TextView noteTV = view.findViewById(R.id.note);
        CharSequence noteText = noteTV.getText();
        if (noteText != null) {
            ApplicationUtils.copyToClipboard(requireActivity(), getString(R.string.plan_note_clipboard_label), noteText.toString());
            UserAlertUtils.showAlertWithGravity(getContext(), getString(R.string.plan_note_copied_message), null, Gravity.CENTER, 0, 0);
        }
        return true;
    }


    /**
     * Shared by the empty-state button and the adapter's add row, so both post the same event that
     * onAddPlanNoteSelected handles.
     */
    private final View.OnClickListener addNoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getScopedBus().post(new AddPlanNoteSelectedEvent());
        }
    };


    // VIEWS

    private void updateAddSectionVisibility() {
        // Called from onCreateView before the adapter exists and again after each plan load, which
        // is why both targets are null-checked.
        if (PermissionHelper.hasLevelAtLeast(permissions, 6)) {
            if (adapter != null) {
                adapter.setAddSectionVisible(true);
            }
            if (emptyStatAddOneSection != null) {
                emptyStatAddOneSection.setVisibility(View.VISIBLE);
            }
        } else {
            if (adapter != null) {
                adapter.setAddSectionVisible(false);
            }
            if (emptyStatAddOneSection != null) {
                emptyStatAddOneSection.setVisibility(View.INVISIBLE);
            }
        }
    }

    // HELPERS
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    /**
     * Set when the fragment instance is constructed, so these helpers are ready before any loader
     * callback uses them.
     */
    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected PlanNotesDataHelper planNotesDataHelper = PlanDataHelperFactory.getInstance().getPlanNotes();
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
}
