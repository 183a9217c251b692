/*
 * Finds the fragment's search view, create section and create button in the inflated layout and
 * assigns them to its fields, after the base list fragment's binding has done its own fields.
 */
package com.elrinix.planningcenteronline.people;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment_ViewBinding;

public class AddPersonSearchFragment_ViewBinding extends PlanningCenterOnlineBaseListFragment_ViewBinding {

    private AddPersonSearchFragment target;

    public AddPersonSearchFragment_ViewBinding(AddPersonSearchFragment target, View source) {

        // The base binding runs first so inherited view fields are set before this class's fields.
        super(target, source);

        this.target = target;

        // Throws if the id is missing or the view has the wrong type; the quoted field name is
        // used in that error.
        target.searchView = Utils.findRequiredViewAsType(
            source,
            R.id.search_view,
            "field 'searchView'",
            SearchView.class
        );
        target.createNewPersonSection = Utils.findRequiredView(
            source,
            R.id.create_new_person_section,
            "field 'createNewPersonSection'"
        );
        target.createNewPersonButton = Utils.findRequiredView(
            source,
            R.id.create_new_person_button,
            "field 'createNewPersonButton'"
        );
    }
}
