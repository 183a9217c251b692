/*
 * Shows the message composer as a swipeable pager with an email page and, when the device can send
 * texts, a text page. newInstance stores the organization id and filter as arguments, and onCreate
 * reads them back and builds the pager adapter on the child fragment manager. onCreateView binds
 * the pager, attaches the adapter and links it to a tab strip inflated into a separate action-bar
 * view. onResume then hands that view to the action bar controller. Both pages receive the same
 * people filter.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.messaging.MessagingUtils;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;

public class ComposePeopleMessageParentFragment extends PlanningCenterOnlineBaseFragment {

    private static final String ARG_ORGANIZATION_ID = "organization_id";
    private static final String ARG_PEOPLE_FILTER = "people_filter";

    private int organizationId;

    private PeopleFilter peopleFilter;
    private ComposeMessageFragmentPagerAdapter pagerAdapter;

    private View actionBarView;

    // UI bindings
    @BindView(R.id.compose_message_view_pager)
    protected ViewPager composeMessageViewPager;

    // API
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected OrganizationApi organizationApi = ApiFactory.getInstance().getOrganizationApi();
    /**
     * Returns a new instance of this fragment for the given organizaiton id.
     */
    public static ComposePeopleMessageParentFragment newInstance(int organizationId, PeopleFilter peopleFilter) {
        ComposePeopleMessageParentFragment fragment = new ComposePeopleMessageParentFragment();
        // Values go into the arguments bundle rather than straight into fields, so the framework
        // restores them when it recreates the fragment.
        Bundle args = new Bundle();
        args.putInt(ARG_ORGANIZATION_ID, organizationId);
        args.putParcelable(ARG_PEOPLE_FILTER, peopleFilter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = getArguments().getInt(ARG_ORGANIZATION_ID);
        peopleFilter = getArguments().getParcelable(ARG_PEOPLE_FILTER);
        // The child fragment manager makes the pager's page fragments belong to this fragment, so
        // they are saved and restored with it.
        pagerAdapter = new ComposeMessageFragmentPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.compose_message_parent, container, false);
        ButterKnife.bind(this, rootView);

        composeMessageViewPager.setAdapter(pagerAdapter);

        // The tab strip is inflated outside the fragment layout, with attachToRoot false, so that
        // onResume can place it in the action bar instead.
        actionBarView = inflater.inflate(R.layout.compose_message_parent_action_bar, container, false);
        TabLayout composeMessageActionBarTabLayout =
                (TabLayout) ViewUtils.findView(actionBarView, R.id.compose_message_parent_tab_layout);
        // setupWithViewPager builds one tab per adapter page from getPageTitle, so the number of
        // tabs follows getCount.
        composeMessageActionBarTabLayout.setupWithViewPager(composeMessageViewPager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copied to a local and checked for null; with no controller the tab strip is simply not
        // shown.
        ActionBarController controller = actionBarController;
        if (controller != null) {
            controller.showCustomActionBarView(actionBarView);
        }
    }

    /**
     * Supplies the pager's pages: position 0 is the email composer and position 1 the text
     * composer, and titles are indexed by the same positions.
     */
    private class ComposeMessageFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Order must match the cases in getItem, since getPageTitle indexes this array by
         * position.
         */
        CharSequence[] titles = {getResources().getString(R.string.compose_message_email_tab_title),
           getResources().getString(R.string.compose_message_text_tab_title)
        };

        public ComposeMessageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
              // Stays null for any position other than 0 or 1; getCount never reports more than 2,
              // so the pager does not request such positions.
              Fragment fragment = null;
              switch (position) {
                  case 0:
                      // The email page starts with an empty list and a template filter built from
                      // the General and Welcome types.
                      fragment = ComposePeopleEmailFragment.newInstance(peopleFilter,
                                       true, new ArrayList<>(),
                                       EmailTemplate.generateTemplateTypeFilter("General", "Welcome"),
                                       true, true);
                      break;
                  case 1:
                      // true turns on the send confirmation dialog that ComposePeopleTextFragment
                      // shows before sending.
                      fragment = ComposePeopleTextFragment.newInstance(peopleFilter, true);
                      break;
              }
              return fragment;
        }

        @Override
        public int getCount() {
            // Both pages are offered only when telephony is available and messaging is not
            // disabled. Otherwise only the email page at position 0 appears.
            if (!MessagingUtils.isTelephonyAvailable(getActivity())
                    || MessagingUtils.isMessagingDisabled()) {
                return 1;
            }
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

}
