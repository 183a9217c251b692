/*
 * Shows and edits one plan note: its category, chosen from a drop-down of the service type's
 * categories, and its text, edited in a separate dialog. The note arrives through the fragment
 * arguments. A copy taken on first creation is compared with the working note to report unsaved
 * changes. Categories come from the view model as live data, and edits arrive as bus events whose
 * handlers update the working note and its views. Save and delete start from the menu or from
 * events. Saving only posts SavePlanNoteEvent, while showProcessing and hideProcessing drive the
 * progress indicator.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.PlanNoteCategoriesDataHelper;
import com.elrinix.pco.models.organization.PlanNoteCategory;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.plans.PlanDataDetailAware;
import com.elrinix.planningcenteronline.plans.notes.events.InitiatePlanNoteDeleteEvent;
import com.elrinix.planningcenteronline.plans.notes.events.InitiatePlanNoteSaveEvent;
import com.elrinix.planningcenteronline.plans.notes.events.PlanNoteCategorySelectedEvent;
import com.elrinix.planningcenteronline.plans.notes.events.PlanNoteContentSelectedEvent;
import com.elrinix.planningcenteronline.plans.notes.events.SavePlanNoteEvent;
import com.elrinix.planningcenteronline.plans.notes.events.UpdatePlanNoteContentEvent;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class PlanNoteFragment extends PlanningCenterOnlineBaseFragment implements PlanDataDetailAware, ProcessingAware {
    public static final String TAG = "PlanNoteFragment";

    @BindView(R.id.note_category_container)
    protected View noteCategoryContainer;
    @BindView(R.id.note_category)
    protected TextView noteCategory;
    @BindView(R.id.plan_note_content)
    protected TextView planNoteTextView;
    @BindView(R.id.running_plan_note_processing_indicator)
    protected View runningPlanNoteProcessingIndicator;

    /**
     * Working note that category and content events modify; it is replaced by the saved one when
     * the fragment is recreated.
     */
    private PlanNote planNote;
    /** Copy of the working plan note so we can diff it with changes */
    private PlanNote originalPlanNote;
    private PlanNoteViewModel viewModel;
    private int serviceTypeId;
    private boolean savingPlanNote = false;
    /**
     * Fragment-side copy of the latest loaded categories, also handed to the popup.
     */
    private List<PlanNoteCategory> categories = new ArrayList<>();

    private boolean showOptionsMenuItems;

    private PlanNoteCategorySelectionPopup categorySelectionPopup;

    protected PlanNoteCategoriesDataHelper categoriesDataHelper =
            OrganizationDataHelperFactory.getInstance().getPlanNoteCategoriesDataHelper();

    private void showNoteText() {
        planNoteTextView.setText(planNote.getNote());
    }

    private void confirmDelete() {
        showDeleteDialog(planNote);
    }

    /**
     * These argument keys must match the ones read in onCreate.
     */
    public static PlanNoteFragment newInstance(int serviceTypeId, PlanNote note, boolean showOptionsMenuItems) {
        PlanNoteFragment f = new PlanNoteFragment();
        Bundle args = new Bundle();
        args.putInt("service_type_id", serviceTypeId);
        args.putParcelable("plan_note", note);
        args.putBoolean("show_options_menu_items", showOptionsMenuItems);
        f.setArguments(args);
        return f;
    }

    private void updateCategories(List<PlanNoteCategory> planNoteCategories) {
        categories.clear();
        if (planNoteCategories != null) {
            categories.addAll(planNoteCategories);
            categorySelectionPopup.setCategories(categories);
            // When the note has no category name and at least one category exists, the first one
            // becomes the default. For example, categories [A with id 5, B] set id 5 and name A
            // and display A. An empty list still reaches the popup but picks no default.
            if (planNote.getCategoryName() == null &&
                    planNoteCategories.size() > 0) {
                planNote.setCategoryId(planNoteCategories.get(0).getId());
                planNote.setCategoryName(planNoteCategories.get(0).getName());
                showCategoryName();
            }
        }
    }

    private void setCategoryEnabled(boolean enabled) {
        noteCategory.setEnabled(!enabled);
    }

    /**
     * The note is sent as it is; the save itself is left to whichever subscriber handles
     * SavePlanNoteEvent.
     */
    private void saveNote() {
        getScopedBus().post(new SavePlanNoteEvent(planNote));
    }

    private void showDeleteDialog(PlanNote planNote) {
        DeletePlanNoteConfirmationDialogFragment f = DeletePlanNoteConfirmationDialogFragment.newInstance(planNote);
        f.show(getChildFragmentManager(), DeletePlanNoteConfirmationDialogFragment.TAG);
    }

    private void showCategoryName() {
        noteCategory.setText(planNote.getCategoryName());
    }

    @Override
    public void showProcessing() {
        // The flag is written in onSaveInstanceState, so a recreated view can show the indicator
        // again.
        savingPlanNote = true;
        PCOAnimationUtils.showLoading(runningPlanNoteProcessingIndicator);
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanNoteFragment.class, "Notes Details", null);
    }

    @Override
    public void hideProcessing() {
        savingPlanNote = false;
        PCOAnimationUtils.hideLoading(runningPlanNoteProcessingIndicator);
    }

    @Override
    public boolean isDetailFor(int id) {
        // Matches on the note's own id, not its plan id.
        return planNote.getId() == id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceTypeId = getArguments().getInt("service_type_id");
        planNote = getArguments().getParcelable("plan_note");
        showOptionsMenuItems = getArguments().getBoolean("show_options_menu_items");

        // After recreation, onCreateView restores the original copy from saved state, so the copy
        // is taken here only on first creation, before any edits.
        if (savedInstanceState == null) {
            originalPlanNote = PlanNoteEditorHelper.copy(planNote);
        }

        setHasOptionsMenu(showOptionsMenuItems);
        // Subscribing lets the @Subscribe handlers below receive events on the scoped bus,
        // including the content-selected event this fragment posts itself.
        getScopedBus().subscribe(this);

        viewModel = new ViewModelProvider(this).get(PlanNoteViewModel.class);
        // Live data delivers only once the fragment is started, by which time
        // categorySelectionPopup has been created for updateCategories to use.
        viewModel.loadCategories(serviceTypeId, categoriesDataHelper).observe(this, new Observer<List<PlanNoteCategory>>() {
            @Override
            public void onChanged(List<PlanNoteCategory> planNoteCategories) {
                updateCategories(planNoteCategories);
            }
        });
        viewModel.getProcessing().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isDoingProcessing) {
                // A null processing value counts as false.
                setCategoryEnabled(isDoingProcessing != null ? isDoingProcessing : false);
            }
        });
        categorySelectionPopup = new PlanNoteCategorySelectionPopup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.plan_note, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The saved note replaces the one from the arguments only when present; the original copy
        // and the saving flag are restored as they were saved.
        if (savedInstanceState != null) {
            PlanNote planNote = savedInstanceState.getParcelable("saved_plan_note");
            if (planNote != null) {
                this.planNote = planNote;
            }
            originalPlanNote = savedInstanceState.getParcelable("saved_original_plan_note");
            savingPlanNote = savedInstanceState.getBoolean("saved_saving_plan_note", false);
        }
        View v = inflater.inflate(R.layout.plan_note, container, false);
        ButterKnife.bind(this, v);
        showCategoryName();

        noteCategoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchored to the category row, so the drop-down opens over it at the same width.
                categorySelectionPopup.show(noteCategoryContainer, getActivity());
            }
        });
        planNoteTextView.setText(planNote.getNote());
        planNoteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reaches onPlanNoteContentSelected below through the scoped bus, which opens the
                // editor dialog with the current text.
                getScopedBus().post(new PlanNoteContentSelectedEvent(planNote.getNote()));
            }
        });
        // A save was still running when the state was saved, so the indicator is shown straight
        // away.
        if (savingPlanNote) {
            runningPlanNoteProcessingIndicator.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Subscribe
    public void onInitiatePlanNoteDelete(InitiatePlanNoteDeleteEvent e) {
        confirmDelete();
    }

    @Subscribe
    public void onInitiatePlanNoteSave(InitiatePlanNoteSaveEvent e) {
        saveNote();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            // Menu items call the handlers directly instead of posting the events on the bus.
            onInitiatePlanNoteSave(new InitiatePlanNoteSaveEvent());
            return true;
        } else if (id == R.id.delete) {
            onInitiatePlanNoteDelete(new InitiatePlanNoteDeleteEvent());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the modal drop-down so it is not left showing over a paused screen.
        categorySelectionPopup.dismiss();
    }

    @Subscribe
    public void onPlanNoteCategorySelectedEvent(PlanNoteCategorySelectedEvent e) {
        // Only the working note and its label change; originalPlanNote is untouched, so
        // hasUnsavedChanges reports the new category.
        planNote.setCategoryId(e.categoryId);
        planNote.setCategoryName(e.categoryName);
        showCategoryName();
    }

    @Subscribe
    public void onPlanNoteContentSelected(PlanNoteContentSelectedEvent e) {
        EditPlanNoteContentFragment f = EditPlanNoteContentFragment.newInstance(planNote.getPlanId(),
                planNote.getId(), e.noteContent);
        f.show(getChildFragmentManager(), EditPlanNoteContentFragment.TAG);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarController != null && showOptionsMenuItems) {
            actionBarController.setTitleResource(R.string.plan_note_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("saved_plan_note", planNote);
        outState.putParcelable("saved_original_plan_note", originalPlanNote);
        outState.putBoolean("saved_saving_plan_note", savingPlanNote);
    }

    @Subscribe
    public void onUpdatePlanNoteContent(UpdatePlanNoteContentEvent e) {
        // Both ids must match, so content updates for any other note are ignored.
        if (e.planId == planNote.getPlanId() && e.planNoteId == planNote.getId()) {
            planNote.setNote(e.noteContent);
            showNoteText();
        }
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Compares category id, category name and note text against the copy taken on first
        // creation or restored from saved state.
        return !PlanNoteEditorHelper.isSameContent(planNote, originalPlanNote);
    }
}
