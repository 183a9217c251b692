/*
 * Reads its ids and flags from the arguments and restores the selected tab from saved state. On
 * view creation it adds the received child fragment once, wires the sent list and the tabs, then
 * observes sent messages from a ViewModel scoped to this fragment. Switching tabs only toggles the
 * visibility of the two sections. selectedTab is updated on each switch and saved, so recreation
 * reopens the same tab.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.Message;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * A person's recent messages in two tabs: received (ReceivedMessagesFragment, as a child) and
 * sent (message groups listed here). Tapping a sent group shows its recipients in a
 * SentToPeopleDialogFragment.
 */
public class RecentMessagesFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = "RecentMessagesFragment";

    /**
     * Tab positions, in the order the tabs are added in onViewCreated. showTab and the saved state
     * both depend on this match.
     */
    private static final int TAB_RECEIVED = 0;
    private static final int TAB_SENT = 1;

    protected View receivedMessagesContainer;
    protected View sentMessagesSection;
    protected RecyclerView sentMessagesRecyclerView;
    protected View sentMessagesEmptyView;
    protected TabLayout tabLayout;

    /**
     * Shared with the sent adapter by reference and only changed in place.
     */
    private final List<Message> sentMessages = new ArrayList<>();
    /**
     * Created in onViewCreated before the LiveData observer is attached, so updateSentMessages
     * never runs while it is null.
     */
    private SentMessagesRecyclerAdapter sentAdapter;

    /**
     * Protected and assigned at construction from the factories' shared instances. Both are read
     * in onViewCreated.
     */
    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected MessagesDataHelper messagesDataHelper = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();

    private int organizationId;
    private int personId;
    private boolean allowRefresh;
    private boolean showLargeEmptyState;
    /**
     * Starts as the received tab. It is replaced from saved state in onCreate and on each tab
     * switch.
     */
    private int selectedTab = TAB_RECEIVED;

    /**
     * The four values go into the arguments bundle so they survive recreation. onCreate reads them
     * back under the same keys.
     */
    public static RecentMessagesFragment newInstance(int organizationId, int personId, boolean allowRefresh, boolean showLargeEmptyState) {
        RecentMessagesFragment fragment = new RecentMessagesFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("person_id", personId);
        args.putBoolean("allow_refresh", allowRefresh);
        args.putBoolean("show_large_empty_state", showLargeEmptyState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id");
        personId = requireArguments().getInt("person_id");
        allowRefresh = requireArguments().getBoolean("allow_refresh");
        showLargeEmptyState = requireArguments().getBoolean("show_large_empty_state");
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("selected_tab", TAB_RECEIVED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_recent_messages, container, false);
        tabLayout = view.findViewById(R.id.recent_messages_tabs);
        receivedMessagesContainer = view.findViewById(R.id.received_messages_container);
        sentMessagesSection = view.findViewById(R.id.sent_messages_section);
        sentMessagesRecyclerView = view.findViewById(R.id.sent_messages_list);
        sentMessagesEmptyView = view.findViewById(R.id.sent_messages_empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored by the child fragment manager after recreation, so it is added only once.
        if (getChildFragmentManager().findFragmentByTag(ReceivedMessagesFragment.class.getSimpleName()) == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The child is tagged with its simple class name, which is the same tag the check
            // above looks for.
            ft.replace(R.id.received_messages_container,
                    ReceivedMessagesFragment.newInstance(personId, allowRefresh, showLargeEmptyState),
                    ReceivedMessagesFragment.class.getSimpleName());
            ft.commit();
        }

        // Clock, date style and time zone are read from the organization settings once per view
        // creation. Later changes show only after the view is recreated.
        sentAdapter = new SentMessagesRecyclerAdapter(getActivity(), sentMessages,
                organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity()),
                organizationDataHelper.getOrganizationDateFormat(getActivity()),
                organizationDataHelper.getOrganizationTimeZone(getActivity()),
                sentMessageClickListener);
        sentMessagesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sentMessagesRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity(), R.drawable.default_detail_list_divider));
        sentMessagesRecyclerView.setAdapter(sentAdapter);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.person_recent_messages_received_tab_title));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.person_recent_messages_sent_tab_title));
        // Adding the first tab already selected it. This moves the selection to the restored tab
        // before any listener exists, so no listener call happens here.
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
        if (tab != null) {
            tab.select();
        }
        // Only selection matters; unselect and reselect are ignored, so tapping the current tab
        // does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Needed because the selection above ran before the listener was attached, so no section
        // visibility had yet been set for the restored tab.
        showTab(selectedTab);

        // The ViewModel is scoped to this fragment, so the same instance survives configuration
        // changes. Observing with the view lifecycle owner removes the observer when the view is
        // destroyed, so a recreated view does not receive duplicate callbacks.
        new ViewModelProvider(this)
                .get(SentMessagesViewModel.class)
                .loadSentMessages(personId, messagesDataHelper)
                .observe(getViewLifecycleOwner(), this::updateSentMessages);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written from the field that showTab keeps current, and read back in onCreate.
        outState.putInt("selected_tab", selectedTab);
    }

    /**
     * Example: position 1 hides the received container and shows the sent section. Any position
     * other than 0 or 1 hides both.
     */
    private void showTab(int position) {
        selectedTab = position;
        receivedMessagesContainer.setVisibility(position == TAB_RECEIVED ? View.VISIBLE : View.GONE);
        sentMessagesSection.setVisibility(position == TAB_SENT ? View.VISIBLE : View.GONE);
    }

    /**
     * Null is treated as empty. Exactly one of the list and its empty view shows.
     */
    private void updateSentMessages(List<Message> messages) {
        // Example: an update with three messages after one with five leaves exactly three. A null
        // update leaves the list empty and shows the empty view.
        sentMessages.clear();
        if (messages != null) {
            sentMessages.addAll(messages);
        }
        sentAdapter.notifyDataSetChanged();
        sentMessagesRecyclerView.setVisibility(sentMessages.isEmpty() ? View.GONE : View.VISIBLE);
        sentMessagesEmptyView.setVisibility(sentMessages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A field initialised at construction, so it already exists when onViewCreated hands it to the
     * adapter.
     */
    private final View.OnClickListener sentMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set by the adapter when binding the row.
            Message message = sentMessages.get((Integer) v.getTag());
            // Shown through the child fragment manager, so the dialog belongs to this fragment and
            // is restored with it.
            SentToPeopleDialogFragment.newInstance(organizationId, message.getMessageGroupId(), message.getMessageGroupCount())
                    .show(getChildFragmentManager(), SentToPeopleDialogFragment.TAG);
        }
    };
}
