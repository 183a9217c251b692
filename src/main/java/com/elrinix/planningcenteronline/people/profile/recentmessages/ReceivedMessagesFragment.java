/*
 * Lists the messages a given person has received. newInstance stores the person id and two display
 * flags as arguments, and onCreate reads them back and starts observing the ViewModel's message
 * LiveData. onCreateView inflates the list and optionally wraps it for swipe-to-refresh.
 * onViewCreated reads the organization's clock, date and time-zone settings and decides whether
 * the person is the current user. It then builds the adapter over the shared messages list and
 * starts loader 2. That loader's cursor only toggles whether swiping is allowed; the list contents
 * change only through updateMessages.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.people.Message;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.views.DefaultRecyclerViewItemDecorator;

import java.util.ArrayList;
import java.util.List;

public class ReceivedMessagesFragment extends PlanningCenterOnlineBaseFragment {

    @BindView(R.id.recent_messages_list)
    protected RecyclerView messagesRecyclerView;

    @BindView(android.R.id.empty) protected View emptyView;
    @BindView(R.id.empty_image) protected View emptyImage;
    @BindView(R.id.empty_text) protected TextView emptyText;

    /**
     * Final and shared with the adapter; it lives as long as the fragment, so an adapter rebuilt
     * after view recreation starts with the existing items.
     */
    private final List<Message> messages = new ArrayList<>();
    private ReceivedMessagesRecyclerAdapter adapter;

    protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    protected MessagesDataHelper messagesDataHelper = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    private int personId;
    private boolean allowRefresh;
    private boolean showLargeEmptyState;
    /**
     * Computed in onViewCreated and read later by the click listener when a message is opened.
     */
    private boolean isCurrentUser;

    /**
     * The argument keys must match those read in onCreate; arguments survive fragment re-creation,
     * unlike constructor parameters.
     */
    public static ReceivedMessagesFragment newInstance(int personId, boolean allowRefresh, boolean showLargeEmptyState) {
        final ReceivedMessagesFragment fragment = new ReceivedMessagesFragment();
        Bundle args = new Bundle();
        args.putInt("person_id", personId);
        args.putBoolean("allow_refresh", allowRefresh);
        args.putBoolean("show_large_empty_state", showLargeEmptyState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personId = getArguments().getInt("person_id");
        allowRefresh = getArguments().getBoolean("allow_refresh");
        showLargeEmptyState = getArguments().getBoolean("show_large_empty_state");
        setHasOptionsMenu(false);
        getScopedBus().register(this);

        // The observer is bound to the fragment's lifecycle and receives data only once the
        // fragment is started, which comes after onViewCreated has created the adapter that
        // updateMessages notifies.
        new ViewModelProvider(this)
                .get(ReceivedMessagesViewModel.class)
                .loadMessages(personId, messagesDataHelper)
                .observe(this, (msgs) -> updateMessages(msgs));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.person_recent_messages_list, container, false);
        ButterKnife.bind(this, view);
        // A small empty state hides the image but still shows the text set just below.
        if (!showLargeEmptyState) {
            emptyImage.setVisibility(View.GONE);
        }
        emptyText.setText(R.string.person_received_messages_empty_string);
        if (allowRefresh) {
            // With refreshing allowed, the view returned is whatever initSwipeRefresh builds
            // around the inflated layout, not the layout itself.
            return initSwipeRefresh(view, false, android.R.id.list, android.R.id.empty);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Refreshing only asks the API helper to reload this person's received messages; the
        // displayed list changes only when updateMessages runs.
        setOnRefreshListener(() -> refreshMessages());

        boolean use24HourClock = organizationDataHelper.isOrganizationTwentyFourHourTime(getActivity());
        int dateStyle = organizationDataHelper.getOrganizationDateFormat(getActivity());
        String timeZone = organizationDataHelper.getOrganizationTimeZone(getActivity());
        int currentUserPersonId = peopleDataHelper.getCurrentPersonId(getActivity());
        // Example: a current person id of 42 and a personId of 42 give true, which is passed to
        // the adapter and on to the message viewer.
        isCurrentUser = (currentUserPersonId == personId);

        adapter = new ReceivedMessagesRecyclerAdapter(getActivity(), messages, use24HourClock, dateStyle, timeZone, isCurrentUser, messageClickListener);
        messagesRecyclerView.addItemDecoration(new DefaultRecyclerViewItemDecorator(getActivity(), R.drawable.default_detail_list_divider));
        messagesRecyclerView.setAdapter(adapter);
        // The loader id is 2; its callbacks end in createLoader and onCursorLoaded below.
        LoaderManager.getInstance(this).initLoader(2, null, loaderCallbacks);
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // The cursor is selected by the resource name and this fragment's personId.
        return resourcesDataHelper.createCursorLoader("person_recent_received_messages", personId, getActivity());
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // Example: a cursor with 3 rows enables swiping, and one with 0 rows or a null cursor
        // disables it.
        if (data != null) {
            setSwipeEnabled(data.getCount() > 0);
        } else {
            setSwipeEnabled(false);
        }
    }

    /**
     * A null list is treated as empty. With 0 messages the recycler is hidden and the empty view
     * shown, and with 1 or more the reverse.
     */
    private void updateMessages(List<Message> msgs) {
        messages.clear();
        if (msgs != null) {
            messages.addAll(msgs);
        }
        adapter.notifyDataSetChanged();
        if (messages.size() > 0) {
            messagesRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            messagesRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshMessages() {
        apiServiceHelper.loadReceivedMessages(getActivity(), personId, true);
    }

    private final View.OnClickListener messageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked row view must carry its Integer position as a tag, which indexes into
            // messages.
            Message message = messages.get((Integer) v.getTag());
            String title = getResources().getString(R.string.person_received_message_content_title);
            // The current-user flag is passed along so the message viewer can behave differently
            // for one's own messages.
            RecentMessagesUtils.startMessageContent(getActivity(), title, message, isCurrentUser);
        }
    };

}
