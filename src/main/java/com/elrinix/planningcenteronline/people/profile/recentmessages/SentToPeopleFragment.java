/*
 * Lists the recipients of one sent message group by loading the group's messages through a loader
 * and showing each one in SentToPeopleListAdapter. The organization id, group id and expected
 * count come from the arguments, and a count of 0 skips loading. Inside a ToolbarProvider parent
 * it takes over that parent's toolbar: it clears the menu when the view is created and sets the
 * title and close icon on each resume. Closing goes to the ProfileParent found in onAttach.
 * Tapping a row opens that message's content, and each load result also starts one person sync per
 * recipient.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.people.Message;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.people.profile.ProfileParent;
import com.elrinix.planningcenteronline.people.profile.events.ProfileNavigationClickedEvent;

import java.util.ArrayList;
import java.util.List;

public class SentToPeopleFragment extends PlanningCenterOnlineBaseListFragment {

    public static final String TAG = "SentToPeopleFragment";

    @BindView(android.R.id.empty)
    protected View emptyView;

    /**
     * Set in onAttach from the parent fragment if there is one, otherwise from the host activity;
     * it stays null if neither implements ProfileParent, and closing then does nothing.
     */
    protected ProfileParent profileParent;
    private SentToPeopleListAdapter listAdapter;

    private Toolbar toolbar;
    private boolean inverted = false;

    /**
     * The list adapter wraps this same list object, so results are copied into it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    protected List<Message> messages = new ArrayList<>();

    private int organizationId;
    private String messageGroupId;
    private int messageCount;

    // Services
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected MessagesDataHelper messagesDataHelper = PeopleDataHelperFactory.getInstance().getMessagesDataHelper();

    /**
     * Sends a navigation event to the profile parent; inside SentToPeopleDialogFragment that
     * dismisses the dialog.
     */
    private void closeProfile(View v) {
        if (profileParent != null) {
            profileParent.onProfileNavigationClicked(new ProfileNavigationClickedEvent());
        }
    }

    public static SentToPeopleFragment newInstance(int organizationId, String messageGroupId, int messageCount) {
        SentToPeopleFragment fragment = new SentToPeopleFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putString("message_group_id", messageGroupId);
        args.putInt("message_count", messageCount);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes messages directly, since the adapter shows the same list in the
        // same order.
        Message message = messages.get(position);
        if (message != null) {
            RecentMessagesUtils.startMessageContent(getActivity(),
                    getResources().getString(R.string.person_sent_message_content_title),
                    message, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When nested, only the parent fragment is checked, and the activity is not used even if
        // the parent does not implement ProfileParent.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ProfileParent) {
                profileParent = (ProfileParent) getParentFragment();
            }
        } else {
            if (context instanceof ProfileParent) {
                profileParent = (ProfileParent) context;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id");
        messageGroupId = requireArguments().getString("message_group_id");
        messageCount = requireArguments().getInt("message_count");
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ready = true;
        View view = inflater.inflate(R.layout.sent_to_people, container, false);
        ButterKnife.bind(this, view);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof ToolbarProvider) {
                toolbar = ((ToolbarProvider) getParentFragment()).getToolbar();
                // Takes the parent's isToolbarEnabled as the inverted flag;
                // SentToPeopleDialogFragment returns false, so the plain close icon is used there.
                inverted = ((ToolbarProvider) getParentFragment()).isToolbarEnabled();
                if (toolbar != null) {
                    // Removes any menu items already on the shared toolbar before this fragment
                    // uses it.
                    toolbar.getMenu().clear();
                }
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume so the title, icon and close handler are applied again each time the
        // fragment comes back to the foreground.
        if (toolbar != null) {
            toolbar.setTitle(R.string.person_recent_messages_sent_to_title);
            int iconRes = R.drawable.ic_person_profile_close;
            if (inverted) {
                iconRes = R.drawable.ic_person_profile_close_inverted;
            }
            toolbar.setNavigationIcon(iconRes);
            toolbar.setNavigationOnClickListener(v -> closeProfile(v));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listAdapter = new SentToPeopleListAdapter(getActivity(), R.layout.people_list_row, 0, messages);
        setListAdapter(listAdapter);
        getListView().setFastScrollEnabled(true);

        // With a count of 0 no loader starts, and the empty view is hidden so the empty list shows
        // no empty-state view.
        if (messageCount == 0) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            // initLoader with id 0 reuses an existing loader with that id across recreation and
            // delivers its last result again instead of creating a new loader.
            LoaderManager.getInstance(this).initLoader(0, null, messagesLoaderCallbacks);
        }
    }

    private final LoaderManager.LoaderCallbacks<List<Message>> messagesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Message>>() {
        @Override
        public Loader<List<Message>> onCreateLoader(int i, Bundle bundle) {
            return
                    messagesDataHelper.createSentMessagesForGroupLoader(organizationId, messageGroupId, peopleDataHelper, getActivity());

        }

        @Override
        public void onLoadFinished(Loader<List<Message>> loader, List<Message> messages) {
            // Clearing first means each delivery replaces the whole list, and a null or empty
            // result leaves it empty.
            SentToPeopleFragment.this.messages.clear();
            if (messages != null && messages.size() > 0) {
                for (Message message : messages) {
                    SentToPeopleFragment.this.messages.add(message);
                    // Starts one person sync per recipient, each time results arrive.
                    apiServiceHelper.startPersonSync(getActivity(), message.getToPersonId(), organizationId, false, false, false, false);
                }
            }
            // Called on every delivery, including an empty one, so the list also updates when it
            // is cleared.
            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<Message>> loader) {

        }
    };
}
