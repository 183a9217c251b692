/*
 * Holds the state of a people filter: tag filter, highest permission, selected teams and
 * positions, search text and an archived-people flag. The team checks compare the selected team
 * ids against all, my, or led teams in a TeamOptions. removeFilterItem clears one category named
 * by a FILTER_ITEM_TYPE constant. When parcelled, the two maps are flattened to lists and rebuilt
 * keyed by id on read.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.organization.TeamOptions;
import com.elrinix.pco.models.organization.TeamOptionsOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PeopleFilter implements Parcelable {

    public static final int FILTER_ITEM_TYPE_FILTER_TEAMS = 0;
    public static final int FILTER_ITEM_TYPE_FILTER_POSITIONS = 1;
    public static final int FILTER_ITEM_TYPE_FILTER_CUSTOM_FIELD = 2;
    public static final int FILTER_ITEM_TYPE_PERMISSIONS_HIGHEST = 3;
    public static final int FILTER_ITEM_TYPE_SHOW_ARCHIVED_PEOPLE = 4;

    private TagFilter tagFilter;
    private String permissionsHighest;
    /**
     * Keyed by team id and position id; LinkedHashMap keeps selections in insertion order, which
     * is also the order they are parcelled in. Both maps are final and never null, and their
     * getters expose them live for callers to edit.
     */
    private final Map<Integer, PeopleFilterSelectedTeam> selectedTeams = new LinkedHashMap<>();
    private final Map<Integer, PeopleFilterSelectedPosition> selectedPositions = new LinkedHashMap<>();
    private String searchText;
    private boolean showArchivedPeople;


    /**
     * Unlike the public constructor, which leaves tagFilter null, this starts with a new TagFilter
     * so callers can use it straight away.
     */
    public static PeopleFilter createNewPeopleFilter() {
        PeopleFilter newPeopleFilter = new PeopleFilter();
        newPeopleFilter.setTagFilter(new TagFilter());
        return newPeopleFilter;
    }

    public PeopleFilter() {}

    /**
     * Because map keys are unique, equal sizes plus every option id being present means the
     * selection is exactly the option set. Example: options 1,2,3 with selected 1,2,3 gives true;
     * selected 1,2 fails the size check; selected 1,2,4 passes the size check but misses 3 and
     * gives false. No options and no selection gives true.
     */
    public boolean allTeamsAreSelected(TeamOptions teamOptions) {
        if ((teamOptions.getOptions().size() == selectedTeams.size())) {
            for (TeamOptionsOption teamOption : teamOptions.getOptions()) {
                if (!selectedTeams.containsKey(teamOption.getId())) {
                    return false;
                }
            }

            return true;

        } else {
            return false;
        }
    }

    public boolean containsSelectedPosition(int positionId) {
        return selectedPositions.containsKey(positionId);
    }

    public boolean containsSelectedTeam(int teamId) {
        return selectedTeams.containsKey(teamId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Scans the tag filter's selected custom fields in order and returns the first with a matching
     * id; returns null when tagFilter or its list is null or nothing matches.
     */
    public FilterCustomField findCustomFieldById(int customFieldId) {
        if(tagFilter != null && tagFilter.getSelectedCustomFields() != null) {
            for (FilterCustomField customField : tagFilter.getSelectedCustomFields()) {
                if (customField.getId() == customFieldId) {
                    return customField;
                }
            }
            return null;
        } else {
            return null;
        }

    }

    public String getPermissionsHighest() {
        return permissionsHighest;
    }

    public String getSearchText() {
        return searchText;
    }

    public Map<Integer, PeopleFilterSelectedPosition> getSelectedPositions() {
        return selectedPositions;
    }

    public Map<Integer, PeopleFilterSelectedTeam> getSelectedTeams() {
        return selectedTeams;
    }

    public TagFilter getTagFilter() {
        return tagFilter;
    }

    /**
     * searchText is not part of this check, so a filter holding only search text still counts as
     * empty. A filter from the public constructor is empty: null tagFilter, empty maps, null
     * permission and the archived flag off.
     */
    public boolean isEmpty() {
        return (tagFilter == null || tagFilter.isEmpty()) &&
                (selectedTeams == null || selectedTeams.size() == 0) &&
                (selectedPositions == null || selectedPositions.size() == 0) &&
                (permissionsHighest == null || permissionsHighest.isEmpty()) && (!showArchivedPeople);
    }

    public boolean isShowArchivedPeople() {
        return showArchivedPeople;
    }

    /**
     * Same exact-set test as allTeamsAreSelected, but against only the options flagged isMyTeam.
     * Example: options 1 (mine), 2, 3 (mine) with selected 1,3 gives true; selected 1,2 gives
     * false because 3 is missing.
     */
    public boolean onlyMyTeamsAreSelected(TeamOptions teamOptions) {

        List<TeamOptionsOption> myTeamOptions = new ArrayList<>();
        for (TeamOptionsOption teamOption : teamOptions.getOptions()) {
            if (teamOption.isMyTeam()) {
                myTeamOptions.add(teamOption);
            }
        }

        if ((myTeamOptions.size() == selectedTeams.size())) {
            for (TeamOptionsOption teamOption1 : myTeamOptions) {
                if (!selectedTeams.containsKey(teamOption1.getId())) {
                    return false;
                }
            }

            return true;

        } else {
            return false;
        }
    }

    /**
     * Same exact-set test, restricted to options flagged isTeamIdLead; with no led teams it is
     * true only when no team is selected.
     */
    public boolean onlyTeamsILeadAreSelected(TeamOptions teamOptions) {

        List<TeamOptionsOption> leadTeamOptions = new ArrayList<>();
        for (TeamOptionsOption teamOption : teamOptions.getOptions()) {
            if (teamOption.isTeamIdLead()) {
                leadTeamOptions.add(teamOption);
            }
        }

        if ((leadTeamOptions.size() == selectedTeams.size())) {
            for (TeamOptionsOption teamOption2 : leadTeamOptions) {
                if (!selectedTeams.containsKey(teamOption2.getId())) {
                    return false;
                }
            }

            return true;

        } else {
            return false;
        }
    }

    /**
     * The id argument is used only for custom fields: teams and positions are cleared wholesale,
     * and an unknown type does nothing.
     */
    public void removeFilterItem(int type, int id) {
        switch (type) {
            case FILTER_ITEM_TYPE_FILTER_TEAMS:
                selectedTeams.clear();
                break;
            case FILTER_ITEM_TYPE_FILTER_POSITIONS:
                selectedPositions.clear();
                break;
            case FILTER_ITEM_TYPE_FILTER_CUSTOM_FIELD:
                if(tagFilter != null) {
                    FilterCustomField customField = tagFilter.findCustomFieldById(id);
                    if (customField != null) {
                        // Clears the any and none flags and every chosen property, then drops the
                        // field from the tag filter only if FilterCustomField.isEmpty now reports
                        // it empty.
                        customField.setPropertySelectedAny(false);
                        customField.setPropertySelectedNone(false);
                        customField.getSelectedCustomProperties().clear();
                        if (customField.isEmpty()) {
                            tagFilter.getSelectedCustomFields().remove(customField);
                        }
                    }
                }
                break;
            case FILTER_ITEM_TYPE_PERMISSIONS_HIGHEST:
                permissionsHighest = null;
                break;
            case FILTER_ITEM_TYPE_SHOW_ARCHIVED_PEOPLE:
                showArchivedPeople = false;
                break;

        }
    }

    public void setPermissionsHighest(String permissionsHighest) {
        this.permissionsHighest = permissionsHighest;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setShowArchivedPeople(boolean showArchivedPeople) {
        this.showArchivedPeople = showArchivedPeople;
    }

    public void setTagFilter(TagFilter tagFilter) {
        this.tagFilter = tagFilter;
    }

    @Override
    public String toString() {
        return "PeopleFilter{" +
                "tagFilter=" + tagFilter +
                ", searchText='" + searchText + '\'' +
                ", permissionsHighest='" + permissionsHighest + '\'' +
                ", selectedTeams=" + selectedTeams +
                ", selectedPositions=" + selectedPositions +
                ", showArchivedPeople=" + showArchivedPeople +
                '}';
    }

    public static final Parcelable.Creator<PeopleFilter> CREATOR
            = new Parcelable.Creator<PeopleFilter>() {
        public PeopleFilter createFromParcel(Parcel in) {
            return new PeopleFilter(in);
        }

        public PeopleFilter[] newArray(int size) {
            return new PeopleFilter[size];
        }
    };

    /**
     * Write order is tag filter, search text, permission, teams, positions, archived byte, and the
     * private constructor reads in that order. Map values are copied into lists because
     * writeTypedList needs a List; keys are not written since each value carries its own id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tagFilter, flags);
        dest.writeString(searchText);
        dest.writeString(permissionsHighest);
        dest.writeTypedList(new ArrayList<>(selectedTeams.values()));
        dest.writeTypedList(new ArrayList<>(selectedPositions.values()));
        dest.writeByte((byte) (showArchivedPeople ? 1 : 0));
    }

    private PeopleFilter(Parcel in) {
        this();
        tagFilter = in.readParcelable(TagFilter.class.getClassLoader());
        searchText = in.readString();
        permissionsHighest = in.readString();

        // Rebuilds each map from its values' own team or position ids; if two parcelled entries
        // share an id, the later one replaces the earlier.
        List<PeopleFilterSelectedTeam> peopleFilterSelectedTeams = new ArrayList<>();
        in.readTypedList(peopleFilterSelectedTeams, PeopleFilterSelectedTeam.CREATOR);
        for (PeopleFilterSelectedTeam peopleFilterSelectedTeam : peopleFilterSelectedTeams) {
            selectedTeams.put(peopleFilterSelectedTeam.getTeamId(), peopleFilterSelectedTeam);
        }

        List<PeopleFilterSelectedPosition> peopleFilterSelectedPositions = new ArrayList<>();
        in.readTypedList(peopleFilterSelectedPositions, PeopleFilterSelectedPosition.CREATOR);
        for (PeopleFilterSelectedPosition peopleFilterSelectedPosition : peopleFilterSelectedPositions) {
            selectedPositions.put(peopleFilterSelectedPosition.getPositionId(), peopleFilterSelectedPosition);
        }

        // The writer only emits 1 or 0, so comparing to 1 matches the true case.
        showArchivedPeople = in.readByte() == 1;
    }
}
