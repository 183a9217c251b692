/*
 * Lets a scheduled person accept or decline each service time of a plan separately and send the
 * result. An AcceptDeclinePlanTimesLoader fills the planTimes list, which backs
 * PartialAcceptDeclineTimesListAdapter. Each radio change flips a time's included flag, records
 * the accepted ids in savedTimes, and shows the decline-reason field whenever any time is
 * declined. sendResponse runs from the Respond menu item or a
 * SendPartialAcceptDeclineResponseEvent on the scoped bus. It splits the list into accepted and
 * declined times, hands both to the service helper and posts
 * DoneSendingPartialAcceptDeclineResponse. savedTimes is kept in the instance state and reapplied
 * when the loader delivers.
 */
package com.elrinix.planningcenteronline.plans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.loaders.AcceptDeclinePlanTimesLoader;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.events.DoneSendingPartialAcceptDeclineResponse;
import com.elrinix.planningcenteronline.plans.events.SendPartialAcceptDeclineResponseEvent;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class PartialAcceptDeclineFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * The single list the screen works on: the adapter renders it, the radio listener edits its
     * flags in place, and sendResponse reads it. Loads replace its contents rather than the list
     * itself, so the adapter keeps showing this same object.
     */
    private final List<PlanTime> planTimes = new ArrayList<>();

    private PlanPerson planPerson;
    private int planId;
    private int serviceTypeId;
    private int organizationId;
    private boolean setTitle; // Should we pull the title back from the category position string?
    private boolean use24Hour;
    private int dateFormatType;
    private String timeZone;

    /**
     * Comma-separated ids of the accepted times, for example "7,9". null means no selection has
     * been recorded, so loaded flags are kept as delivered. An empty string means none were
     * accepted, so a restore marks every time declined.
     */
    private String savedTimes;

    protected ApiServiceHelper serviceHelper;
    protected PlansApi plansApi;
    protected PeopleApi peopleApi;
    protected OrganizationDataHelper organizationDataHelper;
    protected PlanTimesDataHelper planTimesDataHelper;
    protected PeopleDataHelper peopleDataHelper;
    protected LinkedAccountsDataHelper linkedAccountsDataHelper;

    private PartialAcceptDeclineTimesListAdapter timesAdapter;

    @BindView(R.id.partial_accept_decline_content)
    protected View partialAcceptDeclineContent;
    @BindView(android.R.id.list)
    protected ListView serviceTimesListView;
    @BindView(R.id.decline_reason_section)
    protected View declineReasonSection;
    @BindView(R.id.decline_reason)
    protected EditText declineReason;
    @BindView(android.R.id.empty)
    protected View emptyView;

    public PartialAcceptDeclineFragment() {
        serviceHelper = ApiFactory.getInstance().getServiceHelper();
        plansApi = ApiFactory.getInstance().getPlansApi();
        peopleApi = ApiFactory.getInstance().getPeopleApi();
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
        planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
        linkedAccountsDataHelper = OrganizationDataHelperFactory.getInstance().getLinkedAccountsDataHelper();
    }

    /**
     * The argument keys must match those read in onCreate; set_title decides whether onResume sets
     * the action bar title.
     */
    public static PartialAcceptDeclineFragment newInstance(PlanPerson planPerson, int planId, int serviceTypeId, int organizationId, boolean setTitle) {
        PartialAcceptDeclineFragment frag = new PartialAcceptDeclineFragment();
        Bundle args = new Bundle();
        args.putParcelable("plan_person", planPerson);
        args.putInt("plan_id", planId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("organization_id", organizationId);
        args.putBoolean("set_title", setTitle);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.partial_accept_decline, null);
        ButterKnife.bind(this, view);
        PCOAnimationUtils.enableLayoutTransitions((ViewGroup) view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Organization settings are read here and handed to the adapter, which turns them into its
        // date and time patterns.
        this.use24Hour = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        this.dateFormatType = organizationDataHelper.getOrganizationDateFormat(getActivity());
        this.timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());
        
        // savedTimes is read before the loader starts so onLoadFinished can reapply the user's
        // choices after a configuration change.
        if (savedInstanceState != null) {
            savedTimes = savedInstanceState.getString("saved_times");
        }
        timesAdapter = new PartialAcceptDeclineTimesListAdapter(getActivity(), 0, 0, planTimes, checkedChangeListener, this.use24Hour,
                this.dateFormatType, this.timeZone);

        com.commonsware.cwac.merge.MergeAdapter sectionAdapter = new com.commonsware.cwac.merge.MergeAdapter();
        sectionAdapter.addAdapter(timesAdapter);

        serviceTimesListView.setAdapter(sectionAdapter);

        // After a configuration change, LoaderManager reuses the existing loader with id 0 instead
        // of creating a new one.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.planPerson = getArguments().getParcelable("plan_person");
        this.planId = getArguments().getInt("plan_id");
        this.serviceTypeId = getArguments().getInt("service_type_id");
        this.organizationId = getArguments().getInt("organization_id");
        this.setTitle = getArguments().getBoolean("set_title");
        setHasOptionsMenu(true);
        getScopedBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only when set_title was requested and an action bar controller is
        // available.
        if (actionBarController != null && setTitle) {
            actionBarController.setTitle(planPerson.getCategoryPositionString());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.partial_accept_decline, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.respond:
                sendResponse();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("saved_times", savedTimes);
    }

    @Subscribe
    public void onSendPartialAcceptDeclineResponse(SendPartialAcceptDeclineResponseEvent evt) {
        sendResponse();
    }

    /**
     * Times whose included flag is false are declined, the rest accepted. The reason text is read
     * only when at least one time is declined, so a fully accepted response sends a null reason.
     * The done event is posted right after saveSignupTimes returns, and the hosting activity
     * finishes when it receives it.
     */
    private void sendResponse() {
        ArrayList<PlanTime> acceptedPlanTimes = new ArrayList<>();
        ArrayList<PlanTime> declinedPlanTimes = new ArrayList<>();
        String reason = null;
        for (PlanTime pt : planTimes) {
            if (!pt.isIncluded()) {
                if (declineReason.getText() != null) {
                    reason = declineReason.getText().toString();
                }
                declinedPlanTimes.add(pt);
            } else {
                acceptedPlanTimes.add(pt);
            }
        }

        serviceHelper.saveSignupTimes(getActivity(), planPerson, reason, acceptedPlanTimes, declinedPlanTimes);
        getScopedBus().post(new DoneSendingPartialAcceptDeclineResponse());
    }

    /**
     * The adapter tags each RadioGroup with its row position, so the tag tells which time changed.
     * Checking the accept button marks the time included, and any other checked id marks it
     * declined. The adapter is then refreshed so the rows redraw from the updated flags.
     */
    private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Integer pos = (Integer) group.getTag();
            planTimes.get(pos).setIncluded(checkedId == R.id.accept_button);
            updateSavedTimes(planTimes);
            timesAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows the decline-reason section while fewer times are accepted than exist: 2 of 3 accepted
     * shows it, 3 of 3 hides it. An empty list gives 0 < 0, so it hides. Hiding also dismisses the
     * keyboard and clears focus from the reason field.
     */
    private void updateDeclineReasonVisibility() {
        int acceptCount = 0;
        for (PlanTime pt : planTimes) {
            if (pt.isIncluded()) {
                acceptCount = acceptCount + 1;
            }
        }

        if (acceptCount < planTimes.size()) {
            declineReasonSection.setVisibility(View.VISIBLE);
        } else {
            hideKeyboard();
            declineReason.clearFocus();
            declineReasonSection.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds savedTimes from the included flags in list order: times 7, 8 and 9 with 8 declined
     * give "7,9". A null list yields an empty string. Decline-reason visibility is refreshed
     * afterwards because it depends on the same flags.
     */
    private void updateSavedTimes(List<PlanTime> planTimes) {
        if (planTimes != null) {
            savedTimes = "";
            StringBuffer sb = new StringBuffer();
            for (PlanTime pt : planTimes) {
                if (pt.isIncluded()) {
                    if (sb.length() != 0) {
                        sb.append(",");
                    }
                    sb.append(Integer.toString(pt.getId()));
                }
            }
            savedTimes = sb.toString();
        } else {
            savedTimes = "";
        }

        updateDeclineReasonVisibility();
    }

    private final LoaderManager.LoaderCallbacks<List<PlanTime>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<PlanTime>>() {

                @Override
                public Loader<List<PlanTime>> onCreateLoader(int i, Bundle bundle) {
                    // The loading placeholder is shown before the load starts, and onLoadFinished
                    // hides it again.
                    PartialAcceptDeclineFragment.this.showLoading(true);
                    return new AcceptDeclinePlanTimesLoader(PartialAcceptDeclineFragment.this.getActivity(),
                            planPerson.getPersonId(), planPerson.getScheduleId(), plansApi, peopleApi, peopleDataHelper, linkedAccountsDataHelper);
                }

                @Override
                public void onLoadFinished(Loader<List<PlanTime>> listLoader, List<PlanTime> data) {
                    PartialAcceptDeclineFragment.this.showLoading(false);

                    // The list is cleared even when data is null, so a failed load leaves an empty
                    // list rather than stale times.
                    planTimes.clear();

                    if (data != null) {
                        planTimes.addAll(data);

                        // Restore the accepted times saved before a configuration change
                        if (savedTimes != null) {
                            // Ids are compared as whole strings from the split list, so a saved
                            // "120" does not match id 12. Each time's flag is overwritten, so a
                            // time absent from savedTimes becomes declined.
                            List<String> timeIds = StringUtils.split(savedTimes, ",");
                            for (PlanTime pt : data) {
                                pt.setIncluded(timeIds.contains(Integer.toString(pt.getId())));
                            }
                        }
                    }

                    updateDeclineReasonVisibility();
                    timesAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLoaderReset(Loader<List<PlanTime>> listLoader) {

                }
            };

    /**
     * The empty view serves as the loading placeholder: while loading the content is invisible and
     * it is shown, and afterwards the reverse.
     */
    protected void showLoading(boolean loading) {
        if (loading) {
            partialAcceptDeclineContent.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            partialAcceptDeclineContent.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }


}
