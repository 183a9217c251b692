/*
 * Groups the AvailabilityConflict entries that share one groupIdentifier and answers questions
 * about the group, such as which conflict to edit, which people belong to it and whether a given
 * person is in it. findBlockoutGroup looks up a group in a list by its identifier. The conflict
 * list starts empty, so the loop methods work on a freshly built group without a null check.
 */
package com.elrinix.pco.models.people;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BlockoutGroup {

    private String groupIdentifier;

    private List<AvailabilityConflict> availabilityConflicts;

    public BlockoutGroup() {
        availabilityConflicts = new ArrayList<>();
    }

    public static BlockoutGroup createBlockoutGroup(String groupIdentifier) {
        BlockoutGroup blockoutGroup = new BlockoutGroup();
        blockoutGroup.setGroupIdentifier(groupIdentifier);
        return blockoutGroup;
    }

    /**
     * Linear search that returns the first group whose identifier matches. TextUtils.equals treats
     * two nulls as equal, so a null identifier finds a group whose identifier is null. A null or
     * empty list returns null.
     */
    public static BlockoutGroup findBlockoutGroup(List<BlockoutGroup> blockoutGroups, String groupIdentifier) {
        if(blockoutGroups != null && blockoutGroups.size() > 0) {
            for(BlockoutGroup blockoutGroup : blockoutGroups) {
                if(TextUtils.equals(blockoutGroup.groupIdentifier, groupIdentifier)) {
                    return blockoutGroup;
                }
            }
        }
        return null;
    }

    public String getGroupIdentifier() {
        return groupIdentifier;
    }

    public List<AvailabilityConflict> getAvailabilityConflicts() {
        return availabilityConflicts;
    }

    /**
     * return the first AvailabilityConflict that is not filtered out
     */
    public AvailabilityConflict findFirstActiveAvailabilityConflict() {
        for(AvailabilityConflict availabilityConflict : getAvailabilityConflicts()) {
            if(availabilityConflict.isIncludedInFilter()) {
                return availabilityConflict;
            }
        }
        return null;
    }

    /**
     * find the AvailabilityConflict to use when representing the entire group
     * in the edit screen; falls back to the first one of the group
     */
    public AvailabilityConflict getAvailabilityConflictToEdit(int loggedInPersonId) {
        AvailabilityConflict availabilityConflicToEdit = null;
        // The first conflict whose personId equals loggedInPersonId wins; if there is none, the
        // first conflict is used, and an empty group returns null.
        for(AvailabilityConflict availabilityConflict : getAvailabilityConflicts()) {
            if(availabilityConflict.getPersonId() == loggedInPersonId) {
                availabilityConflicToEdit = availabilityConflict;
                break;
            }
        }
        if(availabilityConflicToEdit == null && getAvailabilityConflicts().size() > 0) {
            availabilityConflicToEdit = getAvailabilityConflicts().get(0);
        }
        return availabilityConflicToEdit;
    }

    /**
     * Returns person ids in list order, keeping duplicates, and returns null rather than an empty
     * list when the group has no conflicts.
     */
    public List<Integer> getGroupPersonIds() {
        List<Integer> groupPersonIds = null;
        if(getAvailabilityConflicts().size() > 0) {
            groupPersonIds = new ArrayList<>();
            for(AvailabilityConflict availabilityConflict : getAvailabilityConflicts()) {
                groupPersonIds.add(availabilityConflict.getPersonId());
            }
        }
        return groupPersonIds;
    }

    public boolean includesUser(int userId) {
        for(AvailabilityConflict availabilityConflict : getAvailabilityConflicts()) {
            if(availabilityConflict.getPersonId() == userId) {
                return true;
            }
        }
        return false;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        this.groupIdentifier = groupIdentifier;
    }

    /**
     * Replaces the list reference; a null list makes the loop methods throw NullPointerException.
     */
    public void setAvailabilityConflicts(List<AvailabilityConflict> availabilityConflicts) {
        this.availabilityConflicts = availabilityConflicts;
    }

    @Override
    public String toString() {
        return "BlockoutGroup{" +
                "groupIdentifier='" + groupIdentifier + '\'' +
                ", availabilityConflicts=" + availabilityConflicts +
                '}';
    }
}
