/*
 * Shows the media filter screen as three swipeable tabs (content, tags, history), each a child
 * fragment built for the organization ID read from the fragment arguments. A view model's
 * resource-status feed drives a loading overlay while any filtered-media resource is running, and
 * events on the scoped bus switch the visible tab. Arguments must be set through newInstance
 * before onCreate runs. Views are bound in onCreateView, and only then does onViewCreated attach
 * the pager adapter and link the tab strip to the pager.
 */
package com.elrinix.planningcenteronline.media.filtering;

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
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.media.filtering.events.ShowMediaFilterCategoryEvent;

import java.util.List;

import com.squareup.otto.Subscribe;

public class MediaFilterSummaryFragment extends PlanningCenterOnlineBaseFragment {

    @BindView(R.id.media_filter_tabs)
    protected TabLayout mediaFilterTabs;

    @BindView(R.id.media_filter_viewpager)
    protected ViewPager mediaFilterViewPager;

    @BindView(R.id.running_filter_overlay)
    protected View runningFilterOverlay;

    /**
     * Tracks whether the overlay is currently shown, so repeated status updates of the same kind
     * (empty or non-empty) do not restart the show or hide animation.
     */
    private boolean overlayVisible;

    // Organization ID (for passing to fragments)
    private int organizationId;

    // API Service Helper
    protected ApiServiceHelper apiServiceHelper;

    // Media Data Helper
    protected MediasDataHelper mediasDataHelper;

    // Resources Data Helper
    protected ResourcesDataHelper resourcesDataHelper;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * helpers come from the factories' getInstance accessors, so they are available before
     * onCreate.
     */
    public MediaFilterSummaryFragment() {
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        mediasDataHelper = MediasDataHelperFactory.getInstance()
                .getMediasDataHelper();
        resourcesDataHelper = SharedDataHelperFactory.getInstance()
                .getResourcesDataHelper();
    }

    /**
     * Maps a pager position to a new child fragment. Positions must line up with getTabTitles and
     * stay below getTabCount, since any index outside 0 to 2 throws.
     */
    private Fragment createTabFragment(int index) {
        switch (index) {
            case 0: return MediaFilterContentDetailsFragment.newInstance(organizationId);
            case 1: return MediaFilterTagDetailsFragment.newInstance(organizationId);
            case 2: return MediaFilterHistoryDetailsFragment.newInstance(organizationId);

            default:
                throw new RuntimeException("Invalid fragment index!");
        }
    }

    private String[] getTabTitles() {
        return new String[]{
                getResources().getString(R.string.media_filter_content_tab_title),
                getResources().getString(R.string.media_filter_tags_tab_title),
                getResources().getString(R.string.media_filter_history_tab_title),
        };
    }

    /**
     * Must equal the number of cases in createTabFragment and of titles in getTabTitles, because
     * the pager asks for exactly this many pages.
     */
    private int getTabCount() {
        return 3;
    }

    /**
     * Stores the organization ID in the arguments bundle, which the framework keeps across
     * recreation; onCreate reads it back under the same key.
     */
    public static MediaFilterSummaryFragment newInstance(int organizationId) {
        MediaFilterSummaryFragment fragment = new MediaFilterSummaryFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the overlay when the list has at least one status and hides it when the list is empty
     * or null. The animation helpers run only on a change of state, so two non-empty lists in a
     * row animate once.
     */
    private void updateRunningOverlay(List<ResourceStatus> resourceStatusList) {
        if (resourceStatusList != null) {
            if (resourceStatusList.size() > 0) {
                if (!overlayVisible) {
                    overlayVisible = true;
                    PCOAnimationUtils.showLoading(runningFilterOverlay);
                }
            } else {
                if (overlayVisible) {
                    overlayVisible = false;
                    PCOAnimationUtils.hideLoading(runningFilterOverlay);
                }
            }
        } else {
            if (overlayVisible) {
                overlayVisible = false;
                PCOAnimationUtils.hideLoading(runningFilterOverlay);
            }
        }
    }

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(
                getActivity(),
                MediaFilterSummaryFragment.class,
                "Filter Media",
                null
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws if the fragment was built without a bundle, so instances must
        // come from newInstance.
        Bundle args = requireArguments();
        organizationId = args.getInt("organization_id");
        MediaFilterSummaryViewModel scopedViewModel =
                new ViewModelProvider(this).get(MediaFilterSummaryViewModel.class);
        // The observer is tied to this fragment's lifecycle, so LiveData delivers updates only
        // while the fragment is at least started, by which point onCreateView has bound the
        // overlay view.
        scopedViewModel.getResourceStatuses(
                "filtered_media",
                0,
                resourcesDataHelper
        ).observe(this, this::updateRunningOverlay);

        // Registration lets onShowMediaFilterCategory receive tab-switch events posted on the
        // scoped bus.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.media_filter_summary, container, false);
        // Binding must happen here, before onViewCreated touches the pager and tab fields.
        ButterKnife.bind(this, root);
        return root;
    }

    @Subscribe
    public void onShowMediaFilterCategory(ShowMediaFilterCategoryEvent event) {
        int category = event.getCategory();
        // Category values 0 to 2 map to the same pager positions, and any other value falls back
        // to the first tab; for example, category 7 shows position 0.
        int pagerPosition = 0;
        switch (category) {
            case 0:
                pagerPosition = 0;
                break;

            case 1:
                pagerPosition = 1;
                break;

            case 2:
                pagerPosition = 2;
                break;
        }
        mediaFilterViewPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager keeps the tab fragments nested in this fragment's lifecycle.
        FragmentManager fragmentManager = getChildFragmentManager();
        MediaFilterSummaryPagerAdapter fragmentPagerAdapter = new MediaFilterSummaryPagerAdapter(fragmentManager);
        mediaFilterViewPager.setAdapter(fragmentPagerAdapter);
        // A limit of the tab count minus one, 2 here, keeps all three pages alive, so switching
        // tabs does not rebuild them.
        mediaFilterViewPager.setOffscreenPageLimit(getTabCount() - 1);
        // Tab labels come from the adapter's getPageTitle.
        mediaFilterTabs.setupWithViewPager(mediaFilterViewPager);
    }

    private class MediaFilterSummaryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are read once, when the adapter is built in onViewCreated while the fragment is
         * attached and resources are available; their order must match createTabFragment.
         */
        private final CharSequence[] tabTitles = getTabTitles();

        public MediaFilterSummaryPagerAdapter(FragmentManager fm) {
            // Behavior value 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so
            // only the visible tab reaches the resumed state.
            super(fm, 1);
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
            return tabTitles[position];
        }
    }
}
