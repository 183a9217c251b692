/*
 * Keeps plan data in the app's content provider: it writes plans, their links to people and media,
 * attachments, series and audio playlists as batches of ContentProviderOperation, and reads rows
 * back into Plan objects. Most writing methods collect operations in a local list, pass that list
 * to helpers such as the organization, service type, series, attachment and plan people helpers so
 * their operations join the same batch, and then submit it with one applyBatch call. Link tables
 * are rewritten in three steps: every current link is marked deleted_ind 'Y', each listed link is
 * written again with 'N', and (for people and media links) rows still marked 'Y' are deleted.
 * loadPersonSchedule builds a person's schedule by merging the plans of household members and
 * attaching the matching plan people. The remaining methods either run a single query or return a
 * Loader that is built around this helper or its collaborators.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.organization.LinkedAccountsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.plans.loaders.NeededSignupsTeamsDataLoader;
import com.elrinix.pco.content.plans.loaders.PersonScheduleForPlanLoader;
import com.elrinix.pco.content.plans.loaders.PersonSchedulePlansLoader;
import com.elrinix.pco.content.plans.loaders.PlanLiveTodayLoader;
import com.elrinix.pco.content.plans.loaders.PlanLoader;
import com.elrinix.pco.content.plans.loaders.PreparedNotificationPeopleDataLoader;
import com.elrinix.pco.content.plans.loaders.PreparedNotificationsTeamsDataLoader;
import com.elrinix.pco.content.plans.loaders.ScheduledPeopleTeamsDataLoader;
import com.elrinix.pco.content.plans.loaders.ServiceTypePlansLoader;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.Series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements PlansDataHelper on top of PCOContentProvider and keeps no cached rows of its own, so
 * every read goes to the provider; the two checked exceptions of applyBatch are caught and logged
 * in each writing method, so a failed write leaves the caller with no signal.
 */
public class ContentProviderPlansDataHelper extends BaseContentProviderDataHelper implements PlansDataHelper {

    /**
     * Tag used by every Log.e call in this class.
     */
    private static final String LOG_TAG = ContentProviderPlansDataHelper.class.getName();

    /**
     * The fourteen collaborators are set once by the constructor and are never reassigned; several
     * of them receive the same ops list from a writing method, so their operations run in the same
     * applyBatch as this class's own.
     */
    private PlanPeopleDataHelper planPeopleDataHelper;
    private PlanPositionsDataHelper planPositionsDataHelper;
    private PlanItemsDataHelper planItemsDataHelper;
    private PlanNotesDataHelper planNotesDataHelper;
    private PlanTimesDataHelper planTimesDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;
    private SeriesDataHelper seriesDataHelper;
    private ServiceTypesDataHelper serviceTypesDataHelper;
    private OrganizationDataHelper organizationDataHelper;
    private LinkedAccountsDataHelper linkedAccountsDataHelper;
    private AudioPlayListItemsDataHelper audioPlayListItemsDataHelper;
    private PeopleDataHelper peopleDataHelper;
    private PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper;
    private HouseholdMembersDataHelper householdMembersDataHelper;


    /**
     * Stores each collaborator exactly as it is given; none is created here, and none is checked
     * until a method that needs it runs.
     */
    public ContentProviderPlansDataHelper(PlanPeopleDataHelper planPeopleDataHelper,
                                          PlanPositionsDataHelper planPositionsDataHelper,
                                          PlanItemsDataHelper planItemsDataHelper,
                                          PlanNotesDataHelper planNotesDataHelper,
                                          PlanTimesDataHelper planTimesDataHelper,
                                          AttachmentsDataHelper attachmentsDataHelper,
                                          SeriesDataHelper seriesDataHelper,
                                          ServiceTypesDataHelper serviceTypesDataHelper,
                                          OrganizationDataHelper organizationDataHelper,
                                          LinkedAccountsDataHelper linkedAccountsDataHelper,
                                          AudioPlayListItemsDataHelper audioPlayListItemsDataHelper,
                                          PeopleDataHelper peopleDataHelper,
                                          PlanSignupSheetCategoriesDataHelper planSignupSheetCategoriesDataHelper,
                                          HouseholdMembersDataHelper householdMembersDataHelper) {
        this.planPeopleDataHelper = planPeopleDataHelper;
        this.planPositionsDataHelper = planPositionsDataHelper;
        this.planItemsDataHelper = planItemsDataHelper;
        this.planNotesDataHelper = planNotesDataHelper;
        this.planTimesDataHelper = planTimesDataHelper;
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.seriesDataHelper = seriesDataHelper;
        this.serviceTypesDataHelper = serviceTypesDataHelper;
        this.organizationDataHelper = organizationDataHelper;
        this.linkedAccountsDataHelper = linkedAccountsDataHelper;
        this.audioPlayListItemsDataHelper = audioPlayListItemsDataHelper;
        this.peopleDataHelper = peopleDataHelper;
        this.planSignupSheetCategoriesDataHelper = planSignupSheetCategoriesDataHelper;
        this.householdMembersDataHelper = householdMembersDataHelper;
    }

    // A person's plans (with the organization's name, which cursorToPlanSummary reads as "name"), in
    // the order of the person's plan links; the person's id is given twice.
    private static final String[] PERSON_PLANS_PROJECTION = {"*", "(SELECT name FROM organizations WHERE organizations.id = plans.organization_id) AS name"};
    /**
     * Only links whose deleted_ind is 'N' count, so a plan link marked 'Y' in the middle of
     * insertPlans is already hidden from this query.
     */
    private static final String PERSON_PLANS_SELECTION = "id IN (SELECT plan_id FROM people_plans WHERE person_id=? AND deleted_ind='N')";
    /**
     * Orders rows by the link's order_index, which insertPlans writes as the plan's position in
     * the list it received; for example, the first plan saved for a person gets 0 and sorts first.
     */
    private static final String PERSON_PLANS_ORDER = "(SELECT order_index FROM people_plans WHERE person_id=? AND plan_id=plans.id)";

    /**
     * Returns null rather than an empty list when the query yields no row, and loadPersonSchedule
     * relies on that null check; each row becomes a summary Plan, not a full one.
     */
    private List<Plan> loadPersonPlans(int id, Context context) {
        String[] selectionArgs = {Integer.toString(id), Integer.toString(id)};
        Cursor c = context.getContentResolver().query(PCOContentProvider.Plans.CONTENT_URI, PERSON_PLANS_PROJECTION, PERSON_PLANS_SELECTION, selectionArgs, PERSON_PLANS_ORDER);
        List<Plan> plans = null;
        // When moveCursorToFirst reports no first row, the list is never created and null is
        // returned.
        if (moveCursorToFirst(c)) {
            plans = new ArrayList<Plan>();
            while (!c.isAfterLast()) {
                // cursorToPlanSummary reads a "name" column that only exists because
                // PERSON_PLANS_PROJECTION adds the organization name subquery; a query without it
                // would make getColumnIndexOrThrow throw.
                plans.add(cursorToPlanSummary(c));
                c.moveToNext();
            }
        }
        // Reached after the loop on both the empty and the non-empty path, so the cursor is
        // released before the list is returned.
        closeCursor(c);
        return plans;
    }

    /**
     * Sorts one playlist section by attachment filename and then renumbers the section from zero;
     * Collections.sort is stable, so items that compare equal keep their existing order. For
     * example, filenames "b.mp3", "a.mp3" and "c.mp3" end up with section sequences a=0, b=1, c=2.
     */
    private void sortAudioItems(List<AudioPlayListItem> audioPlayListItems) {
        Collections.sort(audioPlayListItems, new Comparator<AudioPlayListItem>() {
            @Override
            public int compare(AudioPlayListItem audio1, AudioPlayListItem audio2) {
                // A pair in which either side has no item, no attachment or no filename compares
                // as 0, so such items never throw here and are treated as equal to the other item.
                if (audio1 != null && audio2 != null && audio1.getAttachment() != null && audio2.getAttachment() != null) {
                    String filename1 = audio1.getAttachment().getFilename();
                    String filename2 = audio2.getAttachment().getFilename();
                    if (filename1 != null && filename2 != null) {
                        // String.compareTo compares by character code, so upper-case names sort
                        // before lower-case ones, for example "Z.mp3" before "a.mp3".
                        return filename1.compareTo(filename2);
                    }
                }
                return 0;
            }
        });
        // Overwrites every item's section sequence with its index after sorting, so the numbers
        // are always 0 to size minus 1 with no gaps, whatever they held before.
        for (int i = 0; i < audioPlayListItems.size(); i++) {
            audioPlayListItems.get(i).setSectionSequence(i);
        }
    }

