/*
 * Shows every conflict attached to one plan person as a single scrolling list. The PlanPerson
 * arrives as a parcelable argument. onCreateView builds one view per text section (background
 * check, preferred, scheduling) plus an availability header. onViewCreated then stitches the
 * non-empty sections, the plan conflicts adapter and the availability adapter into a MergeAdapter
 * in a fixed order, adding only views that onCreateView has already created.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.views.ViewUtils;

import com.commonsware.cwac.merge.MergeAdapter;

/**
 * Displays the background check, preferred, scheduling, plan and
 * availability conflicts for a given plan person
 */
public class PlanPersonConflictsFragment extends PlanningCenterOnlineBaseListFragment {

    /**
     * Read once from the arguments in onCreate; every section's content comes from this object.
     */
    private PlanPerson planPerson;
    // Views used as section headers/details in the list
    private View backgroundCheckConflictView, preferredConflictView, schedulingConflictView,
            availabilityHeaderView;

    protected PlansDataHelper plansDataHelper;
    protected OrganizationDataHelper organizationDataHelper;

    public static PlanPersonConflictsFragment newInstance(PlanPerson planPerson) {
        PlanPersonConflictsFragment fragment = new PlanPersonConflictsFragment();
        Bundle args = new Bundle();
        args.putParcelable("plan_person_with_conflicts", planPerson);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The data helpers are fetched from their factories at construction, so they are ready before
     * onCreate.
     */
    public PlanPersonConflictsFragment() {
        plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The key must match the one written in newInstance; the code assumes the arguments are
        // always set.
        planPerson = (PlanPerson) args.getParcelable("plan_person_with_conflicts");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.plan_person_conflicts_detail, container, false);
        ButterKnife.bind(this, mainView);

        // Prepare the section views for the list adapter
        backgroundCheckConflictView = inflater.inflate(R.layout.plan_person_background_check_conflict_section, container, false);
        TextView conflictDescView = (TextView) ViewUtils.findView(backgroundCheckConflictView, R.id.conflict_description);
        conflictDescView.setText(planPerson.getBackgroundCheckConflict());
        // AbsListView.LayoutParams are used because these views become list rows through the
        // MergeAdapter, and a ListView expects that type for its children. Each section's text is
        // set here whether or not the section is later shown.
        backgroundCheckConflictView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        preferredConflictView = inflater.inflate(R.layout.plan_person_preferred_conflict_section, container, false);
        conflictDescView = (TextView) ViewUtils.findView(preferredConflictView, R.id.conflict_description);
        conflictDescView.setText(planPerson.getPreferred());
        preferredConflictView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        schedulingConflictView = inflater.inflate(R.layout.plan_person_schedule_conflict_section, container, false);
        conflictDescView = (TextView) ViewUtils.findView(schedulingConflictView, R.id.conflict_description);
        conflictDescView.setText(planPerson.getSchedulingConflicts());
        schedulingConflictView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // The header has no text of its own and is shown only ahead of the availability rows.
        availabilityHeaderView = inflater.inflate(R.layout.plan_person_availability_conflict_header, container, false);
        availabilityHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A local copy, so the null check and the call use the same reference.
        ActionBarController controller = actionBarController;
        if (controller != null) {
            controller.setTitleResource(R.string.plan_person_conflicts_title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The organization's date format type decides the day/month order in the availability
        // rows.
        int dateFormatType = organizationDataHelper.getOrganizationDateFormat(getActivity());

        PlanPersonPlanConflictsListAdapter planConflictsListAdapter = new PlanPersonPlanConflictsListAdapter(
                getActivity(), 0, 0, planPerson.getPlanConflicts()
        );
        PlanPersonAvailabilityConflictsListAdapter availabilityConflictsListAdapter = new PlanPersonAvailabilityConflictsListAdapter(
                getActivity(), 0, 0, planPerson.getAvailabilityConflicts(),
                dateFormatType
        );

        // Sections appear in the order they are added: background check, preferred, scheduling,
        // plan conflicts, then the availability header and rows.
        MergeAdapter sectionedAdapterBuilder = new MergeAdapter();

        // A text section is skipped when its text is null or only whitespace, so a blank conflict
        // never shows an empty section.
        if (planPerson.getBackgroundCheckConflict() != null
                && !planPerson.getBackgroundCheckConflict().trim().equals("")) {
            sectionedAdapterBuilder.addView(backgroundCheckConflictView);
        }

        if (planPerson.getPreferred() != null
                && !planPerson.getPreferred().trim().equals("")) {
            sectionedAdapterBuilder.addView(preferredConflictView);
        }

        // The scheduling section is left out when the scheduling conflict type is
        // "background_check", even if it has text. The constant-first comparison makes a null type
        // count like any other type.
        if (!"background_check".equals(planPerson.getSchedulingConflictType()) &&
                planPerson.getSchedulingConflicts() != null
                && !planPerson.getSchedulingConflicts().trim().equals("")) {
            sectionedAdapterBuilder.addView(schedulingConflictView);
        }

        // An empty plan conflicts list adds nothing, so no rows appear for it.
        if (planPerson.getPlanConflicts().size() > 0) {
            sectionedAdapterBuilder.addAdapter(planConflictsListAdapter);
        }

        // The header is added only together with at least one availability row.
        if (planPerson.getAvailabilityConflicts().size() > 0) {
            sectionedAdapterBuilder.addView(availabilityHeaderView);
            sectionedAdapterBuilder.addAdapter(availabilityConflictsListAdapter);
        }

        // If no section qualifies, the adapter is empty and the list shows nothing.
        setListAdapter(sectionedAdapterBuilder);
    }
}
