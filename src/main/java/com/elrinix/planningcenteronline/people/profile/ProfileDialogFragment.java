/*
 * Shows a person's profile inside a dialog rather than a full activity. newInstance stores the
 * ids, name, thumbnail and two flags in the arguments, and onCreate copies them into fields.
 * onViewCreated then places a ProfileParentFragment in the child fragment manager with its fifth
 * argument set to true. The content view is capped at a maximum height after its first layout, and
 * a plan selection or any call to closeProfileContainer dismisses the dialog.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.people.events.PersonSchedulePlanSelectedEvent;
import com.elrinix.planningcenteronline.people.profile.events.CloseProfileContainerEvent;

import com.squareup.otto.Subscribe;

public class ProfileDialogFragment extends PlanningCenterOnlineBaseDialogFragment
        implements ToolbarProvider, ProfileContainerController {

    public static final String TAG = ProfileDialogFragment.class.getSimpleName();

    private int organizationId;
    private int personId;
    private String personName;
    private String thumbnailUrl;
    private boolean allowScheduleSelection;

    private boolean showRecentMessages;

    @BindView(R.id.person_profile_sub_container_toolbar)
    protected Toolbar toolbar;

    @BindView(R.id.profile_content)
    protected View profileContent;

    /**
     * Values go into the arguments bundle rather than constructor parameters so they survive when
     * the system recreates the fragment.
     */
    public static ProfileDialogFragment newInstance(
            int organizationId,
            int personId,
            String personName,
            String thumbnailUrl,
            boolean allowScheduleSelection,
            boolean showRecentMessages) {
        ProfileDialogFragment fragment = new ProfileDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("organization_id", organizationId);
        bundle.putInt("person_id", personId);
        bundle.putString("person_name", personName);
        bundle.putString("thumbnail_url", thumbnailUrl);
        bundle.putBoolean("allow_schedule_selection", allowScheduleSelection);
        bundle.putBoolean("show_recent_messages", showRecentMessages);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int closeProfileContainer(CloseProfileContainerEvent event) {
        // Always returns 0 after dismissing, and never reads the event's contents.
        dismiss();
        return 0;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean isToolbarEnabled() {
        // The bound toolbar is exposed through getToolbar but reported as disabled.
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // the dialog shows no title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are set only by newInstance; a fragment created any other way has null
        // arguments, and these reads throw a NullPointerException.
        this.organizationId = getArguments().getInt("organization_id");
        this.personId = getArguments().getInt("person_id");
        this.personName = getArguments().getString("person_name");
        this.thumbnailUrl = getArguments().getString("thumbnail_url");
        this.allowScheduleSelection = getArguments().getBoolean("allow_schedule_selection");
        this.showRecentMessages = getArguments().getBoolean("show_recent_messages");

        // Registered in onCreate so that plan selections posted while the dialog exists close it.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.profile_dialog, container);

        ButterKnife.bind(this, dialogView);

        // Runs once, because the listener removes itself on the first layout and then caps the
        // height. With a 600px maximum, 900px of content is set to 600px and laid out again, while
        // 400px of content is left alone.
        profileContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        profileContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int dialogContentHeight = profileContent.getHeight();
                        int dialogContainerHeight = getResources().getDimensionPixelSize(R.dimen.profile_dialog_max_height);
                        if (dialogContentHeight > dialogContainerHeight) {
                            profileContent.getLayoutParams().height = dialogContainerHeight;
                            profileContent.requestLayout();
                        }
                    }
                });

        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Added only on first creation; the child fragment manager restores the fragment after
        // recreation.
        if (savedInstanceState == null) {
            ProfileParentFragment profileParentFragment = ProfileParentFragment.newInstance(
                    organizationId,
                    personId,
                    personName,
                    thumbnailUrl,
                    true,
                    allowScheduleSelection
            );
            profileParentFragment.setRefreshOnLoad(showRecentMessages);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, profileParentFragment, ProfileParentFragment.TAG);
            ft.commit();
        }
    }

    @Subscribe
    public void onPersonSchedulePlanSelected(PersonSchedulePlanSelectedEvent event) {
        // A selected plan closes the dialog; the event's ids are not passed on from here.
        closeProfileContainer(
                new CloseProfileContainerEvent()
        );
    }
}