    /**
     * Builds the widest set of plan columns and is used only by updatePlanPosition; the row keys
     * are written only when includeServiceTypeIdAndId is true, and every caller of this builder
     * and its siblings in this class passes true.
     */
    private ContentValues buildPlanValues(Plan plan, boolean includeServiceTypeIdAndId) {
        ContentValues values = new ContentValues();
        if (includeServiceTypeIdAndId) {
            values.put("service_type_id", plan.getServiceTypeId());
            values.put("id", plan.getId());
        }
        values.put("plan_title", plan.getPlanTitle());
        values.put("series_title", plan.getSeriesTitle());
        values.put("service_type_name", plan.getServiceTypeName());
        values.put("dates", plan.getDates());
        // series_id is always written, and explicitly set to null when the plan has no series, so
        // a plan that was moved out of a series loses its stored link.
        if (plan.getSeries() != null) {
            values.put("series_id", plan.getSeries().getId());
        } else {
            values.putNull("series_id");
        }
        // Boolean flags are stored through ContentValues and read back by cursorToPlan as true for
        // any non-zero value.
        values.put("public", plan.isPublicFlag());
        values.put("updated_at", plan.getUpdatedAt());
        // The updater columns are only put when an updater exists, so a plan without one leaves
        // any stored updater id and name untouched; the creator and organization columns below
        // follow the same rule.
        if (plan.getUpdatedBy() != null) {
            values.put("updated_by_id", plan.getUpdatedBy().getId());
            values.put("updated_by_name", plan.getUpdatedBy().getName());
        }
        values.put("created_at", plan.getCreatedAt());
        if (plan.getCreatedBy() != null) {
            values.put("created_by_id", plan.getCreatedBy().getId());
            values.put("created_by_name", plan.getCreatedBy().getName());
        }
        values.put("type", plan.getType());
        values.put("permissions", plan.getPermissions());
        values.put("scheduled", plan.isScheduled());
        values.put("total_length", plan.getTotalLength());
        values.put("next_plan_id", plan.getNextPlanId());
        values.put("prev_plan_id", plan.getPrevPlanId());
        values.put("total_length_formatted", plan.getTotalLengthFormatted());
        values.put("sort_by", plan.getSortBy());
        values.put("comma_separated_attachment_type_ids", plan.getCommaSeparatedAttachmentTypeIds());
        values.put("not_viewable", plan.isNotViewable());
        if (plan.getOrganization() != null) {
            values.put("organization_id", plan.getOrganization().getId());
        }
        values.put("multi_day", plan.isMultiDay());
        values.put("files_expire_at", plan.getFilesExpireAt());
        values.put("items_count", plan.getItemsCount());
        values.put("other_time_count", plan.getOtherTimeCount());
        values.put("plan_notes_count", plan.getPlanNotesCount());
        values.put("rehearsal_time_count", plan.getRehearsalTimeCount());
        values.put("service_time_count", plan.getServiceTimeCount());
        values.put("plan_people_count", plan.getPlanPeopleCount());
        values.put("short_dates", plan.getShortDates());
        values.put("sort_date", plan.getSortDate());
        values.put("last_time_at", plan.getLastTimeAt());
        values.put("needed_positions_count", plan.getNeededPositionsCount());
        values.put("attachments_count", plan.getAttachmentsCount());
        values.put("can_view_order", plan.isCanViewOrder());
        values.put("rehearsable", plan.isRehearsable());
        // Writing a plan through these values sets deleted_ind back to 'N', which brings back a
        // row that savePlans had marked 'Y'.
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Holds only the keys, lengths and counts that savePlan compares, plus deleted_ind 'N', so a
     * counts refresh never changes titles, dates or people.
     */
    private ContentValues buildPlanCountsValues(Plan plan) {
        ContentValues values = new ContentValues();
        values.put("service_type_id", plan.getServiceTypeId());
        values.put("id", plan.getId());
        values.put("total_length", plan.getTotalLength());
        values.put("total_length_formatted", plan.getTotalLengthFormatted());
        values.put("items_count", plan.getItemsCount());
        values.put("other_time_count", plan.getOtherTimeCount());
        values.put("plan_notes_count", plan.getPlanNotesCount());
        values.put("rehearsal_time_count", plan.getRehearsalTimeCount());
        values.put("service_time_count", plan.getServiceTimeCount());
        values.put("plan_people_count", plan.getPlanPeopleCount());
        values.put("needed_positions_count", plan.getNeededPositionsCount());
        values.put("attachments_count", plan.getAttachmentsCount());
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Used by saveMediaPlans; it carries no deleted_ind, so writing a plan's dates neither marks a
     * row as deleted nor restores a row marked 'Y'.
     */
    private ContentValues buildPlanDatesValues(Plan plan, boolean includeServiceTypeIdAndId) {
        ContentValues values = new ContentValues();
        if (includeServiceTypeIdAndId) {
            values.put("service_type_id", plan.getServiceTypeId());
            values.put("id", plan.getId());
        }
        values.put("service_type_name", plan.getServiceTypeName());
        values.put("dates", plan.getDates());
        values.put("short_dates", plan.getShortDates());
        values.put("sort_date", plan.getSortDate());
        return values;
    }

    /**
     * Used by insertPlans and setPlanStatus for schedule rows; like the dates builder it leaves
     * deleted_ind alone, and organization_id is only written when the plan carries an
     * organization.
     */
    private ContentValues buildPlanSummaryValues(Plan plan, boolean includeServiceTypeIdAndId) {
        ContentValues values = new ContentValues();
        if (includeServiceTypeIdAndId) {
            values.put("service_type_id", plan.getServiceTypeId());
            values.put("id", plan.getId());
        }
        values.put("service_type_name", plan.getServiceTypeName());
        values.put("type", plan.getType());
        if (plan.getOrganization() != null) {
            values.put("organization_id", plan.getOrganization().getId());
        }
        values.put("short_dates", plan.getShortDates());
        values.put("sort_date", plan.getSortDate());
        values.put("not_viewable", plan.isNotViewable());
        return values;
    }

    /**
     * Used by removePlan; it writes titles, dates, series and audit columns and sets deleted_ind
     * to 'N', but leaves the counts and the order_index unchanged.
     */
    private ContentValues buildPlanHeaderValues(Plan plan) {
        ContentValues values = new ContentValues();
        values.put("service_type_id", plan.getServiceTypeId());
        values.put("id", plan.getId());
        values.put("plan_title", plan.getPlanTitle());
        values.put("series_title", plan.getSeriesTitle());
        values.put("dates", plan.getDates());
        values.put("short_dates", plan.getShortDates());
        if (plan.getSeries() != null) {
            values.put("series_id", plan.getSeries().getId());
        } else {
            values.putNull("series_id");
        }
        values.put("public", plan.isPublicFlag());
        values.put("updated_at", plan.getUpdatedAt());
        if (plan.getUpdatedBy() != null) {
            values.put("updated_by_id", plan.getUpdatedBy().getId());
            values.put("updated_by_name", plan.getUpdatedBy().getName());
        }
        values.put("created_at", plan.getCreatedAt());
        if (plan.getCreatedBy() != null) {
            values.put("created_by_id", plan.getCreatedBy().getId());
            values.put("created_by_name", plan.getCreatedBy().getName());
        }
        values.put("type", plan.getType());
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Used by savePlans for a service type's plan list; order is the plan's position in that list
     * and becomes order_index, which loadPlans sorts on.
     */
    private ContentValues buildPlanOrderValues(Plan plan, boolean includeServiceTypeIdAndId, int order) {
        ContentValues values = new ContentValues();
        if (includeServiceTypeIdAndId) {
            values.put("service_type_id", plan.getServiceTypeId());
            values.put("id", plan.getId());
        }
        values.put("plan_title", plan.getPlanTitle());
        values.put("series_title", plan.getSeriesTitle());
        values.put("service_type_name", plan.getServiceTypeName());
        values.put("dates", plan.getDates());
        if (plan.getSeries() != null) {
            values.put("series_id", plan.getSeries().getId());
        } else {
            values.putNull("series_id");
        }
        values.put("public", plan.isPublicFlag());
        values.put("updated_at", plan.getUpdatedAt());
        if (plan.getUpdatedBy() != null) {
            values.put("updated_by_id", plan.getUpdatedBy().getId());
            values.put("updated_by_name", plan.getUpdatedBy().getName());
        }
        values.put("created_at", plan.getCreatedAt());
        if (plan.getCreatedBy() != null) {
            values.put("created_by_id", plan.getCreatedBy().getId());
            values.put("created_by_name", plan.getCreatedBy().getName());
        }
        values.put("type", plan.getType());
        values.put("permissions", plan.getPermissions());
        values.put("scheduled", plan.isScheduled());
        values.put("service_time_count", plan.getServiceTimeCount());
        values.put("deleted_ind", "N");
        values.put("can_view_order", plan.isCanViewOrder());
        values.put("rehearsable", plan.isRehearsable());
        // For a list of three plans the order values are 0, 1 and 2, so loadPlans returns them in
        // the order the list arrived in.
        values.put("order_index", order);
        return values;
    }

    /**
     * Only the two key columns are written, so an update through these values changes nothing else
     * on an existing row.
     */
    private ContentValues buildPlanSkeletonValues(int id, int serviceTypeId) {
        ContentValues values = new ContentValues();
        values.put("service_type_id", serviceTypeId);
        values.put("id", id);
        return values;
    }

    /**
     * Title-only values for updatePlan; every other column of the stored row stays as it is.
     */
    private ContentValues buildPlanTitleValues(Plan plan, boolean includeServiceTypeIdAndId) {
        ContentValues values = new ContentValues();
        if (includeServiceTypeIdAndId) {
            values.put("service_type_id", plan.getServiceTypeId());
            values.put("id", plan.getId());
        }
        values.put("plan_title", plan.getPlanTitle());
        return values;
    }

    /**
     * Removes entries in place through the iterator, because removing from the list inside a
     * for-each loop would throw ConcurrentModificationException; a null list is left null and a
     * plan whose people list is null counts as having no people.
     */
    private void removePlansWithoutPeople(List<Plan> plans) {
        if (plans != null) {
            Iterator<Plan> iter = plans.iterator();
            while (iter.hasNext()) {
                Plan plan = iter.next();
                if (plan.getPlanPeople() == null || plan.getPlanPeople().size() == 0) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Rebuilds the plan's audio playlist from scratch: up to three sections are appended in a
     * fixed order (service type attachments, plan attachments, then plan item attachments), each
     * sorted by sortAudioItems, and the whole list replaces the stored items for the plan id. Only
     * attachments that report isExpandedAudio or isYouTube are taken, and each one taken has its
     * expiry overwritten with the plan's filesExpireAt, which changes the Attachment objects held
     * by the plan itself.
     */
    private void savePlanPlaylist(Plan plan, boolean isServiceTypePlaylist, boolean isBackgroundsPlaylist, Context context) {
        if (plan != null) {
            List<AudioPlayListItem> audioPlayListItems = new ArrayList<AudioPlayListItem>();
            List<AudioPlayListItem> sectionAudioPlayListItems = new ArrayList<AudioPlayListItem>();
            // Every service type attachment shares section id and sequence Integer.MAX_VALUE - 1
            // and the service type name, so they all form one section.
            if (isServiceTypePlaylist) {
                if (plan.getServiceType() != null &&
                        plan.getServiceType().getAttachments() != null) {
                    for (Attachment attachment : plan.getServiceType().getAttachments()) {
                        if (attachment.isExpandedAudio() || attachment.isYouTube()) {
                            attachment.setExpiresAt(plan.getFilesExpireAt());
                            AudioPlayListItem audioPlayListItem = new AudioPlayListItem();
                            audioPlayListItem.setPlayListId(plan.getId());
                            audioPlayListItem.setPlayListSectionId(Integer.MAX_VALUE - 1);
                            audioPlayListItem.setPlayListSectionName(plan.getServiceTypeName());
                            audioPlayListItem.setSequence(Integer.MAX_VALUE - 1);
                            audioPlayListItem.setAttachment(attachment);
                            audioPlayListItem.setArrangementBpm(0.0f);
                            // updateItemViewable only sets the flag when both the service type and
                            // the comma-separated type ids are present.
                            updateItemViewable(audioPlayListItem, plan.getServiceType(), plan.getCommaSeparatedAttachmentTypeIds());
                            sectionAudioPlayListItems.add(audioPlayListItem);
                        }
                    }
                    // Sorting, appending and clearing the shared buffer before the next section
                    // keeps each section's numbering independent and starting at zero.
                    sortAudioItems(sectionAudioPlayListItems);
                    audioPlayListItems.addAll(sectionAudioPlayListItems);
                    sectionAudioPlayListItems.clear();
                }
            }
            // Plan attachments form their own section, with section id and sequence
            // Integer.MAX_VALUE.
            if (isBackgroundsPlaylist) {
                if (plan.getAttachments() != null) {
                    for (Attachment attachment : plan.getAttachments()) {
                        if (attachment.isExpandedAudio() || attachment.isYouTube()) {
                            attachment.setExpiresAt(plan.getFilesExpireAt());
                            AudioPlayListItem audioPlayListItem = new AudioPlayListItem();
                            audioPlayListItem.setPlayListId(plan.getId());
                            audioPlayListItem.setPlayListSectionId(Integer.MAX_VALUE);
                            // The section name falls back to "Plan" when the title is null or only
                            // whitespace; for example, a title of "  " gives "Plan".
                            audioPlayListItem.setPlayListSectionName(plan.getPlanTitle() != null && !plan.getPlanTitle().trim().isEmpty() ? plan.getPlanTitle() : "Plan");
                            audioPlayListItem.setSequence(Integer.MAX_VALUE);
                            audioPlayListItem.setAttachment(attachment);
                            audioPlayListItem.setArrangementBpm(0.0f);
                            updateItemViewable(audioPlayListItem, plan.getServiceType(), plan.getCommaSeparatedAttachmentTypeIds());
                            sectionAudioPlayListItems.add(audioPlayListItem);
                        }
                    }
                    sortAudioItems(sectionAudioPlayListItems);
                    audioPlayListItems.addAll(sectionAudioPlayListItems);
                    sectionAudioPlayListItems.clear();
                }
            }
            // All plan items feed one shared buffer, which is sorted once after the loop rather
            // than once per item.
            if (plan.getPlanItems() != null && plan.getPlanItems().size() > 0) {
                for (PlanItem planItem : plan.getPlanItems()) {
                    if (planItem.getAttachments() != null && planItem.getAttachments().size() > 0) {
                        for (Attachment attachment : planItem.getAttachments()) {
                            if (attachment.isExpandedAudio() || attachment.isYouTube()) {
                                attachment.setExpiresAt(plan.getFilesExpireAt());
                                AudioPlayListItem audioPlayListItem = new AudioPlayListItem();
                                audioPlayListItem.setPlayListId(plan.getId());
                                audioPlayListItem.setPlayListSectionId(planItem.getId());
                                audioPlayListItem.setPlayListSectionName(planItem.getTitle());
                                audioPlayListItem.setSequence(planItem.getSequence());
                                audioPlayListItem.setAttachment(attachment);
                                // Each item copies the plan item's identity, sequence and song
                                // details, so all attachments of one plan item share its section
                                // id and name.
                                audioPlayListItem.setArrangementBpm(planItem.getArrangementBpm(0.0f));
                                audioPlayListItem.setSongKeyName(planItem.getKeyName());
                                // Artwork is only kept for arrangement or key attachments; any
                                // other attachment gets a null artwork URL even when the plan item
                                // has one.
                                audioPlayListItem.setArtworkUrl((attachment.isArrangementAttachment() || attachment.isKeyAttachment()) ? planItem.getArtworkUrl() : null);
                                audioPlayListItem.setArrangementName(planItem.getArrangementName());
                                audioPlayListItem.setSongName(planItem.getSongName());
                                updateItemViewable(audioPlayListItem, plan.getServiceType(), plan.getCommaSeparatedAttachmentTypeIds());
                                sectionAudioPlayListItems.add(audioPlayListItem);
                            }
                        }
                    }
                    // Attachments of the plan item's media join the same section as the plan
                    // item's own attachments and copy the same fields.
                    if (planItem.getMedias() != null && planItem.getMedias().size() > 0) {
                        for (Media media : planItem.getMedias()) {
                            if (media.getAttachments() != null && media.getAttachments().size() > 0) {
                                for (Attachment attachment : media.getAttachments()) {
                                    if (attachment.isExpandedAudio() || attachment.isYouTube()) {
                                        attachment.setExpiresAt(plan.getFilesExpireAt());
                                        AudioPlayListItem audioPlayListItem = new AudioPlayListItem();
                                        audioPlayListItem.setPlayListId(plan.getId());
                                        audioPlayListItem.setPlayListSectionId(planItem.getId());
                                        audioPlayListItem.setPlayListSectionName(planItem.getTitle());
                                        audioPlayListItem.setSequence(planItem.getSequence());
                                        audioPlayListItem.setAttachment(attachment);
                                        audioPlayListItem.setArrangementBpm(planItem.getArrangementBpm(0.0f));
                                        audioPlayListItem.setSongKeyName(planItem.getKeyName());
                                        audioPlayListItem.setArtworkUrl((attachment.isArrangementAttachment() || attachment.isKeyAttachment()) ? planItem.getArtworkUrl() : null);
                                        audioPlayListItem.setArrangementName(planItem.getArrangementName());
                                        audioPlayListItem.setSongName(planItem.getSongName());
                                        updateItemViewable(audioPlayListItem, plan.getServiceType(), plan.getCommaSeparatedAttachmentTypeIds());
                                        sectionAudioPlayListItems.add(audioPlayListItem);
                                    }
                                }
                            }
                        }
                    }
                }
                // A single sort over every plan item's audio means section sequences run across
                // the items by filename, not by item; for example, item 1 with "z.mp3" and item 2
                // with "a.mp3" get 1 and 0.
                sortAudioItems(sectionAudioPlayListItems);
                audioPlayListItems.addAll(sectionAudioPlayListItems);
                sectionAudioPlayListItems.clear();
            }
            // Called even when no attachment matched, so the stored playlist for the plan is
            // replaced by an empty list in that case.
            audioPlayListItemsDataHelper.replaceItems(audioPlayListItems, plan.getId(), -1, context);
        }
    }

    /**
     * Sets the item's viewable flag from the attachment's isViewableForUserTypes check; when
     * either the service type or the type id list is null, the flag is left as the item already
     * had it.
     */
    private void updateItemViewable(AudioPlayListItem audioPlayListItem, ServiceType serviceType, String commaSeparatedAttachmentTypeIds) {
        if (serviceType != null && commaSeparatedAttachmentTypeIds != null) {
            if (audioPlayListItem.getAttachment().isViewableForUserTypes(serviceType.isAttachmentTypesEnabled(), commaSeparatedAttachmentTypeIds)) {
                audioPlayListItem.setViewable(true);
            } else {
                audioPlayListItem.setViewable(false);
            }
        }
    }

    /**
     * Chooses a plan person's photo: when isUserOnlyActiveHouseholdMember is true for the intent
     * person, any photo is cleared; otherwise an existing photo is kept and a missing one is
     * looked up among the household members.
     */
    private void applyPhotoThumbnail(int intentPersonId, PlanPerson planPerson, List<HouseholdMember> householdMembers, List<Integer> linkedAccountIds) {
        if (HouseholdMember.isUserOnlyActiveHouseholdMember(intentPersonId, householdMembers)) {
            planPerson.setPersonPhotoThumbnail(null);
        } else {
            if (planPerson.getPersonPhotoThumbnail() == null) {
                // A linked account's plan person takes the intent person's household photo; anyone
                // else is looked up by their own person id.
                if (linkedAccountIds.contains(planPerson.getPersonId())) {
                    planPerson.setPersonPhotoThumbnail(HouseholdMember.findHouseholdMemberPhotoThumbnailUrl(intentPersonId, householdMembers));
                } else {
                    planPerson.setPersonPhotoThumbnail(HouseholdMember.findHouseholdMemberPhotoThumbnailUrl(planPerson.getPersonId(), householdMembers));
                }
            }
        }
    }

    /**
     * Returns a PersonSchedulePlansLoader built from the same arguments, handing it this helper
     * instead of any loaded data.
     */
    @Override
    public Loader<List<Plan>> getPlansLiveData(int personId, boolean personSort, boolean upcoming, boolean includeLinkedAccounts, Context context) {
        return new PersonSchedulePlansLoader(context, personId, personSort, upcoming, includeLinkedAccounts, this);
    }

    /**
     * Gives the i-th plan item id the i-th sequence value, matched by position; null or empty ids
     * skip the write entirely, and a sequence list shorter than the id list throws
     * IndexOutOfBoundsException while the operations are being built, before anything is applied.
     */
    @Override
    public void updatePlanItemSequences(int planId, ArrayList<Integer> planItemIds, ArrayList<Integer> sequences, Context context) {
        if (planItemIds != null && planItemIds.size() > 0) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            Iterator<Integer> iter = planItemIds.iterator();
            int i = 0;
            String selection;
            while (iter.hasNext()) {
                // Each update selects the plan item by id alone, without the plan id, so planId
                // plays no part in which rows change.
                selection = "id=?";
                String[] selectionArgs = {Integer.toString(iter.next())};
                ContentValues values = new ContentValues();
                values.put("sequence", sequences.get(i));
                addUpdateOperation(ops, PCOContentProvider.PlanItems.CONTENT_URI, selection, selectionArgs, values);
                i++;
            }
            try {
                // All sequence updates go out in one batch; a failure is only logged, so the
                // caller cannot tell whether the order was saved.
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(LOG_TAG, "Error saving plan item order", re);
            } catch (OperationApplicationException oae) {
                Log.e(LOG_TAG, "Error saving plan item order", oae);
            }
        }
    }

    /**
     * Delegates with includeHouseholdMembers and useHouseholdMemberStatusSemantics both false, so
     * when linked accounts are included the household list is the single member from
     * createCurrentUserHouseholdMember.
     */
    @Override
    public List<Plan> loadPlanSchedules(int personId, boolean personSort, boolean upcoming, boolean includeLinkedAccounts, Plan overridePlan, Context context) {
        return loadPersonSchedule(personId, personSort, upcoming, includeLinkedAccounts, false, false, overridePlan, context);
    }

    /**
     * Counts every plans row with this id, whatever its deleted_ind or service type, and returns 0
     * when the cursor has no first row.
     */
    @Override
    public int getPlanCount(int planId, Context context) {
        String selection = "id=?";
        String[] selectionArgs = {Integer.toString(planId)};
        String[] projection = {"count(*) AS count"};
        Cursor c = context.getContentResolver().query(PCOContentProvider.Plans.CONTENT_URI, projection, selection, selectionArgs, null);
        int count = 0;
        if (moveCursorToFirst(c)) {
            count = c.getInt(0);
        }
        closeCursor(c);
        return count;
    }

    /**
     * Replaces the stored plan list of one service type: all of its live plans are marked 'Y',
     * each listed plan is written again with deleted_ind 'N' and its list position, and any series
     * found on the plans is saved in the same batch. Plans that are not in the list stay marked
     * 'Y', and no delete is queued here.
     */
    @Override
    public void savePlans(List<Plan> plans, int serviceTypeId, Context context) {
        Map<Object, Series> series = new HashMap<Object, Series>();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (plans != null) {
            String selection = "service_type_id=? AND deleted_ind='N'";
            String[] selectionArgs = {Integer.toString(serviceTypeId)};
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            // This update must come before the per-plan writes; the batch runs in order, so the
            // later writes restore the listed plans to 'N'.
            addUpdateOperation(ops, PCOContentProvider.Plans.CONTENT_URI, selection, selectionArgs, values);
            int i = 0;
            for (Plan plan : plans) {
                values = buildPlanOrderValues(plan, true, i);
                // The plans.insert_if_needed_key flag travels with the values to the provider
                // alongside the update.
                values.put("plans.insert_if_needed_key", Boolean.TRUE);
                selection = "service_type_id=? AND id=?";
                String[] selArgs = {Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())};
                addUpdateOperation(ops, PCOContentProvider.Plans.CONTENT_URI, selection, selArgs, values);
                i++;
                // The map keeps the first Series object seen for each series id, so three plans in
                // one series add that series' operations only once.
                if (plan.getSeries() != null) {
                    if (series.get(plan.getSeries().getId()) == null) {
                        series.put(plan.getSeries().getId(), plan.getSeries());
                    }
                }
            }
        }
        try {
            // Series operations are appended after every plan operation, so they run last in the
            // same batch.
            for (Series seriesItem : series.values()) {
                seriesDataHelper.addSeriesOperations(seriesItem, ops, context);
            }
            // With a null list, ops is still empty here and an empty batch is submitted.
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException re) {
            Log.e(LOG_TAG, "Error saving plans", re);
        } catch (OperationApplicationException oae) {
            Log.e(LOG_TAG, "Error saving plans", oae);
        }
    }

    /**
     * Returns a PlanLiveTodayLoader that gets the plan times helper.
     */
    @Override
    public Loader<Boolean> isPlanLiveToday(int planId, Context context) {
        return new PlanLiveTodayLoader(context, planId, planTimesDataHelper);
    }

    /**
     * Returns a PreparedNotificationsTeamsDataLoader built with the plan people helper.
     */
    @Override
    public Loader<String> getPlanTitleLiveData(int planId, Context context) {
        return new PreparedNotificationsTeamsDataLoader(context, planId, planPeopleDataHelper);
    }

    /**
     * Reads the full projection of the first row with this id, or returns null; deleted_ind is not
     * filtered, so a plan marked 'Y' is still returned.
     */
    @Override
    public Plan getPlan(int planId, Context context) {
        String selection = "id=?";
        String[] selectionArgs = {Integer.toString(planId)};
        Cursor c = context.getContentResolver().query(PCOContentProvider.Plans.CONTENT_URI, PCOContentProvider.Plans.FULL_PROJECTION, selection, selectionArgs, null);
        Plan plan = null;
        if (moveCursorToFirst(c)) {
            plan = cursorToPlan(c);
        }
        closeCursor(c);
        return plan;
    }

    /**
     * Writes a plan and everything attached to it in one batch: the service type link, the service
     * type's attachments, a plan row, the plan's attachments and its plan items. After the batch,
     * the audio playlist is rebuilt with both the service type and the plan sections. A failed
     * batch skips the playlist, because both calls share the same try block.
     */
    @Override
    public void updatePlanInSeries(Plan plan, int organizationId, Context context) {
        if (plan != null) {
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // The service type operations come first in the batch, ahead of the attachment and
                // plan rows that are written for it.
                serviceTypesDataHelper.appendServiceTypeIdOperations(plan.getServiceTypeId(), organizationId, ops, context);
                // Deleting the stored service type attachments before saving the current ones
                // makes the saved set replace the old one instead of adding to it.
                attachmentsDataHelper.deleteAttachments(plan.getServiceTypeId(), "ServiceType", ops, context);
                if (plan.getServiceType() != null) {
                    attachmentsDataHelper.saveAttachments(plan.getServiceType().getAttachments(), ops, context);
                }
                // Passing the shared ops list means addPlanOperations only queues the plan row and
                // does not apply it.
                addPlanOperations(plan.getId(), plan.getServiceTypeId(), ops, context);
                // The plan's own attachments are cleared and saved again in the same
                // delete-then-save order.
                attachmentsDataHelper.deleteAttachments(plan.getId(), "Plan", ops, context);
                if (plan.getAttachments() != null && plan.getAttachments().size() > 0) {
                    for (Attachment attachment : plan.getAttachments()) {
                        // An attachment without an id takes its URL as its id, and one without a
                        // linked object type is tied to this plan, so every saved plan attachment
                        // has both.
                        if (attachment.getId() == null) {
                            attachment.setId(attachment.getUrl());
                        }
                        if (attachment.getLinkedObjectType() == null) {
                            attachment.setLinkedObjectType("Plan");
                            attachment.setLinkedObjectId(plan.getId());
                        }
                    }
                }
                attachmentsDataHelper.saveAttachments(plan.getAttachments(), ops, context);
                // This call receives no ops list, only the plan items, ids, the service type
                // helper and this helper; the next call queues the item operations into the shared
                // batch.
                planItemsDataHelper.savePlanItemsForPlan(plan.getPlanItems(), plan.getId(), plan.getServiceTypeId(), organizationId, null, serviceTypesDataHelper, this, true, false, context);
                planItemsDataHelper.savePlanItemsBatch(plan.getPlanItems(), organizationId, ops, context);
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
                // Runs only after applyBatch has returned without an exception.
                savePlanPlaylist(plan, true, true, context);
            } catch (RemoteException re) {
                Log.e(LOG_TAG, "Error saving plan", re);
            } catch (OperationApplicationException oae) {
                Log.e(LOG_TAG, "Error saving plan", oae);
            }
        }
    }

    /**
     * Returns a PersonScheduleForPlanLoader for the person and plan, handing it this helper.
     */
    @Override
    public Loader<List<Plan>> getPersonScheduleForPlanLiveData(int personId, int planId, Context context) {
        return new PersonScheduleForPlanLoader(context, personId, planId, this);
    }

    /**
     * Builds a person's schedule in four steps: choose the people whose plans count, load and
     * merge their plans (or take overridePlan), attach the matching plan people, then shape the
     * list. When personSort is false there is one entry per plan, sorted by sort date; when it is
     * true there is one entry per plan person, grouped by plan. The result drops plans with no
     * plan people and is null when no plan was loaded at all.
     */
    @Override
    public List<Plan> loadPersonSchedule(int intentPersonId, boolean personSort, boolean upcoming, boolean includeLinkedAccounts, boolean includeHouseholdMembers, boolean useHouseholdMemberStatusSemantics, Plan overridePlan, Context context) {
        List<Integer> allowedPeopleIds = new ArrayList<Integer>();
        List<Plan> plans = null;
        List<Integer> linkedAccountIds = null;
        List<HouseholdMember> householdMembers = null;
        // Only with linked accounts do household members and linked account ids take part;
        // otherwise the schedule covers intentPersonId alone.
        if (includeLinkedAccounts) {
            linkedAccountIds = linkedAccountsDataHelper.getLinkedAccountIds(context);
            // A null result becomes an empty list, so the contains and size calls later in this
            // method always have a list to work on.
            if (linkedAccountIds == null) {
                linkedAccountIds = new ArrayList<Integer>();
            }

            if (includeHouseholdMembers) {
                householdMembers = householdMembersDataHelper.getHouseholdMembers(intentPersonId, context);
            }
            // Without stored household members, a single member for the intent person is created,
            // so allowedPeopleIds still depends on that member's filter and permission flags.
            if (householdMembers == null) {
                householdMembers = new ArrayList<HouseholdMember>();
                HouseholdMember currentUserHouseholdMember = HouseholdMember.createCurrentUserHouseholdMember(intentPersonId);
                householdMembers.add(currentUserHouseholdMember);
            }
            // A member counts only when it is both included in the filter and allows schedule
            // management; a member that fails either check loses its plans from the schedule.
            for (HouseholdMember householdMember : householdMembers) {
                if (householdMember.isIncludedInFilter() && householdMember.isScheduleManageePermissionAllowed()) {
                    allowedPeopleIds.add(householdMember.getPersonId());
                }
            }
        }
        // Plans are loaded for the allowed people only; linked account ids are not used to load
        // plans here, only to match plan people below.
        if (overridePlan == null) {
            List<Integer> personIds = new ArrayList<Integer>();
            if (includeLinkedAccounts) {
                for (Integer personId : allowedPeopleIds) {
                    if (!personIds.contains(personId)) {
                        personIds.add(personId);
                    }
                }
            } else {
                personIds.add(intentPersonId);
            }

            // Plans are merged by id in person order, and the first copy of a plan wins; for
            // example, person 5 with plans [10, 11] and person 9 with [11, 12] give [10, 11, 12],
            // with 11 taken from person 5.
            for (Integer personId : personIds) {
                // accumulate plans
                List<Plan> personPlans = loadPersonPlans(personId, context);
                if (personPlans != null && personPlans.size() > 0) {
                    if (plans == null) {
                        plans = new ArrayList<Plan>();
                    }
                    // add if there is no plan with same id
                    for (Plan personPlan : personPlans) {
                        boolean found = false;
                        for (Plan plan : plans) {
                            if (personPlan.getId() == plan.getId()) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            plans.add(personPlan);
                        }
                    }
                }
            }
        } else {
            // override plan specified
            plans = new ArrayList<Plan>();
            plans.add(overridePlan);
        }
        // Builds the people whose plan people are attached; with linked accounts it is the allowed
        // ids without duplicates, and the linked account ids are inserted right after the intent
        // person. For example, allowed [9, 5], intent 5 and linked [12, 13] give [9, 5, 12, 13];
        // if the intent person is not allowed, the linked ids are never added.
        List<Integer> personIds = new ArrayList<Integer>();
        if (!includeLinkedAccounts) {
            personIds.add(intentPersonId);
        } else {
            for (Integer personId : allowedPeopleIds) {
                if (!personIds.contains(personId)) {
                    personIds.add(personId);
                    if (personId == intentPersonId) {
                        if (linkedAccountIds.size() > 0) {
                            personIds.addAll(linkedAccountIds);
                        }
                    }
                }
            }
        }
        // A null plan list skips the whole step, and removePlansWithoutPeople returns it
        // unchanged, so the caller gets null.
        if (plans != null) {
            // Grouped mode: every matching plan person is added to the one plan entry.
            if (!personSort) {
                // one entry per plan holding all matching plan people
                for (Plan plan : plans) {
                    List<PlanPerson> planPeople = planPeopleDataHelper.getPlanPeopleByIds(plan.getId(), personIds, useHouseholdMemberStatusSemantics, context);
                    // The combined status starts as "C" and becomes "U" as soon as any plan person
                    // has status "U"; for example, statuses C, U, C give "U".
                    String combinedStatus = "C";
                    if (planPeople != null) {
                        for (PlanPerson planPerson : planPeople) {
                            if (includeLinkedAccounts) {
                                applyPhotoThumbnail(intentPersonId, planPerson, householdMembers, linkedAccountIds);
                                // The flag is set when the intent person or any linked account
                                // appears among the plan's people.
                                if (planPerson.getPersonId() == intentPersonId || linkedAccountIds.contains(planPerson.getPersonId())) {
                                    plan.setPlanPeopleIncludeCurrentPerson(true);
                                }
                            }
                            plan.addPlanPerson(planPerson);
                            // getStatus is compared with equals on the status itself, so every
                            // returned plan person must have a non-null status.
                            if (planPerson.getStatus().equals("U")) {
                                combinedStatus = "U";
                            }
                        }
                    }
                    plan.setCombinedStatus(combinedStatus);
                }
                // Grouped entries are ordered by sort date, ascending, whatever order they were
                // loaded in.
                Plan.sortBySortDateAscending(plans);
            } else {
                // Expanded mode: a plan with several matching people becomes one entry per person.
                List<Plan> expandedPlans = new ArrayList<Plan>();
                // pull out and add plan people per user
                for (Plan plan : plans) {
                    List<PlanPerson> planPeople = planPeopleDataHelper.getPlanPeopleByIds(plan.getId(), personIds, useHouseholdMemberStatusSemantics, context);
                    if (planPeople != null) {
                        List<Plan> personPlans = new ArrayList<Plan>();
                        // With two or more people, each gets a copy from cloneExcludePlanPeople
                        // holding only that person, and the copy's combined status is that
                        // person's own status.
                        if (planPeople.size() > 1) {
                            for (PlanPerson planPerson : planPeople) {
                                if (includeLinkedAccounts) {
                                    applyPhotoThumbnail(intentPersonId, planPerson, householdMembers, linkedAccountIds);
                                    if (planPerson.getPersonId() == intentPersonId || linkedAccountIds.contains(planPerson.getPersonId())) {
                                        plan.setPlanPeopleIncludeCurrentPerson(true);
                                    }
                                }
                                Plan expandedPlan = plan.cloneExcludePlanPeople();
                                expandedPlan.addPlanPerson(planPerson);
                                expandedPlan.setCombinedStatus(planPerson.getStatus());
                                personPlans.add(expandedPlan);
                            }
                        } else if (planPeople.size() == 1) {
                            if (includeLinkedAccounts) {
                                applyPhotoThumbnail(intentPersonId, planPeople.get(0), householdMembers, linkedAccountIds);
                                if (planPeople.get(0).getPersonId() == intentPersonId || linkedAccountIds.contains(planPeople.get(0).getPersonId())) {
                                    plan.setPlanPeopleIncludeCurrentPerson(true);
                                }
                            }
                            plan.addPlanPerson(planPeople.get(0));
                            plan.setCombinedStatus(planPeople.get(0).getStatus());
                            personPlans.add(plan);
                        }
                        // Entries of one plan are ordered by their single person's position, using
                        // case-sensitive compareTo; for example, "Bass" sorts before "Vocals" and
                        // "Vocals" before "bass". Every position must be non-null for this
                        // comparison.
                        Collections.sort(personPlans, new Comparator<Plan>() {
                            @Override
                            public int compare(Plan plan1, Plan plan2) {
                                String position1 = plan1.getPlanPeople().get(0).getPosition();
                                String position2 = plan2.getPlanPeople().get(0).getPosition();
                                return position1.compareTo(position2);
                            }
                        });
                        // Groups are appended in the order the plans were loaded, so without
                        // sorting by status the list follows the merged plan order.
                        expandedPlans.addAll(personPlans);
                    }
                }
                // Only for upcoming schedules is the whole expanded list reordered by combined
                // status.
                if (upcoming) {
                    Plan.sortByCombinedStatus(expandedPlans);
                }
                plans = expandedPlans;
            }
        }
        // Drops plans left with no plan people, such as loaded plans where none of the chosen
        // people is scheduled.
        removePlansWithoutPeople(plans);
        return plans;
    }

    /**
     * Maps one row of the full projection to a Plan; series, updater, creator and organization
     * objects are only created when their id column is not null, so callers must handle null for
     * each of them.
     */
    @Override
    public Plan cursorToPlan(Cursor c) {
        Plan plan = new Plan();
        plan.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        plan.setPlanTitle(c.getString(c.getColumnIndexOrThrow("plan_title")));
        plan.setSeriesTitle(c.getString(c.getColumnIndexOrThrow("series_title")));
        plan.setServiceTypeId(c.getInt(c.getColumnIndexOrThrow("service_type_id")));
        plan.setServiceTypeName(c.getString(c.getColumnIndexOrThrow("service_type_name")));
        plan.setDates(c.getString(c.getColumnIndexOrThrow("dates")));
        if (!c.isNull(c.getColumnIndexOrThrow("series_id"))) {
            Series series = new Series();
            series.setId(c.getInt(c.getColumnIndexOrThrow("series_id")));
            plan.setSeries(series);
        }
        // Most flags are true for any non-zero value.
        plan.setPublicFlag(c.getInt(c.getColumnIndexOrThrow("public")) != 0);
        plan.setUpdatedAt(c.getString(c.getColumnIndexOrThrow("updated_at")));
        if (!c.isNull(c.getColumnIndexOrThrow("updated_by_id"))) {
            Person person = new Person();
            person.setId(c.getInt(c.getColumnIndexOrThrow("updated_by_id")));
            person.setName(c.getString(c.getColumnIndexOrThrow("updated_by_name")));
            plan.setUpdatedBy(person);
        }
        plan.setCreatedAt(c.getString(c.getColumnIndexOrThrow("created_at")));
        if (!c.isNull(c.getColumnIndexOrThrow("created_by_id"))) {
            Person person = new Person();
            person.setId(c.getInt(c.getColumnIndexOrThrow("created_by_id")));
            person.setName(c.getString(c.getColumnIndexOrThrow("created_by_name")));
            plan.setCreatedBy(person);
        }
        plan.setType(c.getString(c.getColumnIndexOrThrow("type")));
        plan.setPermissions(c.getString(c.getColumnIndexOrThrow("permissions")));
        plan.setScheduled(c.getInt(c.getColumnIndexOrThrow("scheduled")) != 0);
        plan.setTotalLength(c.getInt(c.getColumnIndexOrThrow("total_length")));
        plan.setNextPlanId(c.getInt(c.getColumnIndexOrThrow("next_plan_id")));
        plan.setPrevPlanId(c.getInt(c.getColumnIndexOrThrow("prev_plan_id")));
        plan.setTotalLengthFormatted(c.getString(c.getColumnIndexOrThrow("total_length_formatted")));
        plan.setSortBy(c.getString(c.getColumnIndexOrThrow("sort_by")));
        plan.setCommaSeparatedAttachmentTypeIds(c.getString(c.getColumnIndexOrThrow("comma_separated_attachment_type_ids")));
        plan.setNotViewable(c.getInt(c.getColumnIndexOrThrow("not_viewable")) != 0);
        if (!c.isNull(c.getColumnIndexOrThrow("organization_id"))) {
            Organization organization = new Organization();
            organization.setId(c.getInt(c.getColumnIndexOrThrow("organization_id")));
            plan.setOrganization(organization);
        }
        plan.setMultiDay(c.getInt(c.getColumnIndexOrThrow("multi_day")) != 0);
        plan.setFilesExpireAt(c.getString(c.getColumnIndexOrThrow("files_expire_at")));
        plan.setItemsCount(c.getInt(c.getColumnIndexOrThrow("items_count")));
        plan.setOtherTimeCount(c.getInt(c.getColumnIndexOrThrow("other_time_count")));
        plan.setPlanNotesCount(c.getInt(c.getColumnIndexOrThrow("plan_notes_count")));
        plan.setRehearsalTimeCount(c.getInt(c.getColumnIndexOrThrow("rehearsal_time_count")));
        plan.setServiceTimeCount(c.getInt(c.getColumnIndexOrThrow("service_time_count")));
        plan.setPlanPeopleCount(c.getInt(c.getColumnIndexOrThrow("plan_people_count")));
        plan.setShortDates(c.getString(c.getColumnIndexOrThrow("short_dates")));
        plan.setSortDate(c.getString(c.getColumnIndexOrThrow("sort_date")));
        plan.setLastTimeAt(c.getString(c.getColumnIndexOrThrow("last_time_at")));
        plan.setNeededPositionsCount(c.getInt(c.getColumnIndexOrThrow("needed_positions_count")));
        plan.setAttachmentsCount(c.getInt(c.getColumnIndexOrThrow("attachments_count")));
        // These two flags are true only when the column is exactly 1, so a stored 2 reads as true
        // for public but as false here.
        plan.setCanViewOrder(c.getInt(c.getColumnIndexOrThrow("can_view_order")) == 1);
        plan.setRehearsable(c.getInt(c.getColumnIndexOrThrow("rehearsable")) == 1);
        return plan;
    }

    /**
     * Replaces the intent person's plan links: existing links are marked 'Y', and for each plan
     * its organization, service type, a basic person record, the plan summary, the link with its
     * position and the plan people are queued. Everything goes out in one batch.
     */
    @Override
    public void insertPlans(List<Plan> plans, int intentPersonId, Context context) {
        if (plans != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            String selection = "person_id=? AND deleted_ind='N'";
            String[] selectionArgs = {Integer.toString(intentPersonId)};
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            // This must be the first operation, so the link writes queued later in the same batch
            // set the listed links back to 'N'.
            addUpdateOperation(ops, PCOContentProvider.PeoplePlans.CONTENT_URI, selection, selectionArgs, values);
            int i = 0;
            for (Plan plan : plans) {
                // The organization, service type and person operations are only queued for plans
                // that carry an organization; the service type also needs that organization's id.
                if (plan.getOrganization() != null) {
                    organizationDataHelper.appendOrganizationOperations(plan.getOrganization(), ops, context);
                    if (plan.getServiceType() != null) {
                        serviceTypesDataHelper.buildServiceTypeUpdateOps(plan.getServiceType(), plan.getOrganization().getId(), ops, context);
                    }
                    Person person = new Person();
                    // The basic person record uses the first plan person's id when there is one,
                    // else the intent person; plan.getPlanPeople() must therefore be non-null
                    // here.
                    if (plan.getPlanPeople().size() > 0) {
                        person.setId(plan.getPlanPeople().get(0).getPersonId());
                    } else {
                        person.setId(intentPersonId);
                    }
                    peopleDataHelper.addBasicPersonOperation(plan.getOrganization().getId(), person, ops, context);
                }
                // The plan row gets summary columns only, so fields such as counts or titles from
                // other saves keep their stored values.
                values = buildPlanSummaryValues(plan, true);
                values.put("plans.insert_if_needed_key", Boolean.TRUE);
                selection = "service_type_id=? AND id=?";
                String[] selArgs = {Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())};
                addUpdateOperation(ops, PCOContentProvider.Plans.CONTENT_URI, selection, selArgs, values);
                values = new ContentValues();
                values.put("person_id", intentPersonId);
                values.put("plan_id", plan.getId());
                // order_index is the plan's position in the list, which PERSON_PLANS_ORDER sorts
                // on when the schedule is read back.
                values.put("order_index", i);
                values.put("deleted_ind", "N");
                values.put("people_plans.insert_if_needed_key", Boolean.TRUE);
                selection = "person_id=? AND plan_id=?";
                String[] secondSelectionArgs = {Integer.toString(intentPersonId), Integer.toString(plan.getId())};
                addUpdateOperation(ops, PCOContentProvider.PeoplePlans.CONTENT_URI, selection, secondSelectionArgs, values);
                // This delete is queued once per plan, right after that plan's link, and each time
                // it removes every link of this person still marked 'Y' at that point in the
                // batch.
                selection = "person_id=? AND deleted_ind='Y'";
                String[] thirdSelectionArgs = {Integer.toString(intentPersonId)};
                addDeleteOperation(ops, PCOContentProvider.PeoplePlans.CONTENT_URI, selection, thirdSelectionArgs);
                // Plan people join the same batch, so they are applied together with the plan and
                // link rows.
                planPeopleDataHelper.savePlanPeopleBatch(plan.getPlanPeople(), plan.getId(), ops, context);
                i++;
            }
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(LOG_TAG, "Error saving person schedule plans", re);
            } catch (OperationApplicationException oae) {
                Log.e(LOG_TAG, "Error saving person schedule plans", oae);
            }
        }
    }

    /**
     * Replaces the plans linked to one media item: links are marked 'Y', each plan's date columns
     * and its link with list position are written, and links still marked 'Y' are then deleted. A
     * null list still submits an empty batch.
     */
    @Override
    public void saveMediaPlans(List<Plan> plans, int mediaId, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (plans != null) {
            String selection = "media_id=? AND deleted_ind='N'";
            String[] selectionArgs = {Integer.toString(mediaId)};
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            addUpdateOperation(ops, PCOContentProvider.MediaPlans.CONTENT_URI, selection, selectionArgs, values);
            int i = 0;
            for (Plan plan : plans) {
                // Only the date-related columns are written to the plan row.
                values = buildPlanDatesValues(plan, true);
                values.put("plans.insert_if_needed_key", Boolean.TRUE);
                selection = "service_type_id=? AND id=?";
                String[] selArgs = {Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())};
                addUpdateOperation(ops, PCOContentProvider.Plans.CONTENT_URI, selection, selArgs, values);
                values = new ContentValues();
                values.put("media_id", mediaId);
                values.put("plan_id", plan.getId());
                values.put("order_index", i);
                values.put("deleted_ind", "N");
                values.put("medias_plans.insert_if_needed_key", Boolean.TRUE);
                selection = "media_id=? AND plan_id=?";
                String[] secondSelectionArgs = {Integer.toString(mediaId), Integer.toString(plan.getId())};
                addUpdateOperation(ops, PCOContentProvider.MediaPlans.CONTENT_URI, selection, secondSelectionArgs, values);
                i++;
            }
            // The delete is queued once, after every listed link has been set back to 'N', so it
            // removes only the links that are no longer listed.
            String[] selArgs = {Integer.toString(mediaId)};
            selection = "media_id=? AND deleted_ind='Y'";
            addDeleteOperation(ops, PCOContentProvider.MediaPlans.CONTENT_URI, selection, selArgs);
        }
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException re) {
            Log.e(LOG_TAG, "Error saving media plans", re);
        } catch (OperationApplicationException oae) {
            Log.e(LOG_TAG, "Error saving media plans", oae);
        }
    }

    /**
     * Maps a row from the person plans query; unlike cursorToPlan, it always creates an
     * Organization and needs the "name" column added by PERSON_PLANS_PROJECTION, which
     * getColumnIndexOrThrow enforces.
     */
    public Plan cursorToPlanSummary(Cursor c) {
        Plan plan = new Plan();
        plan.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        plan.setServiceTypeId(c.getInt(c.getColumnIndexOrThrow("service_type_id")));
        plan.setPlanTitle(c.getString(c.getColumnIndexOrThrow("plan_title")));
        plan.setSeriesTitle(c.getString(c.getColumnIndexOrThrow("series_title")));
        plan.setServiceTypeName(c.getString(c.getColumnIndexOrThrow("service_type_name")));
        plan.setDates(c.getString(c.getColumnIndexOrThrow("dates")));
        plan.setShortDates(c.getString(c.getColumnIndexOrThrow("short_dates")));
        plan.setSortDate(c.getString(c.getColumnIndexOrThrow("sort_date")));
        plan.setPublicFlag(c.getInt(c.getColumnIndexOrThrow("public")) != 0);
        plan.setUpdatedAt(c.getString(c.getColumnIndexOrThrow("updated_at")));
        if (!c.isNull(c.getColumnIndexOrThrow("updated_by_id"))) {
            Person person = new Person();
            person.setId(c.getInt(c.getColumnIndexOrThrow("updated_by_id")));
            person.setName(c.getString(c.getColumnIndexOrThrow("updated_by_name")));
            plan.setUpdatedBy(person);
        }
        plan.setCreatedAt(c.getString(c.getColumnIndexOrThrow("created_at")));
        if (!c.isNull(c.getColumnIndexOrThrow("created_by_id"))) {
            Person person = new Person();
            person.setId(c.getInt(c.getColumnIndexOrThrow("created_by_id")));
            person.setName(c.getString(c.getColumnIndexOrThrow("created_by_name")));
            plan.setCreatedBy(person);
        }
        plan.setType(c.getString(c.getColumnIndexOrThrow("type")));
        plan.setPermissions(c.getString(c.getColumnIndexOrThrow("permissions")));
        plan.setScheduled(c.getInt(c.getColumnIndexOrThrow("scheduled")) != 0);
        plan.setNotViewable(c.getInt(c.getColumnIndexOrThrow("not_viewable")) != 0);
        // The organization is built even when organization_id is null in the row.
        Organization organization = new Organization();
        organization.setId(c.getInt(c.getColumnIndexOrThrow("organization_id")));
        organization.setName(c.getString(c.getColumnIndexOrThrow("name")));
        plan.setOrganization(organization);
        return plan;
    }

    /**
     * Maps a row read by loadPlans with SERVICE_TYPE_PLANS_PROJECTION; counts other than
     * service_time_count, and the organization, are not read.
     */
    public Plan cursorToServiceTypePlan(Cursor c) {
        Plan plan = new Plan();
        plan.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        plan.setServiceTypeId(c.getInt(c.getColumnIndexOrThrow("service_type_id")));
        plan.setPlanTitle(c.getString(c.getColumnIndexOrThrow("plan_title")));
        plan.setSeriesTitle(c.getString(c.getColumnIndexOrThrow("series_title")));
        plan.setServiceTypeName(c.getString(c.getColumnIndexOrThrow("service_type_name")));
        plan.setDates(c.getString(c.getColumnIndexOrThrow("dates")));
        if (!c.isNull(c.getColumnIndexOrThrow("series_id"))) {
            Series series = new Series();
            series.setId(c.getInt(c.getColumnIndexOrThrow("series_id")));
            plan.setSeries(series);
        }
        plan.setPublicFlag(c.getInt(c.getColumnIndexOrThrow("public")) != 0);
        plan.setUpdatedAt(c.getString(c.getColumnIndexOrThrow("updated_at")));
        if (!c.isNull(c.getColumnIndexOrThrow("updated_by_id"))) {
            Person person = new Person();
            person.setId(c.getInt(c.getColumnIndexOrThrow("updated_by_id")));
            person.setName(c.getString(c.getColumnIndexOrThrow("updated_by_name")));
            plan.setUpdatedBy(person);
        }
        plan.setCreatedAt(c.getString(c.getColumnIndexOrThrow("created_at")));
        if (!c.isNull(c.getColumnIndexOrThrow("created_by_id"))) {
            Person person = new Person();
            person.setId(c.getInt(c.getColumnIndexOrThrow("created_by_id")));
            person.setName(c.getString(c.getColumnIndexOrThrow("created_by_name")));
            plan.setCreatedBy(person);
        }
        plan.setType(c.getString(c.getColumnIndexOrThrow("type")));
        plan.setPermissions(c.getString(c.getColumnIndexOrThrow("permissions")));
        plan.setScheduled(c.getInt(c.getColumnIndexOrThrow("scheduled")) != 0);
        plan.setServiceTimeCount(c.getInt(c.getColumnIndexOrThrow("service_time_count")));
        return plan;
    }

    /**
     * Writes the plan's counts only when they differ from the stored row, or when no row with this
     * id exists, which avoids a provider write when nothing changed. For example, a stored
     * items_count of 4 against a new 5 triggers a write; if all ten compared values match, nothing
     * is written.
     */
    @Override
    public void savePlan(Plan plan, Context context) {
        if (plan != null) {
            // only write when the stored counts differ
            Plan existingPlan = getPlan(plan.getId(), context);
            boolean save = true;
            if (existingPlan != null) {
                // TextUtils.equals treats two nulls as equal, so a formatted length that is null
                // on both sides does not count as a change.
                save = existingPlan.getTotalLength() != plan.getTotalLength() ||
                        !TextUtils.equals(existingPlan.getTotalLengthFormatted(), plan.getTotalLengthFormatted()) ||
                        existingPlan.getItemsCount() != plan.getItemsCount() ||
                        existingPlan.getOtherTimeCount() != plan.getOtherTimeCount() ||
                        existingPlan.getPlanNotesCount() != plan.getPlanNotesCount() ||
                        existingPlan.getRehearsalTimeCount() != plan.getRehearsalTimeCount() ||
                        existingPlan.getServiceTimeCount() != plan.getServiceTimeCount() ||
                        existingPlan.getPlanPeopleCount() != plan.getPlanPeopleCount() ||
                        existingPlan.getNeededPositionsCount() != plan.getNeededPositionsCount() ||
                        existingPlan.getAttachmentsCount() != plan.getAttachmentsCount();
            }
            if (save) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // Only the counts and deleted_ind 'N' are written, so titles and dates of an
                // existing row stay unchanged.
                ContentValues values = buildPlanCountsValues(plan);
                values.put("plans.insert_if_needed_key", Boolean.TRUE);
                String selection = "service_type_id=? AND id=?";
                String[] selectionArgs = {Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())};
                addUpdateOperation(ops, PCOContentProvider.Plans.CONTENT_URI, selection, selectionArgs, values);
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
                } catch (RemoteException re) {
                    Log.e(LOG_TAG, "Error saving plan header", re);
                } catch (OperationApplicationException oae) {
                    Log.e(LOG_TAG, "Error saving plan header", oae);
                }
            }
        }
    }

    /**
     * Queues a row that holds only the plan's keys; with a caller's ops list it only appends to
     * that list, and with null it builds and applies its own one-operation batch.
     */
    @Override
    public void addPlanOperations(int planId, int serviceTypeId, ArrayList<ContentProviderOperation> ops, Context context) {
        boolean applyBatch = false;
        // A null list is the only case in which this method applies anything itself.
        if (ops == null) {
            ops = new ArrayList<ContentProviderOperation>();
            applyBatch = true;
        }
        ContentValues values = buildPlanSkeletonValues(planId, serviceTypeId);
        values.put("plans.insert_if_needed_key", Boolean.TRUE);
        String selection = "service_type_id=? AND id=?";
        String[] selectionArgs = {Integer.toString(serviceTypeId), Integer.toString(planId)};
        addUpdateOperation(ops, PCOContentProvider.Plans.CONTENT_URI, selection, selectionArgs, values);
        if (applyBatch) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(LOG_TAG, "Error saving plan skeleton", re);
            } catch (OperationApplicationException oae) {
                Log.e(LOG_TAG, "Error saving plan skeleton", oae);
            }
        }
    }

    /**
     * Returns a NeededSignupsTeamsDataLoader built with the plan positions and signup sheet
     * categories helpers.
     */
    @Override
    public Loader<String> getPlanDateLiveData(int planId, Context context) {
        return new NeededSignupsTeamsDataLoader(context, planId, planPositionsDataHelper, planSignupSheetCategoriesDataHelper);
    }

    /**
     * The CursorLoader runs the same id query and full projection as getPlan, so its rows can be
     * mapped with cursorToPlan.
     */
    @Override
    public Loader<Cursor> getPlanCursorLiveData(int planId, Context context) {
        String selection = "id=?";
        String[] selectionArgs = {Integer.toString(planId)};
        return new CursorLoader(context, PCOContentProvider.Plans.CONTENT_URI, PCOContentProvider.Plans.FULL_PROJECTION, selection, selectionArgs, null);
    }

    /**
     * Returns a ServiceTypePlansLoader with the service type id and includePeople, handing it this
     * helper together with the people and plan people helpers.
     */
    @Override
    public Loader<List<Plan>> getPersonPlansLiveData(int serviceTypeId, boolean includePeople, Context context) {
        return new ServiceTypePlansLoader(context, serviceTypeId, includePeople, this, peopleDataHelper, planPeopleDataHelper);
    }

    /**
     * Returns a PreparedNotificationPeopleDataLoader built with the plan people helper.
     */
    @Override
    public Loader<Map<Integer, Person>> getPlanPeopleLiveData(int planId, Context context) {
        return new PreparedNotificationPeopleDataLoader(context, planId, planPeopleDataHelper);
    }

    /**
     * Writes the plan's header columns, keyed by service type id and id, with deleted_ind set to
     * 'N', in a batch of its own.
     */
    @Override
    public void removePlan(Plan plan, Context context) {
        if (plan != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ContentValues values = buildPlanHeaderValues(plan);
            values.put("plans.insert_if_needed_key", Boolean.TRUE);
            String selection = "service_type_id=? AND id=?";
            String[] selectionArgs = {Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())};
            addUpdateOperation(ops, PCOContentProvider.Plans.CONTENT_URI, selection, selectionArgs, values);
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(LOG_TAG, "Error saving plan header", re);
            } catch (OperationApplicationException oae) {
                Log.e(LOG_TAG, "Error saving plan header", oae);
            }
        }
    }

    /**
     * Stores one plan as seen on a person's schedule: its organization and service type when an
     * organization is present, the plan summary and its plan people, all in one batch; personId is
     * not used by this method.
     */
    @Override
    public void setPlanStatus(Plan plan, int personId, Context context) {
        if (plan != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            if (plan.getOrganization() != null) {
                organizationDataHelper.appendOrganizationOperations(plan.getOrganization(), ops, context);
                if (plan.getServiceType() != null) {
                    serviceTypesDataHelper.buildServiceTypeUpdateOps(plan.getServiceType(), plan.getOrganization().getId(), ops, context);
                }
            }
            ContentValues values = buildPlanSummaryValues(plan, true);
            values.put("plans.insert_if_needed_key", Boolean.TRUE);
            String selection = "service_type_id=? AND id=?";
            String[] selectionArgs = {Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())};
            addUpdateOperation(ops, PCOContentProvider.Plans.CONTENT_URI, selection, selectionArgs, values);
            planPeopleDataHelper.savePlanPeopleBatch(plan.getPlanPeople(), plan.getId(), ops, context);
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(LOG_TAG, "Error saving person schedule for plan", re);
            } catch (OperationApplicationException oae) {
                Log.e(LOG_TAG, "Error saving person schedule for plan", oae);
            }
        }
    }

    /**
     * Runs the same person plans query as loadPersonPlans and counts the rows whose id equals
     * planId; rows of other service types that share the id each count too, so the result can
     * exceed 1.
     */
    @Override
    public int countPlans(int intentPersonId, int planId, Context context) {
        String[] selectionArgs = {Integer.toString(intentPersonId), Integer.toString(intentPersonId)};
        Cursor c = context.getContentResolver().query(PCOContentProvider.Plans.CONTENT_URI, PERSON_PLANS_PROJECTION, PERSON_PLANS_SELECTION, selectionArgs, PERSON_PLANS_ORDER);
        int count = 0;
        if (moveCursorToFirst(c)) {
            while (!c.isAfterLast()) {
                Plan plan = cursorToPlanSummary(c);
                if (plan.getId() == planId) {
                    count += 1;
                }
                c.moveToNext();
            }
        }
        closeCursor(c);
        return count;
    }

    /**
     * Writes only the plan title, keyed by service type id and id, in a batch of its own.
     */
    @Override
    public void updatePlan(Plan plan, Context context) {
        if (plan != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ContentValues values = buildPlanTitleValues(plan, true);
            values.put("plans.insert_if_needed_key", Boolean.TRUE);
            String selection = "service_type_id=? AND id=?";
            String[] selectionArgs = {Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())};
            addUpdateOperation(ops, PCOContentProvider.Plans.CONTENT_URI, selection, selectionArgs, values);
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(LOG_TAG, "Error saving plan title", re);
            } catch (OperationApplicationException oae) {
                Log.e(LOG_TAG, "Error saving plan title", oae);
            }
        }
    }

    /**
     * Returns a ScheduledPeopleTeamsDataLoader built with the plan people helper.
     */
    @Override
    public Loader<String> getPlanNoteLiveData(int planId, Context context) {
        return new ScheduledPeopleTeamsDataLoader(context, planId, planPeopleDataHelper);
    }

    /**
     * Writes the full plan row, then appends the organization (when present), the service type
     * (when present, saved under the organizationId argument) and the series operations, all in
     * one batch.
     */
    @Override
    public void updatePlanPosition(Plan plan, int organizationId, Context context) {
        if (plan != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ContentValues values = buildPlanValues(plan, true);
            values.put("plans.insert_if_needed_key", Boolean.TRUE);
            String selection = "service_type_id=? AND id=?";
            String[] selectionArgs = {Integer.toString(plan.getServiceTypeId()), Integer.toString(plan.getId())};
            addUpdateOperation(ops, PCOContentProvider.Plans.CONTENT_URI, selection, selectionArgs, values);
            try {
                if (plan.getOrganization() != null) {
                    organizationDataHelper.appendOrganizationOperations(plan.getOrganization(), ops, context);
                }
                if (plan.getServiceType() != null) {
                    // The service type is saved under the organizationId argument, not under the
                    // plan's own organization id.
                    serviceTypesDataHelper.buildServiceTypeSaveOps(plan.getServiceType(), organizationId, ops, context);
                }
                // Series operations are appended last, after the organization and service type
                // operations.
                seriesDataHelper.addSeriesOperations(plan.getSeries(), ops, context);
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException re) {
                Log.e(LOG_TAG, "Error saving plan", re);
            } catch (OperationApplicationException oae) {
                Log.e(LOG_TAG, "Error saving plan", oae);
            }
        }
    }

    /**
     * Maps only the header columns of a row; the series, counts and organization are not read, so
     * those fields stay at the values a new Plan starts with.
     */
    @Override
    public Plan readPlan(Cursor c) {
        Plan plan = new Plan();
        plan.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        plan.setServiceTypeId(c.getInt(c.getColumnIndexOrThrow("service_type_id")));
        plan.setPlanTitle(c.getString(c.getColumnIndexOrThrow("plan_title")));
        plan.setSeriesTitle(c.getString(c.getColumnIndexOrThrow("series_title")));
        plan.setServiceTypeName(c.getString(c.getColumnIndexOrThrow("service_type_name")));
        plan.setDates(c.getString(c.getColumnIndexOrThrow("dates")));
        plan.setPublicFlag(c.getInt(c.getColumnIndexOrThrow("public")) != 0);
        plan.setUpdatedAt(c.getString(c.getColumnIndexOrThrow("updated_at")));
        if (!c.isNull(c.getColumnIndexOrThrow("updated_by_id"))) {
            Person person = new Person();
            person.setId(c.getInt(c.getColumnIndexOrThrow("updated_by_id")));
            person.setName(c.getString(c.getColumnIndexOrThrow("updated_by_name")));
            plan.setUpdatedBy(person);
        }
        plan.setCreatedAt(c.getString(c.getColumnIndexOrThrow("created_at")));
        if (!c.isNull(c.getColumnIndexOrThrow("created_by_id"))) {
            Person person = new Person();
            person.setId(c.getInt(c.getColumnIndexOrThrow("created_by_id")));
            person.setName(c.getString(c.getColumnIndexOrThrow("created_by_name")));
            plan.setCreatedBy(person);
        }
        plan.setType(c.getString(c.getColumnIndexOrThrow("type")));
        plan.setPermissions(c.getString(c.getColumnIndexOrThrow("permissions")));
        plan.setScheduled(c.getInt(c.getColumnIndexOrThrow("scheduled")) != 0);
        return plan;
    }

    /**
     * Returns a PlanLoader built with this helper and the series helper.
     */
    @Override
    public Loader<Plan> getPlanLiveData(int planId, Context context) {
        return new PlanLoader(context, planId, this, seriesDataHelper);
    }

    /**
     * A null projection returns every column; the media id is supplied for both the selection and
     * the ordering subquery, and the order follows the order_index written by saveMediaPlans.
     */
    @Override
    public Loader<Cursor> getMediaPlansCursorLiveData(int mediaId, Context context) {
        String[] selectionArgs = {Integer.toString(mediaId), Integer.toString(mediaId)};
        return new CursorLoader(context, PCOContentProvider.Plans.CONTENT_URI, null,
                "id IN (SELECT plan_id FROM medias_plans WHERE media_id=? AND deleted_ind='N')", selectionArgs,
                "(SELECT order_index FROM medias_plans WHERE media_id=? AND plan_id=plans.id)");
    }

    /**
     * Returns the live plans of one service type in the order savePlans gave them, and returns an
     * empty list rather than null when there are none.
     */
    @Override
    public List<Plan> loadPlans(int intentServiceTypeId, Context context) {
        List<Plan> plans = new ArrayList<Plan>();
        String selection = "service_type_id=? AND deleted_ind='N'";
        String[] selectionArgs = {Integer.toString(intentServiceTypeId)};
        Cursor c = context.getContentResolver().query(PCOContentProvider.Plans.CONTENT_URI, PCOContentProvider.Plans.SERVICE_TYPE_PLANS_PROJECTION, selection, selectionArgs, "order_index ASC");
        if (moveCursorToFirst(c)) {
            while (!c.isAfterLast()) {
                plans.add(cursorToServiceTypePlan(c));
                c.moveToNext();
            }
        }
        closeCursor(c);
        return plans;
    }

}
