/*
 * Hosts a person's message list and the mark-all-read action. onCreate reads the arguments,
 * registers with the scoped bus and, on a fresh start, asks the server for the person's messages.
 * onViewCreated adds RecentMessagesFragment once. The options item opens a confirmation dialog. A
 * MarkAllMessagesAsReadEvent received through the bus restarts the loader, and
 * markAllReadCallbacks then shows an alert on failure and destroys the loader.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.loaders.MarkMessagesAsReadLoader;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.profile.recentmessages.ConfirmMarkAllMessagesAsReadFragment;
import com.elrinix.planningcenteronline.people.profile.recentmessages.RecentMessagesFragment;
import com.elrinix.planningcenteronline.people.profile.recentmessages.events.MarkAllMessagesAsReadEvent;

import com.squareup.otto.Subscribe;

/**
 * Full-screen host of a person's messages (MessagesActivity). It shows RecentMessagesFragment,
 * refreshes the person's messages from the server when first created and, on the signed-in
 * person's own messages, offers "mark all as read" after a confirmation.
 */
public class MessagesParentFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * The simple class name, for use as a fragment tag.
     */
    public static final String TAG = MessagesParentFragment.class.getSimpleName();

    /**
     * The id under which initLoader, restartLoader and destroyLoader all find the mark-all-read
     * loader.
     */
    private static final int MARK_ALL_READ_LOADER_ID = 0;

    /**
     * The API helpers and data helpers come from the factory singletons when the fragment is
     * constructed.
     */
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected MessagesDataHelper messagesDataHelper = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();

    private int organizationId;
    private int personId;
    private boolean allowRefresh;
    private boolean showLargeEmptyState;
    private boolean isCurrentUser;

    /**
     * The values go into the arguments bundle so they survive recreation; onCreate reads them back
     * under the same keys.
     */
    public static MessagesParentFragment newInstance(int organizationId, int personId, boolean allowRefresh, boolean showLargeEmptyState) {
        MessagesParentFragment fragment = new MessagesParentFragment();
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
        // Worked out once in onCreate, so isCurrentUser stays fixed for the life of this fragment
        // instance.
        isCurrentUser = peopleDataHelper.getCurrentPersonId(getActivity()) == personId;
        // Only the signed-in person can mark their own messages read.
        setHasOptionsMenu(isCurrentUser);
        // Registering makes onMarkAllMessagesAsRead receive events posted on the scoped bus.
        getScopedBus().register(this);

        // Skipped after recreation, so a rotation does not fetch the messages again.
        if (savedInstanceState == null) {
            // Fetches the person's received and sent messages; the lists follow the stored copy.
            apiServiceHelper.startPersonSync(getActivity(), personId, organizationId, true, false, false, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.messages_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the messages fragment.
        if (getChildFragmentManager().findFragmentByTag(RecentMessagesFragment.TAG) == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.main_container,
                    RecentMessagesFragment.newInstance(organizationId, personId, allowRefresh, showLargeEmptyState),
                    RecentMessagesFragment.TAG);
            ft.commit();
        }
        // Reconnects to a mark-all-read request still running after recreation.
        if (LoaderManager.getInstance(this).getLoader(MARK_ALL_READ_LOADER_ID) != null) {
            // initLoader, unlike restartLoader, keeps a running request going and hands its result
            // to markAllReadCallbacks.
            LoaderManager.getInstance(this).initLoader(MARK_ALL_READ_LOADER_ID, null, markAllReadCallbacks);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only when setHasOptionsMenu(true) was set, so other people's messages show no
        // mark-all-read item.
        inflater.inflate(R.menu.person_messages, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.person_messages_mark_all_as_read) {
            // The request starts only after confirmation, when onMarkAllMessagesAsRead receives
            // its event.
            ConfirmMarkAllMessagesAsReadFragment.newInstance()
                    .show(getChildFragmentManager(), ConfirmMarkAllMessagesAsReadFragment.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onMarkAllMessagesAsRead(MarkAllMessagesAsReadEvent event) {
        // restartLoader drops any earlier request under the same id and starts a new
        // MarkMessagesAsReadLoader.
        LoaderManager.getInstance(this).restartLoader(MARK_ALL_READ_LOADER_ID, null, markAllReadCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Integer> markAllReadCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            // The loader gets the person id along with the people API and the messages data
            // helper, and reports an HTTP-style status code as its result.
            return new MarkMessagesAsReadLoader(getActivity(), personId, peopleApi, messagesDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Integer> loader, Integer statusCode) {
            // On success the stored messages are marked read and the list follows them.
            if (statusCode == null || !ApiUtils.getInstance().isSuccessCode(statusCode)) {
                // A null status and any non-success code both show this error alert, with no
                // message body.
                showAlert(getString(R.string.person_recent_messages_mark_all_as_read_error_title), null);
            }
            // Destroying the loader once its result is handled keeps it from delivering again, and
            // the check in onViewCreated then finds nothing to reconnect.
            LoaderManager.getInstance(MessagesParentFragment.this).destroyLoader(MARK_ALL_READ_LOADER_ID);
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {
        }
    };
}
