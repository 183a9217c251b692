/*
 * Binds ProfileDialogFragment's toolbar and content view fields, and clears them again on unbind.
 */
package com.elrinix.planningcenteronline.people.profile;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.elrinix.PlanningCenter.R;

import butterknife.internal.Utils;

public class ProfileDialogFragment_ViewBinding implements Unbinder {

    private ProfileDialogFragment target;

    public ProfileDialogFragment_ViewBinding(ProfileDialogFragment profileDialogFragment, View view) {
        this.target = profileDialogFragment;
        // Throws if either view is missing or if the toolbar view is not a Toolbar.
        profileDialogFragment.toolbar = Utils.findRequiredViewAsType(view, R.id.person_profile_sub_container_toolbar, "field 'toolbar'", Toolbar.class);
        profileDialogFragment.profileContent = Utils.findRequiredView(view, R.id.profile_content, "field 'profileContent'");
    }

    @Override
    public void unbind() {
        // Clearing target first makes a second unbind throw rather than repeat. The fields are
        // then nulled so the fragment drops its view references.
        ProfileDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.profileContent = null;
    }
}
