/*
 * Dialog that hosts SentToPeopleFragment as a child and passes it the organization id, message
 * group id and message count from its own arguments. It gives the child its toolbar through
 * ToolbarProvider and reports the toolbar as not enabled, which the child reads to pick the plain
 * close icon. When the child's close button fires, the child calls onProfileNavigationClicked
 * here, and that dismisses the dialog. The window's title bar is removed when the dialog is
 * created.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.people.profile.ProfileParent;
import com.elrinix.planningcenteronline.people.profile.events.ProfileNavigationClickedEvent;

public class SentToPeopleDialogFragment extends PlanningCenterOnlineBaseDialogFragment implements ToolbarProvider, ProfileParent {

    public static final String TAG = "SentToPeopleDialogFragment";

    @BindView(R.id.person_profile_sub_container_toolbar)
    protected Toolbar toolbar;

    private int organizationId;
    private String messageGroupId;
    private int messageCount;

    /**
     * The argument keys written here must match the keys onCreate reads back, and they are the
     * same keys SentToPeopleFragment uses.
     */
    public static SentToPeopleDialogFragment newInstance(int organizationId, String messageGroupId, int messageCount) {
        SentToPeopleDialogFragment dialog = new SentToPeopleDialogFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putString("message_group_id", messageGroupId);
        args.putInt("message_count", messageCount);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public boolean isToolbarEnabled() {
        // The child stores this value as its inverted flag, so false selects the non-inverted
        // close icon.
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before content is set on the window, and onCreateDialog runs
        // before the view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onProfileNavigationClicked(ProfileNavigationClickedEvent event) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationId = requireArguments().getInt("organization_id");
        messageGroupId = requireArguments().getString("message_group_id");
        messageCount = requireArguments().getInt("message_count");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.sent_to_people_dialog, container);
        // Binds the toolbar field. The child is only added later, in onViewCreated, so getToolbar
        // already returns the bound toolbar when the child reads it in its onCreateView.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child fragment manager restores the existing child, so the child is
        // added only on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            SentToPeopleFragment sentToPeopleFragment =
                    SentToPeopleFragment.newInstance(organizationId, messageGroupId, messageCount);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, sentToPeopleFragment, SentToPeopleFragment.TAG);
            ft.commit();
        }
    }


    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

}
