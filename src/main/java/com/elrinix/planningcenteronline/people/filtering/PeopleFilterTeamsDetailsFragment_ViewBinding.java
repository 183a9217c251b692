/*
 * Binds the views of the team filter details screen to fields on PeopleFilterTeamsDetailsFragment,
 * and clears those fields again. The constructor first runs the base class binding, then looks up
 * each view by id inside the source view and assigns it to the matching fragment field. unbind
 * reverses this. It nulls every field, then hands off to the base class. Because the target
 * reference is cleared on the first unbind, a second call throws instead of running twice.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

import butterknife.internal.Utils;

public final class PeopleFilterTeamsDetailsFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
  /**
   * Non-null while the bindings are active. unbind sets it to null to mark them cleared.
   */
  private PeopleFilterTeamsDetailsFragment target;

  public PeopleFilterTeamsDetailsFragment_ViewBinding(PeopleFilterTeamsDetailsFragment target,
      View source) {
    // The base class binds its own fields before this class binds the fragment-specific ones.
    super(target, source);

    this.target = target;

    // The Butterknife "required" lookups throw IllegalStateException when the id is absent from
    // source, and the AsType variants also throw when the view is not of the given class. The
    // quoted string names the field in that message.
    target.headerSectionAppBar = Utils.findRequiredViewAsType(source, R.id.people_filter_teams_header_section_app_bar, "field 'headerSectionAppBar'", AppBarLayout.class);
    target.filterByToggleButtonGroup = Utils.findRequiredViewAsType(source, R.id.filter_by_toggle_button_group, "field 'filterByToggleButtonGroup'", MaterialButtonToggleGroup.class);
    // The untyped lookup returns a plain View, so these fields only need View methods.
    target.fromSection = Utils.findRequiredView(source, R.id.from_section, "field 'fromSection'");
    target.teamFilterScopeSelector = Utils.findRequiredView(source, R.id.from_selector, "field 'teamFilterScopeSelector'");
    target.teamFilterScopeSelectorText = Utils.findRequiredViewAsType(source, R.id.from_selector_text, "field 'teamFilterScopeSelectorText'", TextView.class);
    target.myTeamsSelectionHelperButton = Utils.findRequiredViewAsType(source, R.id.my_teams_selection_helper_button, "field 'myTeamsSelectionHelperButton'", Button.class);
    target.teamsILeadSelectionHelperButton = Utils.findRequiredViewAsType(source, R.id.teams_i_lead_selection_helper_button, "field 'teamsILeadSelectionHelperButton'", Button.class);
    target.fromSelectorRightPadding = Utils.findRequiredView(source, R.id.from_selector_right_padding, "field 'fromSelectorRightPadding'");
    target.selectionHelperSection = Utils.findRequiredView(source, R.id.selection_helper_section, "field 'selectionHelperSection'");
    target.teamsSelectionHelperButton = Utils.findRequiredViewAsType(source, R.id.teams_selection_helper_button, "field 'teamsSelectionHelperButton'", Button.class);
    target.teamFilterSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.team_filter_options_swipe_refresh, "field 'teamFilterSwipeRefresh'", SwipeRefreshLayout.class);
    target.optionsSectionViewFlipper = Utils.findRequiredViewAsType(source, R.id.options_section_view_flipper, "field 'optionsSectionViewFlipper'", ViewFlipper.class);
    target.teamFilterTeamOptionsSection = Utils.findRequiredView(source, R.id.team_filter_team_options_section, "field 'teamFilterTeamOptionsSection'");
    target.teamOptionsTopNavigationButton = Utils.findRequiredViewAsType(source, R.id.team_options_top_navigation_button, "field 'teamOptionsTopNavigationButton'", FloatingActionButton.class);
    target.teamFilterTeamOptionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.team_filter_team_options_recycler_view, "field 'teamFilterTeamOptionsRecyclerView'", RecyclerView.class);
    // The layout must contain a view with this list-row id inside source, or binding fails.
    target.peopleFilterTeamOptionsListRow = Utils.findRequiredView(source, R.id.people_filter_team_options_list_row, "field 'peopleFilterTeamOptionsListRow'");
    target.teamFilterPositionOptionsSection = Utils.findRequiredView(source, R.id.team_filter_position_options_section, "field 'teamFilterPositionOptionsSection'");
    target.positionOptionsTopNavigationButton = Utils.findRequiredViewAsType(source, R.id.position_options_top_navigation_button, "field 'positionOptionsTopNavigationButton'", FloatingActionButton.class);
    target.teamFilterPositionOptionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.team_filter_position_options_recycler_view, "field 'teamFilterPositionOptionsRecyclerView'", RecyclerView.class);
    // The field order here matches the order in which unbind clears them.
    target.peopleFilterPositionOptionsListRow = Utils.findRequiredView(source, R.id.people_filter_position_options_list_row, "field 'peopleFilterPositionOptionsListRow'");
  }

  @Override
  public void unbind() {
    // The target is copied to a local so it can be cleared right away. If a caller unbinds twice,
    // the second call meets a null target and throws.
    PeopleFilterTeamsDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field stops the fragment from holding views after the layout goes away.
    target.headerSectionAppBar = null;
    target.filterByToggleButtonGroup = null;
    target.fromSection = null;
    target.teamFilterScopeSelector = null;
    target.teamFilterScopeSelectorText = null;
    target.myTeamsSelectionHelperButton = null;
    target.teamsILeadSelectionHelperButton = null;
    target.fromSelectorRightPadding = null;
    target.selectionHelperSection = null;
    target.teamsSelectionHelperButton = null;
    target.teamFilterSwipeRefresh = null;
    target.optionsSectionViewFlipper = null;
    target.teamFilterTeamOptionsSection = null;
    target.teamOptionsTopNavigationButton = null;
    target.teamFilterTeamOptionsRecyclerView = null;
    target.peopleFilterTeamOptionsListRow = null;
    target.teamFilterPositionOptionsSection = null;
    target.positionOptionsTopNavigationButton = null;
    target.teamFilterPositionOptionsRecyclerView = null;
    target.peopleFilterPositionOptionsListRow = null;

    // The base class clears its bindings last, after this class's fields are released.
    super.unbind();
  }
}
