/*
 * Hosts the teams, tags and permissions detail pages in a tabbed ViewPager and covers them with a
 * loading overlay while "filtered_people" resources are running. onCreate reads the organization
 * id, observes the resource statuses and registers the fragment on the scoped bus.
 * ShowPeopleFilterCategoryEvent then switches the pager page. The pager and tabs are set up after
 * the view is created.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.filtering.events.ShowPeopleFilterCategoryEvent;

import java.util.List;

import com.squareup.otto.Subscribe;

public class PeopleFilterSummaryFragment extends PlanningCenterOnlineBaseFragment {

    @BindView(R.id.people_filter_tabs)
    protected TabLayout peopleFilterTabs;

    @BindView(R.id.people_filter_viewpager)
    protected ViewPager peopleFilterViewPager;

    @BindView(R.id.running_filter_overlay)
    protected View runningFilterOverlay;

    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();

    private int organizationId;
    /**
     * Records whether the overlay is showing, so show and hide animations run only when the state
     * changes.
     */
    private boolean isOverlayShown;


    private class PeopleFilterSummaryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are read from resources when the adapter is constructed, so this needs the
         * fragment to be attached.
         */
        private final CharSequence tabTitles[] = getTabTitles();

        public PeopleFilterSummaryPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible page is moved to the resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return createPageFragment(position);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    private Fragment createPageFragment(int position) {
        // Positions 0 to 2 follow the tab title order; any other index throws, so getPageCount and
        // the titles array must stay at three.
        switch(position) {
            case 0:
                return PeopleFilterTeamsDetailsFragment.newInstance(organizationId);
            case 1:
                return PeopleFilterTagDetailsFragment.newInstance(organizationId);
            case 2:
                return PeopleFilterPermissionsDetailsFragment.newInstance(organizationId);
            default:
                throw new RuntimeException("Invalid fragment index!");
        }
    }

    private String[] getTabTitles() {
        return new String[] {
                getResources().getString(R.string.people_filter_teams_tab_title),
                getResources().getString(R.string.people_filter_tags_tab_title),
                getResources().getString(R.string.people_filter_permissions_tab_title),
        };
    }

    private int getPageCount() {
        return 3;
    }

    public static PeopleFilterSummaryFragment newInstance(int organizationId) {
        PeopleFilterSummaryFragment fragment = new PeopleFilterSummaryFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-empty list shows the overlay, while a null or empty list hides it. Example: [one
     * status] while hidden shows it; a later [] hides it; a repeated [] does nothing.
     */
    private void updateRunningOverlay(List<ResourceStatus> resourceStatuses) {
        if (resourceStatuses != null) {
            if (resourceStatuses.size() > 0) {
                if (!isOverlayShown) {
                    isOverlayShown = true;
                    PCOAnimationUtils.showLoading(runningFilterOverlay);
                }
            } else {
                if (isOverlayShown) {
                    isOverlayShown = false;
                    PCOAnimationUtils.hideLoading(runningFilterOverlay);
                }
            }
        } else {
            if (isOverlayShown) {
                isOverlayShown = false;
                PCOAnimationUtils.hideLoading(runningFilterOverlay);
            }
        }
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(
                getActivity(),
                PeopleFilterSummaryFragment.class,
                "Filter People",
                null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments set by newInstance are present.
        organizationId = getArguments().getInt("organization_id");
        PeopleFilterSummaryViewModel viewModel = new ViewModelProvider(this).get(PeopleFilterSummaryViewModel.class);
        viewModel.getResourceStatuses("filtered_people", 0, resourcesDataHelper).observe(this, resourceStatuses -> {
            updateRunningOverlay(resourceStatuses);
        });
        // Registration lets onShowPeopleFilterCategory receive events posted on the scoped bus.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View viewToReturn =  inflater.inflate(R.layout.people_filter_summary, container, false);

        ButterKnife.bind(this, viewToReturn);

        return viewToReturn;
    }

    @Subscribe
    public void onShowPeopleFilterCategory(ShowPeopleFilterCategoryEvent event){
        int category = event.getCategory();
        int index;
        // Category 2 (permission and archived chips) goes to page 2, category 1 (custom field
        // chips) to page 1, and any other value to the teams page.
        if (category == 2) {
            index = 2;
        } else if (category == 1) {
            index = 1;
        } else {
            index = 0;
        }
        peopleFilterViewPager.setCurrentItem(index);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PeopleFilterSummaryPagerAdapter peopleFilterSummaryPagerAdapter = new PeopleFilterSummaryPagerAdapter(getChildFragmentManager());
        peopleFilterViewPager.setAdapter(peopleFilterSummaryPagerAdapter);
        // A limit of two keeps all three pages alive, so jumping between categories does not
        // recreate them.
        peopleFilterViewPager.setOffscreenPageLimit(getPageCount() - 1);

        // Tab labels come from the adapter's getPageTitle.
        peopleFilterTabs.setupWithViewPager(peopleFilterViewPager);
    }
}
