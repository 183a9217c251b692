/*
 * Shows one signup sheet for a person: a header with the sheet title and a styled category and
 * position line, a list of conflicts, and a list of plan times fetched by a NewSignupLoader.
 * newInstance packs the arguments and onCreate reads them back. onCreateView binds the views and
 * builds the header. onViewCreated then creates both adapters over the fragment's own conflicts
 * and times lists and starts the loader. The loader's onLoadFinished refills those lists in place
 * and notifies the adapters. The "select" menu item posts a SelectSignupPositionEvent on the
 * scoped bus, carrying the same person, available signup and sheet ids that were passed to the
 * loader.
 */
package com.elrinix.planningcenteronline.plans.signupsheets;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.loaders.NewSignupLoader;
import com.elrinix.pco.models.plans.NewSignup;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.signupsheets.events.SelectSignupPositionEvent;

import java.util.ArrayList;
import java.util.List;

public class SignupFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = SignupFragment.class.getSimpleName();

    @BindView(R.id.signup_header_section)
    protected View signupHeader;

    @BindView(R.id.signup_conflict_header_section)
    protected View signupConflictsHeader;

    @BindView(R.id.signup_conflicts_recycler_view)
    protected RecyclerView signupConflictsRecyclerView;
    /**
     * Assigned in onViewCreated before the loader is started, because onLoadFinished calls
     * notifyDataSetChanged on it and on timesAdapter.
     */
    private SignupConflictsRecyclerAdapter conflictsAdapter;

    @BindView(R.id.signup_times_recycler_view)
    protected RecyclerView signupTimesRecyclerView;
    private SignupTimesRecyclerAdapter timesAdapter;

    private String titleText;
    private String positionName;
    private String categoryName;

    /**
     * These ids come from the arguments and are used twice: to build the NewSignupLoader and to
     * fill the SelectSignupPositionEvent.
     */
    private int personId;
    private int availableSignupId;
    private String signupSheetId;

    /**
     * The same list objects are passed to the adapters in onViewCreated. onLoadFinished clears and
     * refills them in place and then notifies the adapter, rather than assigning new lists.
     */
    private final List<String> conflicts = new ArrayList<>();
    private final List<PlanTime> times = new ArrayList<>();

    @BindView(android.R.id.empty)
    protected View emptyView;

    /**
     * Taken from singletons when the fragment is constructed. plansApi and peopleDataHelper go to
     * the loader, and organizationDataHelper supplies the time and date settings for the times
     * adapter.
     */
    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance()
            .getOrganizationDataHelper();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    // Single column layout manager
    private GridLayoutManager newSingleColumnLayoutManager() {
        return new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
    }

    /**
     * The keys written here must match the ones read in onCreate. For example, personId is stored
     * as an int under "person_id" and read back with getInt.
     */
    public static SignupFragment newInstance(String title, String position, String category, int personId, int availableSignupId, String signupSheetId) {
        SignupFragment signupFragment = new SignupFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("position", position);
        args.putString("category", category);
        args.putInt("person_id", personId);
        args.putInt("available_signup_id", availableSignupId);
        args.putString("signup_sheet_id", signupSheetId);
        signupFragment.setArguments(args);
        return signupFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment has no arguments, so it has to be created
        // through newInstance; an int key that is missing reads as 0.
        titleText = requireArguments().getString("title");
        positionName = requireArguments().getString("position");
        categoryName = requireArguments().getString("category");
        personId = requireArguments().getInt("person_id");
        availableSignupId = requireArguments().getInt("available_signup_id");
        signupSheetId = requireArguments().getString("signup_sheet_id");
        // Without this call onCreateOptionsMenu is not invoked, and the select item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.signup, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View signupView = inflater.inflate(R.layout.signup, container, false);
        // Binding has to come first, because signupHeader and the other bound fields stay null
        // until it runs.
        ButterKnife.bind(this, signupView);
        ((TextView)signupHeader.findViewById(R.id.title)).setText(titleText);

        SpannableStringBuilder categoryAndPositionTextBuilder = new SpannableStringBuilder();
        // This records where the position text starts. With category "Band" and position "Bass"
        // the text is "Band Bass": bold and category color cover 0 to 4, and the position color
        // covers 4 to 9, which includes the separating space.
        int categoryNameLength = 0;

        // A null or blank category is skipped, so categoryNameLength stays 0 and the position span
        // starts at offset 0.
        if (categoryName != null && categoryName.trim().length() > 0) {
            categoryNameLength = categoryName.trim().length();
            categoryAndPositionTextBuilder.append(categoryName.trim());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.signup_header_category_text_color));
            // EXCLUSIVE_EXCLUSIVE keeps the position text appended later from inheriting the
            // category's color and bold style.
            categoryAndPositionTextBuilder.setSpan(foregroundColorSpan, 0, categoryAndPositionTextBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            categoryAndPositionTextBuilder.setSpan(styleSpan, 0, categoryAndPositionTextBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (positionName != null && positionName.trim().length() > 0) {
            // The space is added only when category text was written, so a position on its own has
            // no leading blank.
            if (categoryAndPositionTextBuilder.length() > 0) {
                categoryAndPositionTextBuilder.append(" ");
            }
            categoryAndPositionTextBuilder.append(positionName.trim());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.signup_header_position_text_color));
            categoryAndPositionTextBuilder.setSpan(foregroundColorSpan, categoryNameLength, categoryAndPositionTextBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ((TextView)signupHeader.findViewById(R.id.category_and_position_info)).setText(categoryAndPositionTextBuilder);
        signupConflictsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        signupConflictsRecyclerView.setNestedScrollingEnabled(false);
        // onViewCreated replaces this layout manager with one that has a span size lookup.
        signupTimesRecyclerView.setLayoutManager(newSingleColumnLayoutManager());
        signupTimesRecyclerView.setNestedScrollingEnabled(false);
        return signupView;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Consumes the click and hands the selection off through the bus.
            case R.id.select:
                postSelectSignupPositionEvent();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller can be null, so the call is guarded. The bar shows a fixed title, while
        // the sheet's own title is shown in the header.
        if (actionBarController != null) {
            actionBarController.setTitleResource(R.string.signup_title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The organization's 24-hour setting, date format and time zone are read once here and
        // fixed for the adapter's lifetime.
        boolean is24HourTimeFormat = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        int dateFormatIndex = organizationDataHelper.getOrganizationDateFormat(getActivity());
        String timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());

        conflictsAdapter = new SignupConflictsRecyclerAdapter(conflicts);
        signupConflictsRecyclerView.setAdapter(conflictsAdapter);

        // With a span count of 1, both branches of the lookup return 1. The lookup reads
        // timesAdapter, which is assigned just below, before any layout pass asks for span sizes.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return timesAdapter.isFixedRow(position) ? glm.getSpanCount() : 1;
            }
        });
        signupTimesRecyclerView.setLayoutManager(glm);
        timesAdapter = new SignupTimesRecyclerAdapter(getActivity(), times, is24HourTimeFormat, dateFormatIndex, timeZone);
        signupTimesRecyclerView.setAdapter(timesAdapter);
        // initLoader with id 0 reuses an existing loader when the view is recreated, and then
        // redelivers its last result instead of fetching again.
        LoaderManager.getInstance(this).initLoader(0, null, signupLoaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<NewSignup> signupLoaderCallbacks = new LoaderManager.LoaderCallbacks<NewSignup>() {
        @Override
        public Loader<NewSignup> onCreateLoader(int id, Bundle args) {
            // emptyView is visible while loading; onLoadFinished hides it for every result,
            // including null.
            emptyView.setVisibility(View.VISIBLE);
            return new NewSignupLoader(getActivity(), personId, availableSignupId, signupSheetId, plansApi, peopleDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<NewSignup> loader, NewSignup signup) {
            // A null result leaves both lists and the conflicts header as they were.
            if(signup != null) {
                // Conflicts are replaced only when the result has some. An empty list keeps the
                // previous conflicts, and the header is never hidden here.
                if(signup.getConflicts() != null && signup.getConflicts().size() > 0) {
                    conflicts.clear();
                    conflicts.addAll(signup.getConflicts());
                    conflictsAdapter.notifyDataSetChanged();
                    signupConflictsHeader.setVisibility(View.VISIBLE);
                }
                if(signup.getTimes()!= null && signup.getTimes().size() > 0) {
                    // The times are first grouped by time type. The list is replaced only when its
                    // content differs from the current one, which skips a full refresh when the
                    // same data is delivered again.
                    List<PlanTime> dedupedList = timesAdapter.groupByTimeType(signup.getTimes());
                    timesAdapter.setShowAllTimes(true);
                    if(!timesAdapter.isSameContent(dedupedList, times)) {
                        times.clear();
                        times.addAll(dedupedList);
                        timesAdapter.notifyDataSetChanged();
                    }
                }
            }
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<NewSignup> loader) {
        }
    };

    /**
     * The event carries the ids from the arguments, so the receiver can identify the sheet without
     * the fragment.
     */
    public void postSelectSignupPositionEvent() {
        getScopedBus().post(new SelectSignupPositionEvent(personId, availableSignupId, signupSheetId));
    }

}
