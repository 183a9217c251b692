package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

/**
 * Runs the base binding first. The field written here must stay non-private because it is assigned
 * directly.
 */
public class BlockoutConflictsFragment_ViewBinding extends BlockoutFragmentBase_ViewBinding
{
    private BlockoutConflictsFragment target;

    public BlockoutConflictsFragment_ViewBinding(BlockoutConflictsFragment target, View source)
    {
        super(target, source);

        this.target = target;

        target.blockoutConflictsRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'blockoutConflictsRecyclerView'", RecyclerView.class);
    }
}
