/*
 * Hosts a message composer for the people on a plan, with an email page and, when the device has
 * telephony, a text page. Callers build it through newInstance, whose arguments travel in the
 * fragment's Bundle and are unpacked in onCreate. The inner pager adapter then passes the same
 * plan, recipient filter and exclusion data to whichever page the ViewPager asks for. The tab
 * strip lives in a separate action-bar view whose TabLayout is tied to the pager in onCreateView
 * and shown in onResume.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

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
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanEmailers;
import com.elrinix.pco.models.plans.PlanTexters;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.messaging.MessagingUtils;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;

public class ComposePlanPeopleMessageParentFragment extends PlanningCenterOnlineBaseFragment {
    private PlanEmailers planEmailers;
    /**
     * Emailer and texter data are kept apart so each page receives only its own set.
     */
    private PlanTexters planTexters;
    private String messageSubject;
    private String templateTypesToShow;
    private int planId;
    private String who;
    private ArrayList<PlanPersonCategory> categories;
    /**
     * The empty list is only a default until onCreate replaces it with the Bundle value.
     */
    private ArrayList<Integer> excludedPeople = new ArrayList<>();
    private boolean myTeams;
    /**
     * Kept out of the arguments Bundle, so it takes effect only when set on this instance before
     * its view is created.
     */
    private boolean startOnTextTab;

    private ComposeMessageFragmentPagerAdapter pagerAdapter;


    @BindView(R.id.compose_message_view_pager) protected ViewPager composeMessageViewPager;

    /**
     * The Bundle keys used here must match the ones read back in onCreate, so the system can
     * rebuild the fragment with the same data.
     */
    public static ComposePlanPeopleMessageParentFragment newInstance(PlanEmailers planEmailers, PlanTexters planTexters, String messageSubject, String templateTypesToShow, int planId, String who, ArrayList<PlanPersonCategory> categories, ArrayList<Integer> excludedPeople, boolean myTeams) {
        ComposePlanPeopleMessageParentFragment itemFragment = new ComposePlanPeopleMessageParentFragment();
        Bundle bundle = new Bundle();

        bundle.putParcelable("plan_emailers", planEmailers);
        bundle.putParcelable("plan_texters", planTexters);
        bundle.putString("message_subject", messageSubject);
        bundle.putString("template_types_to_show", templateTypesToShow);
        bundle.putInt("plan_id", planId);
        bundle.putString("who", who);
        bundle.putParcelableArrayList("categories", categories);
        bundle.putIntegerArrayList("excluded_people", excludedPeople);
        bundle.putBoolean("my_teams", myTeams);

        itemFragment.setArguments(bundle);
        return itemFragment;
    }

    private View actionBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        planEmailers = getArguments().getParcelable("plan_emailers");
        planTexters = getArguments().getParcelable("plan_texters");
        messageSubject = getArguments().getString("message_subject");
        templateTypesToShow = getArguments().getString("template_types_to_show");
        planId = getArguments().getInt("plan_id");
        who = getArguments().getString("who");
        categories = getArguments().getParcelableArrayList("categories");
        excludedPeople = getArguments().getIntegerArrayList("excluded_people");
        myTeams = getArguments().getBoolean("my_teams");

        // Uses the child fragment manager so the page fragments belong to this fragment; the
        // adapter is built here, after attachment, because its tab titles read resources when it
        // is constructed.
        pagerAdapter = new ComposeMessageFragmentPagerAdapter(getChildFragmentManager());

        // The recipient list is flagged for refresh only on first creation, not when rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            MessagingUtils.setRefreshPeopleForAddRecipient(getActivity(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.compose_message_parent, container, false);
        ButterKnife.bind(this, rootView);
        composeMessageViewPager.setAdapter(pagerAdapter);
        if (startOnTextTab) {
            // Cleared after one use so a later recreation of the view, such as returning from the
            // back stack, opens on the default email tab.
            startOnTextTab = false;
            /**
             * Need to check if telephony is available here for UI purposes.
             */
            if (MessagingUtils.isTelephonyAvailable(getActivity())) {
                // Position 1 exists only when getCount reports two pages; false skips the scroll
                // animation.
                composeMessageViewPager.setCurrentItem(1, false);
            }
        }

        // Inflated without attaching to the container because the action bar controller places it
        // in onResume.
        actionBarView = inflater.inflate(R.layout.compose_message_parent_action_bar, container, false);
        TabLayout tabLayout = (TabLayout) ViewUtils.findView(actionBarView, R.id.compose_message_parent_tab_layout);
        // Tabs are built from the adapter's count and page titles, so without telephony only the
        // email tab appears.
        tabLayout.setupWithViewPager(composeMessageViewPager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no controller, the tab strip is never shown.
        if (actionBarController != null) {
            actionBarController.showCustomActionBarView(actionBarView);
        }
    }

    public void setStartOnTextTab(boolean startOnTextTab) {
        this.startOnTextTab = startOnTextTab;
    }

    /**
     * Inner class so getItem can read the parent's unpacked fields; FragmentPagerAdapter keeps
     * created pages in the fragment manager, so getItem runs only for pages not yet created.
     */
    private class ComposeMessageFragmentPagerAdapter extends FragmentPagerAdapter {
        final CharSequence tabTitles[] = {
                getResources().getString(R.string.compose_message_email_tab_title),
                getResources().getString(R.string.compose_message_text_tab_title)
        };

        public ComposeMessageFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns the fragment for the page at the given position
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Only the email page receives the subject and template types.
                    fragment = ComposePlanPeopleEmailFragment.newInstance(planEmailers, messageSubject, templateTypesToShow, planId, who, categories, excludedPeople, myTeams);
                    break;
                case 1:
                    fragment = ComposePlanPeopleTextFragment.newInstance(planTexters, planId, who, categories, excludedPeople, myTeams);
                    break;
                default:
                    break;
            }
            return fragment;
        }
        //Returns total number of pages
        @Override
        public int getCount() {
            // Checked on every call, so the page count follows the current device state.
            if (!MessagingUtils.isTelephonyAvailable(getActivity())) {
                return 1;
            }
            return 2;
        }
        //Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions stay within 0 and 1 because getCount never exceeds two.
            return tabTitles[position];
        }
    }
}
