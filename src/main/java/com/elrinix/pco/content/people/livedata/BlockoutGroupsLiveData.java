/*
 * Builds the list of blockout groups for a person's household. Conflicts loaded for the household
 * are tagged with a photo thumbnail and a filter flag, then gathered into groups by their group
 * identifier. Only groups holding at least one filter-included conflict are published. All of this
 * runs on the inherited executor inside refreshData, with linked account ids and household members
 * loaded once per refresh and shared by every conflict. The observer watches conflicts, household
 * members, the current person and linked accounts, since each one feeds the result.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;
import android.text.TextUtils;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.people.AvailabilityConflictsDataHelper;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.BlockoutGroup;
import com.elrinix.pco.models.people.HouseholdMember;

import java.util.ArrayList;
import java.util.List;

/**
 * List of {@link BlockoutGroup} with filtered {@link HouseholdMember} associations
 */
public class BlockoutGroupsLiveData extends BaseContentLiveData<List<BlockoutGroup>> {

    private int organizationId;
    private int personId;
    private AvailabilityConflictsDataHelper availabilityConflictsDataHelper;
    private HouseholdMembersDataHelper householdMembersDataHelper;
    private PeopleDataHelper peopleDataHelper;
    private LinkedAccountsDataHelper linkedAccountsDataHelper;

    public BlockoutGroupsLiveData(Context context, int organizationId, int personId,
                                  AvailabilityConflictsDataHelper availabilityConflictsDataHelper,
                                  HouseholdMembersDataHelper householdMembersDataHelper,
                                  PeopleDataHelper peopleDataHelper,
                                  LinkedAccountsDataHelper linkedAccountsDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.personId = personId;
        this.availabilityConflictsDataHelper = availabilityConflictsDataHelper;
        this.householdMembersDataHelper = householdMembersDataHelper;
        this.peopleDataHelper = peopleDataHelper;
        this.linkedAccountsDataHelper = linkedAccountsDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Groups are kept in the order in which their first conflict appears. If the
                // helper returns null, this list stays empty and an empty list is posted rather
                // than null.
                List<BlockoutGroup> retVal = new ArrayList<>();
                List<AvailabilityConflict> conflicts = availabilityConflictsDataHelper.loadHouseholdConflicts(
                        organizationId, personId, peopleDataHelper,
                        householdMembersDataHelper, context);
                if (conflicts != null) {
                    List<Integer> accounts = linkedAccountsDataHelper.getLinkedAccountIds(context);
                    // Without linked accounts, the list falls back to organizationId alone, so
                    // only conflicts whose person id equals that value count as linked.
                    if (accounts == null) {
                        accounts = new ArrayList<>();
                        accounts.add(organizationId);
                    }
                    List<HouseholdMember> householdMembers = householdMembersDataHelper
                            .getHouseholdMembers(organizationId, context);
                    // A null or empty household becomes a single current-user member built from
                    // organizationId, so the lookups below always have a list to search.
                    if (householdMembers == null || householdMembers.size() == 0) {
                        householdMembers = new ArrayList<>();
                        householdMembers.add(HouseholdMember.createCurrentUserHouseholdMember(organizationId));
                    }
                    for (AvailabilityConflict conflict : conflicts) {
                        // Thumbnails are set only when the user is not the only active household
                        // member; otherwise the conflict keeps whatever thumbnail it already had.
                        if (!HouseholdMember.isUserOnlyActiveHouseholdMember(organizationId, householdMembers)) {
                            if (accounts.contains(conflict.getPersonId())) {
                                // Linked-account conflicts take the thumbnail looked up with
                                // organizationId as the key; all other conflicts use their own
                                // person id.
                                conflict.setPhotoThumbnailUrl(HouseholdMember.findHouseholdMemberPhotoThumbnailUrl(organizationId, householdMembers));
                            } else {
                                conflict.setPhotoThumbnailUrl(HouseholdMember.findHouseholdMemberPhotoThumbnailUrl(conflict.getPersonId(), householdMembers));
                            }

                        }
                        // Set for every conflict, whichever thumbnail branch ran, because the
                        // final pass keeps or drops whole groups by this flag.
                        conflict.setIncludedInFilter(HouseholdMember.isHouseholdMemberIncludedInFilter(conflict.getPersonId(), householdMembers));
                        // Join to other conflicts
                        if (TextUtils.isEmpty(conflict.getGroupIdentifier())) {
                            // A conflict with a null or empty group identifier is never merged, so
                            // each such conflict becomes its own one-conflict group.
                            BlockoutGroup blockoutGroup = BlockoutGroup
                                    .createBlockoutGroup(conflict.getGroupIdentifier());
                            blockoutGroup.getAvailabilityConflicts().add(conflict);
                            retVal.add(blockoutGroup);
                        } else {
                            // Find the existing block
                            BlockoutGroup blockoutGroup = BlockoutGroup
                                    .findBlockoutGroup(retVal, conflict.getGroupIdentifier());
                            if (blockoutGroup == null) {
                                // Create new block
                                blockoutGroup = BlockoutGroup
                                        .createBlockoutGroup(conflict.getGroupIdentifier());
                                blockoutGroup.getAvailabilityConflicts().add(conflict);
                                retVal.add(blockoutGroup);
                            } else {
                                // Linked-account conflicts are inserted at the front and others
                                // are appended. Example: in group "x", c1 (person 5) arrives
                                // first, then c2 (person 7, linked), giving [c2, c1]. If several
                                // linked conflicts join, the latest one ends up first.
                                if(accounts.contains(conflict.getPersonId())) {
                                    blockoutGroup.getAvailabilityConflicts().add(0, conflict);
                                } else {
                                    blockoutGroup.getAvailabilityConflicts().add(conflict);
                                }
                            }
                        }
                    }
                }
                // Now filter entire blockout groups
                List<BlockoutGroup> filteredBlockoutGroups = new ArrayList<>();
                // A group is kept if any one of its conflicts has includedInFilter set. For
                // example, a group [c2 excluded, c1 included] is kept, while a group whose
                // conflicts are all excluded is dropped.
                if (retVal.size() > 0) {
                    for (BlockoutGroup blockoutGroup : retVal) {
                        boolean blockoutGroupContainsFilteredMember = false;
                        // If BlockoutGroup contains any filtered members then add the BlockoutGroup
                        for (AvailabilityConflict conflict : blockoutGroup.getAvailabilityConflicts()) {
                            if (conflict.isIncludedInFilter()) {
                                blockoutGroupContainsFilteredMember = true;
                                break;
                            }
                        }
                        if (blockoutGroupContainsFilteredMember) {
                            filteredBlockoutGroups.add(blockoutGroup);
                        }
                    }
                }
                    // The posted list may be empty but is never null.
                    postValueAsync(filteredBlockoutGroups);
            }
        });
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.AvailabilityConflicts.CONTENT_URI,
                true,
                observer);
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.HouseholdMembers.CONTENT_URI,
                true,
                observer);
        context.getContentResolver().registerContentObserver(
                PeopleDataHelper.CURRENT_PERSON_URI,
                true,
                observer);
        // Linked accounts decide thumbnail choice and ordering, so changes to them are watched
        // too.
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.LinkedAccounts.CONTENT_URI,
                true,
                observer);
    }

    @Override
    protected void cancelRefresh() {
        // One unregister call detaches the observer from all four URIs.
        context.getContentResolver().unregisterContentObserver(observer);
    }

}
