/*
 * Shows an add-note section only when the plan's permission level is at least 6, and posts
 * AddPlanNoteSelectedEvent on the scoped bus when its button is clicked. The plan comes from
 * PlanNotesAddViewModel using the plan_id argument, and a LiveData observer updates the section
 * whenever the plan changes.
 */
package com.elrinix.planningcenteronline.plans.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SeriesDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.notes.events.AddPlanNoteSelectedEvent;

public class PlanNotesAddFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * UI Components, i.e. &#064;BindView mappings
     */

    @BindView(R.id.add_note_section)
    protected View addNoteSection;

    @BindView(R.id.add_plan_note_button)
    protected View addNoteButton;

    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    private final SeriesDataHelper seriesDataHelper = PlanDataHelperFactory.getInstance().getSeries();

    private LiveData<Plan> planLiveData;

    /**
     * UI Action Methods
     */

    private void onAddNoteSelected() {
        getScopedBus().post(new AddPlanNoteSelectedEvent());
    }

    private void onAddNoteClicked(View view) {
        onAddNoteSelected();
    }

    /**
     * Fragment Life Cycle Methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without arguments, so plan_id must
        // be supplied.
        int planId = requireArguments().getInt("plan_id");

        PlanNotesAddFragment planNotesAddFragment = this;
        planLiveData = new ViewModelProvider(this)
                .get(PlanNotesAddViewModel.class)
                .loadPlan(planId, plansDataHelper, seriesDataHelper);
        // The observer is tied to the fragment's lifecycle and re-evaluates visibility each time a
        // new plan value arrives.
        planLiveData.observe(this, plan -> planNotesAddFragment.updateAddNoteVisibility(plan));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.plan_notes_add, container, false);

        ButterKnife.bind(this, v);

        PlanNotesAddFragment planNotesAddFragment = this;

        addNoteButton.setOnClickListener(view -> planNotesAddFragment.onAddNoteClicked(view));

        // The section starts hidden and is then set from the current plan value, since the
        // observer may not have delivered one yet; a null value keeps it hidden.
        addNoteSection.setVisibility(View.GONE);
        updateAddNoteVisibility(planLiveData.getValue());

        return v;
    }

    /**
     * Utility Methods
     */

    private void updateAddNoteVisibility(Plan plan) {
        // Visible only when a plan is present and PermissionHelper reports its permissions at
        // level 6 or above; a null plan, for example, gives GONE.
        addNoteSection.setVisibility(plan != null && PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 6) ?
                View.VISIBLE : View.GONE);
    }
}
