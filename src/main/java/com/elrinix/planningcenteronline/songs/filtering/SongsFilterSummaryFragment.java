/*
 * Hosts the song-filter screen: a tab strip over a pager with four category pages, plus an overlay
 * shown while filtering runs. onCreate reads the organization id from the arguments, observes
 * resource statuses for "filtered_songs" through a view model, and registers on the scoped bus.
 * onViewCreated installs a pager adapter whose pages come from createTabFragment, and bus events
 * switch the visible page. Status updates drive updateRunningOverlay, which toggles the loading
 * animation on the bound overlay view.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.songs.filtering.events.ShowSongsFilterCategoryEvent;

import java.util.List;

import com.squareup.otto.Subscribe;

public class SongsFilterSummaryFragment extends PlanningCenterOnlineBaseFragment {

    protected ApiServiceHelper apiServiceHelper;
    protected SongsDataHelper songsDataHelper;
    protected ResourcesDataHelper resourcesDataHelper;

    @BindView(R.id.songs_filter_tabs)
    protected TabLayout songsFilterTabs;
    @BindView(R.id.songs_filter_viewpager)
    protected ViewPager songsFilterViewPager;
    @BindView(R.id.running_filter_overlay)
    protected View runningFilterOverlay;

    private int organizationId;
    /**
     * Tracks whether the overlay animation is showing, so repeated updates with the same state
     * don't restart show or hide.
     */
    private boolean overlayShown;

    /**
     * The id goes in the arguments bundle because onCreate reads it from there; a fragment built
     * with the bare constructor has no arguments.
     */
    public static SongsFilterSummaryFragment newInstance(int organizationId) {
        SongsFilterSummaryFragment songsFilter = new SongsFilterSummaryFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        songsFilter.setArguments(args);
        return songsFilter;
    }

    /**
     * Data helpers come from factory singletons at construction, so they exist before onCreate
     * passes resourcesDataHelper to the view model.
     */
    public SongsFilterSummaryFragment() {
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        songsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper();
        resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), SongsFilterSummaryFragment.class, "Filter Songs", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; getArguments() returning null here would throw.
        organizationId = getArguments().getInt("organization_id");
        SongsFilterSummaryViewModel viewModel =
                new ViewModelProvider(this).get(SongsFilterSummaryViewModel.class);
        LiveData<List<ResourceStatus>> resourceStatuses =
                viewModel.getResourceStatuses("filtered_songs", 0, resourcesDataHelper);
        // Observing with the fragment as owner delivers updates only once it is started, which
        // happens after onViewCreated, so the overlay view is bound when updateRunningOverlay
        // runs.
        resourceStatuses.observe(this, resourceStatusList -> {
            updateRunningOverlay(resourceStatusList);
        });
        // Registration lets onShowSongsFilterCategory receive events posted on the scoped bus.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.songs_filter_summary, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * A non-empty list shows the overlay and a null or empty list hides it, each only on a state
     * change: statuses [a, b] show it once, a later [c] does nothing, and [] hides it.
     */
    private void updateRunningOverlay(List<ResourceStatus> resourceStatusList) {
        if (resourceStatusList != null) {
            if (resourceStatusList.size() > 0) {
                if (!overlayShown) {
                    overlayShown = true;
                    PCOAnimationUtils.showLoading(runningFilterOverlay);
                }
            } else {
                if (overlayShown) {
                    overlayShown = false;
                    PCOAnimationUtils.hideLoading(runningFilterOverlay);
                }
            }
        } else {
            if (overlayShown) {
                overlayShown = false;
                PCOAnimationUtils.hideLoading(runningFilterOverlay);
            }
        }
    }

    /**
     * Positions 0 to 3 map to the music, content, tag and history pages; any other index throws,
     * so this switch must stay in step with getTabCount.
     */
    private Fragment createTabFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = SongsFilterMusicDetailsFragment.newInstance(organizationId);
                break;
            case 1:
                fragment = SongsFilterContentDetailsFragment.newInstance(organizationId);
                break;
            case 2:
                fragment = SongsFilterTagDetailsFragment.create(organizationId);
                break;
            case 3:
                fragment = SongsFilterHistoryDetailsFragment.createWithOrganizationId(organizationId);
                break;
            default:
                throw new RuntimeException("Invalid fragment index!");
        }
        return fragment;
    }

    /**
     * The order of the titles must match the page order in createTabFragment, since the adapter
     * indexes both by position.
     */
    private String[] getTabTitles() {
        return new String[]{getResources().getString(R.string.songs_filter_music_tab_title),
                getResources().getString(R.string.songs_filter_content_tab_title),
                getResources().getString(R.string.songs_filter_tags_tab_title),
                getResources().getString(R.string.songs_filter_history_tab_title)
        };
    }

    @Subscribe
    public void onShowSongsFilterCategory(ShowSongsFilterCategoryEvent event) {
        // Categories 0 to 3 map to the same page index; any other value leaves 0, so category 7
        // opens the first tab.
        int categoryIndex = 0;
        switch (event.getCategory()) {
            case 0:
                categoryIndex = 0;
                break;
            case 1:
                categoryIndex = 1;
                break;
            case 2:
                categoryIndex = 2;
                break;
            case 3:
                categoryIndex = 3;
                break;
        }
        songsFilterViewPager.setCurrentItem(categoryIndex);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SongsFilterSummaryPagerAdapter adapter = new SongsFilterSummaryPagerAdapter(getChildFragmentManager());
        songsFilterViewPager.setAdapter(adapter);
        // With four tabs the limit is 3, so every page stays loaded and switching tabs doesn't
        // recreate any of them.
        songsFilterViewPager.setOffscreenPageLimit(getTabCount() - 1);
        songsFilterTabs.setupWithViewPager(songsFilterViewPager);
    }

    /**
     * Must equal the number of cases in createTabFragment and the length of getTabTitles.
     */
    private int getTabCount() {
        return 4;
    }

    private class SongsFilterSummaryPagerAdapter extends FragmentPagerAdapter {

        private CharSequence[] titles;

        public SongsFilterSummaryPagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed; the pages around it are kept but held below the
            // resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // Titles are read once here, so getPageTitle doesn't look up resources on every call.
            titles = getTabTitles();
        }

        @Override
        public Fragment getItem(int position) {
            return createTabFragment(position);
        }

        @Override
        public int getCount() {
            return getTabCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
