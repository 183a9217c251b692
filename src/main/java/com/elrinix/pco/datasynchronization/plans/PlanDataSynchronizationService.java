/*
 * Applies live plan-change messages to the local database by refetching the affected records from
 * the plans and people APIs and saving, updating or deleting them through the data helpers. A
 * caller hands over the message text by adding it to one of the public static queues and sends the
 * work through startSync with an intent whose action names the kind of change. onHandleWork routes
 * each intent by action to one handler, and that handler takes exactly one message from its own
 * queue, so queue entries and intents have to be paired one for one. Most handlers first confirm
 * the plan, or for plan events the service type, is already stored locally, and otherwise drop the
 * message. Any exception inside a handler is logged and only that message is lost.
 */
package com.elrinix.pco.datasynchronization.plans;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.AvailableSignupsDataHelper;
import com.elrinix.pco.content.people.HouseholdMembersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.AttendancesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemTimesDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlanNotesDataHelper;
import com.elrinix.pco.content.plans.PlanPeopleDataHelper;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.content.plans.PlanTimesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.ItemAttachmentLiveEvent;
import com.elrinix.pco.models.plans.NeededPositionLiveEvent;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanContributionsUpdatedLiveEvent;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemLiveEvent;
import com.elrinix.pco.models.plans.PlanItemReorderLiveEvent;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanItemTimeLiveEvent;
import com.elrinix.pco.models.plans.PlanLiveEvent;
import com.elrinix.pco.models.plans.PlanNote;
import com.elrinix.pco.models.plans.PlanNoteLiveEvent;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonLiveEvent;
import com.elrinix.pco.models.plans.PlanPersonStatusLiveEvent;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.models.plans.PlanTimeLiveEvent;
import com.elrinix.pco.parsing.ApiParserFactory;
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser;
import com.elrinix.pco.parsing.plans.PlansParser;
import com.elrinix.pco.utils.JobIdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Work runs one intent at a time on the JobIntentService background thread, so the handlers below
 * never run at the same time within one process.
 */
public class PlanDataSynchronizationService extends JobIntentService {
    private static final String logTag = PlanDataSynchronizationService.class.getName();

    /**
     * Each queue holds raw message strings for one action and is shared by every instance, because
     * the intent carries only the action and organization_id while the payload travels through the
     * queue. ConcurrentLinkedQueue lets producers on other threads add messages without locking
     * while the worker polls them.
     */
    public static final ConcurrentLinkedQueue<String> plansQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> planItemsQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> reorderItemsQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> itemTimesQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> planTimesQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> planPeopleQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> neededPositionsQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> planNotesQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> personStatusQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> availableSignupsQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> itemAttachmentsQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> contributionsQueue = new ConcurrentLinkedQueue<String>();
    public static final ConcurrentLinkedQueue<String> attendancesQueue = new ConcurrentLinkedQueue<String>();


    /**
     * The helpers, APIs and parsers are resolved once per service instance from their singleton
     * factories and reused for every intent that instance handles.
     */
    private final ServiceTypesDataHelper serviceTypesDataHelper;
    private final PlansDataHelper plansDataHelper;
    private final PlanItemsDataHelper planItemsDataHelper;
    private final PlanItemTimesDataHelper planItemTimesDataHelper;
    private final AttachmentsDataHelper attachmentsDataHelper;
    private final PlanTimesDataHelper planTimesDataHelper;
    private final PlanPeopleDataHelper planPeopleDataHelper;
    private final PlanPositionsDataHelper planPositionsDataHelper;
    private final PlanNotesDataHelper planNotesDataHelper;
    private final PeopleDataHelper peopleDataHelper;
    private final AvailableSignupsDataHelper availableSignupsDataHelper;
    private final HouseholdMembersDataHelper householdMembersDataHelper;
    private final AttendancesDataHelper attendancesDataHelper;

    private final PlansApi plansApi;
    private final PeopleApi peopleApi;

    private final PlanLiveEventsParser planLiveEventsParser;
    private final PlansParser plansParser;

    /**
     * Runs while the system creates the service, before any work arrives, so every final field is
     * set before onHandleWork can use it.
     */
    public PlanDataSynchronizationService() {
        serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
	    plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        planItemsDataHelper = PlanDataHelperFactory.getInstance().getPlanItems();
        planItemTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanItemTimes();
        attachmentsDataHelper = SharedDataHelperFactory.getInstance().getAttachmentsDataHelper();
        planTimesDataHelper = PlanDataHelperFactory.getInstance().getPlanTimes();
        planPeopleDataHelper = PlanDataHelperFactory.getInstance().getPlanPeople();
        planPositionsDataHelper = PlanDataHelperFactory.getInstance().getPlanPositions();
        planNotesDataHelper = PlanDataHelperFactory.getInstance().getPlanNotes();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
        availableSignupsDataHelper = PeopleDataHelperFactory.getInstance().getAvailableSignupsDataHelper();
        householdMembersDataHelper = PeopleDataHelperFactory.getInstance().getHouseholdMembersDataHelper();
	    attendancesDataHelper = PlanDataHelperFactory.getInstance().getAttendances();

        plansApi = ApiFactory.getInstance().getPlansApi();
        peopleApi = ApiFactory.getInstance().getPeopleApi();

        planLiveEventsParser = ApiParserFactory.getInstance().getPlanLiveEventsParser();
        plansParser = ApiParserFactory.getInstance().getPlansParser();
    }

    /**
     * Rebuilds the stored available signups for the current user and the household members the
     * sync covers, pulling each person's list from the people API and combining them.
     */
    private void handleAvailableSignupsChanged(Intent intent) {
        // The polled string is never parsed, so it only works as a token that allows one refresh;
        // an empty queue means no refresh.
        String reject = availableSignupsQueue.poll();
        if(reject != null) {
            try {
                // Each id gets its own API call, and a null result is skipped so one person with
                // nothing returned does not stop the others from being gathered.
                List<Integer> myHouseholdPersonIds = PlanDataSynchronizationUtils.getSyncPersonIds(peopleDataHelper, householdMembersDataHelper, this);
                List<AvailableSignup> availableSignups = new ArrayList<>();
                for(Integer myHouseholdPersonId: myHouseholdPersonIds) {
                    List<AvailableSignup> byHousehold = peopleApi.getAvailableSignups(this, myHouseholdPersonId);
                    if(byHousehold != null) {
                        availableSignups.addAll(byHousehold);
                    }
                }
                // When the combined list is empty saveSignups is never called, so whatever signups
                // are already stored stay as they are.
                if(availableSignups.size() > 0) {
                    availableSignupsDataHelper.saveSignups(availableSignups, true, this);
                }
            } catch(Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Queues the intent on this service with the same composed job id every time, since
     * JobIntentService needs one fixed id for a given service class.
     */
    public static void startSync(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, PlanDataSynchronizationService.class, JobIdManager.composeJobId(2, 1), intent);
    }

    /**
     * Returns the shortest text between the first match of begin and the next following end, or
     * null when str is null or no match exists. For
     * "/service_types/12/plans/34/team_members/56/attendances/78" with begin "/plans/" and end
     * "/team_members/" the reluctant group captures "34".
     */
    private String extractBetween(String str, String begin, String end) {
        if(str == null) { return null; }
        // begin and end go straight into the regex, which works here because the delimiters
        // callers pass hold only letters, underscores and slashes. DOTALL lets a match cross line
        // breaks.
        Matcher matcher = Pattern.compile(begin + "(.*?)" + end, Pattern.DOTALL).matcher(str);
        if(matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    /**
     * Keeps a single stored attachment in step with the server for plans held locally.
     */
    private void handleItemAttachment(Intent intent) {
        String socketMessage = itemAttachmentsQueue.poll();
        if(socketMessage != null) {
            try {
                // If parsing fails the exception lands in the catch below, and the message has
                // already been removed from the queue, so it is not retried.
                ItemAttachmentLiveEvent liveEvent = planLiveEventsParser.parseItemAttachmentLiveEvent(socketMessage);
                // check that we have this plan, if we don't do nothing
                if (plansDataHelper.getPlanCount(liveEvent.getPlanId(), this) != 0) {
                    // check if it is only a destroy
                    if("RemoveItemAttachmentLiveEvent".equals(liveEvent.getType())) {
                        // A removal event deletes by attachment id alone, with no API call,
                        // because there is nothing on the server left to fetch.
                        attachmentsDataHelper.deleteAttachment(liveEvent.getAttachmentId(), this);
                    } else {
                        // Every other event type is handled as an add or change: the whole
                        // attachment is fetched again and saved, which relies on saveAttachment
                        // replacing an existing row with the same id.
                        Attachment attachment = plansApi.fetchAttachment(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId(), liveEvent.getAttachmentId());
                        attachmentsDataHelper.saveAttachment(attachment, this);
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Updates one plan person's accept or decline state and, for people the sync covers, also
     * refreshes their schedule id and position display times.
     */
    private void handlePersonStatus(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        // The message is taken before organization_id is checked, so an intent sent without that
        // extra (read as 0) still consumes and throws away one queued message.
        String socketMessage = personStatusQueue.poll();
        if(organizationId != 0 && socketMessage != null) {
            try {
                PlanPersonStatusLiveEvent liveEvent = planLiveEventsParser.parsePlanPersonStatusLiveEvent(socketMessage);
                // check that we have this plan, if we don't do nothing
                if (plansDataHelper.getPlanCount(liveEvent.getPlanId(), this) != 0) {
                    // The event only identifies the record, so the current status, decline reason
                    // and declined time ids come from a fresh API fetch; a null result skips every
                    // write.
                    PlanPerson planPerson = plansApi.fetchPlanPerson(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId(), liveEvent.getPlanPersonId());
                    if (planPerson != null) {
                        // Only the status columns are updated first, so anyone not in the sync
                        // list gets the new status without the schedule lookups below.
                        planPeopleDataHelper.updatePlanPeopleStatus(liveEvent.getPlanId(), liveEvent.getPlanPersonId(), planPerson.getStatus(), planPerson.getDeclineReason(), planPerson.getDeclinedTimeIds(), this);
                        // This list holds the person ids the sync covers, and the membership check
                        // lets schedule calls go only to the user and their household.
                        List<Integer> myHouseholdPersonIds = PlanDataSynchronizationUtils.getSyncPersonIds(peopleDataHelper, householdMembersDataHelper, this);
                        if(myHouseholdPersonIds.contains(planPerson.getPersonId())) {
                            // Schedules are requested as the locally stored current person, who is
                            // compared with the plan person to choose the self or the other-person
                            // endpoint.
                            int dbPersonId = peopleDataHelper.getCurrentPersonId(this);
                            Schedule schedule = null;
                            if(planPerson.getPersonId() == dbPersonId) {
                                // call for self schedule
                                schedule = peopleApi.getUnscopedSchedule(this, planPerson.getPersonId(), Integer.toString(planPerson.getId()));
                            } else {
                                // call for other schedule
                                schedule = peopleApi.getSchedule(this, dbPersonId, planPerson.getPersonId(), Integer.toString(planPerson.getId()));
                            }
                            // savePlanPerson runs only when a schedule came back, so a failed
                            // lookup leaves the status update above as the only change.
                            if(schedule != null) {
                                planPerson.setScheduleId(schedule.getId());
                                planPerson.setPositionDisplayTimes(schedule.getPositionDisplayTimes());
                                planPeopleDataHelper.savePlanPerson(planPerson, this);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Copies the server's item order for a locally stored plan into the database.
     */
    private void handleItemReorder(Intent intent) {
        String socketMessage = reorderItemsQueue.poll();
        if(socketMessage != null) {
            try {
                PlanItemReorderLiveEvent liveEvent = planLiveEventsParser.parsePlanItemReorderLiveEvent(socketMessage);
                // check that we have this plan, if we don't do nothing
                if (plansDataHelper.getPlanCount(liveEvent.getPlanId(), this) != 0) {
                    // Every item of the plan is fetched again because a reorder event does not
                    // carry the new positions.
                    List<PlanItem> allPlanItems = plansApi.fetchPlanItemsWithNotes(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId(), false);
                    // The two lists are filled in step, so index i in each refers to the same
                    // item; for example, items with ids 7 and 9 and sequences 2 and 1 give ids [7,
                    // 9] and sequences [2, 1].
                    ArrayList<Integer> planItemIds = new ArrayList<>();
                    ArrayList<Integer> sequenceValues = new ArrayList<>();
                    for (PlanItem planItem : allPlanItems) {
                        planItemIds.add(planItem.getId());
                        sequenceValues.add(planItem.getSequence());
                    }
                    // Only sequence values are written, so items present on the server but missing
                    // locally do not get created by this call.
                    plansDataHelper.updatePlanItemSequences(liveEvent.getPlanId(), planItemIds, sequenceValues, this);
                }
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Keeps the stored needed positions of a locally stored plan matching the server after a
     * needed position is created, changed or destroyed.
     */
    private void handleNeededPosition(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String socketMessage = neededPositionsQueue.poll();
        if(organizationId != 0 && socketMessage != null) {
            try {
                NeededPositionLiveEvent liveEvent = planLiveEventsParser.parseNeededPositionLiveEvent(socketMessage);
                // check that we have this plan, if we don't do nothing
                if (plansDataHelper.getPlanCount(liveEvent.getPlanId(), this) != 0) {
                    // A destroy event deletes the one position by plan and id without asking the
                    // server.
                    if("NeededPositionDestroyedLiveEvent".equals(liveEvent.getType())) {
                        planPositionsDataHelper.deletePlanPosition(liveEvent.getPlanId(), liveEvent.getNeededPositionId(), this);
                    } else {
                        PlanPosition planPosition = plansApi.fetchNeededPosition(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId(), liveEvent.getNeededPositionId());
                        if(planPosition != null) {
                            // A quantity of 0 means the need is gone, so every stored row with the
                            // same category and position is removed, limited to its time when the
                            // category schedules by time.
                            if(planPosition.getQuantity() == 0) {
                                // we only know a need existed -- remove the need
                                if(planPosition.getCategoryScheduleTo() != null && planPosition.getCategoryScheduleTo().equals("time")) {
                                    planPositionsDataHelper.deletePlanPositionsForTime(liveEvent.getPlanId(), planPosition.getCategoryId(), planPosition.getTimeId(), planPosition.getPosition(), this);
                                } else {
                                    planPositionsDataHelper.deletePlanPositions(liveEvent.getPlanId(), planPosition.getCategoryId(), planPosition.getPosition(), this);
                                }
                            } else {
                                // if no row was updated, replace the existing needs with the new one
                                int updated = planPositionsDataHelper.updatePlanPositionQuantity(liveEvent.getPlanId(), planPosition.getId(), planPosition.getQuantity(), this);
                                // No updated rows means the id is not stored under this plan, so
                                // rows with the same category and position (and time, when the
                                // category schedules by time) are cleared first so the saved row
                                // does not end up next to earlier ones for the same need.
                                if(updated == 0) {
                                    if(planPosition.getCategoryScheduleTo() != null && planPosition.getCategoryScheduleTo().equals("time")) {
                                        planPositionsDataHelper.deletePlanPositionsForTime(liveEvent.getPlanId(), planPosition.getCategoryId(), planPosition.getTimeId(), planPosition.getPosition(), this);
                                    } else {
                                        planPositionsDataHelper.deletePlanPositions(liveEvent.getPlanId(), planPosition.getCategoryId(), planPosition.getPosition(), this);
                                    }
                                    planPositionsDataHelper.savePlanPosition(planPosition, this);
                                }
                            }
                        }
                    }
                    // The plan summary is refetched and updated after every event type here,
                    // destroy included.
                    Plan plan = plansApi.fetchPlan(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId());
                    plansDataHelper.updatePlan(plan, this);
                }
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

	/**
	 * Replaces the stored attendances of one team member in a plan when an attendance message
	 * arrives for a plan held locally.
	 */
	private void handleAttendance(Intent intent) {
		int organizationId = intent.getIntExtra("organization_id", 0);
		String socketMessage = attendancesQueue.poll();
		if(organizationId != 0 && socketMessage != null) {
			try {
				// This message is parsed as a plain attendance resource, not as a live event, so
				// the service type, plan and team member ids have to be read from its API link.
				Attendance attendance = plansParser.parseAttendance(socketMessage);
				// Each id is cut from the link between two path segments; a link missing a segment
				// gives null, Integer.parseInt then throws, and the catch below logs and drops the
				// message.
				String serviceTypeId = extractBetween(attendance.getApiLink(), "/service_types/", "/plans/");
				String planId = extractBetween(attendance.getApiLink(), "/plans/", "/team_members/");
				String teamMemberId = extractBetween(attendance.getApiLink(), "/team_members/", "/attendances/");
				// The extracted strings are parsed again at every use, so an id that is not a
				// valid integer throws before any write.
				if (plansDataHelper.getPlanCount(Integer.parseInt(planId), this) != 0) {
					List<Attendance> attendances = plansApi.fetchPersonAttendances(this, Integer.parseInt(serviceTypeId), Integer.parseInt(planId), Integer.parseInt(teamMemberId));
					// The team member's whole attendance list is fetched and passed in place of
					// the single changed record; null is passed for the plan time argument.
					attendancesDataHelper.replaceAttendancesForPlanTime(attendances, Integer.parseInt(teamMemberId), Integer.parseInt(planId), Integer.parseInt(serviceTypeId), organizationId, null, serviceTypesDataHelper, plansDataHelper, this);
				}

			} catch (Exception e) {
				Log.e(logTag, e.getMessage());
			}
		}
	}


	/**
	 * Takes one message from contributionsQueue and parses it; a message that fails to parse is
	 * logged and dropped.
	 */
	private void handlePlanContributions(Intent intent) {
		String socketMessage = contributionsQueue.poll();
		if(socketMessage != null) {
			try {
				PlanContributionsUpdatedLiveEvent liveEvent = planLiveEventsParser.parsePlanContributionsUpdatedLiveEvent(socketMessage);
				plansDataHelper.getPlanCount(liveEvent.getPlanId(), this);
			} catch (Exception e) {
				Log.e(logTag, e.getMessage());
			}
		}
	}


    /**
     * Saves one item time, but only when both its plan and its item are already stored, so times
     * never get attached to an item that has not been synced.
     */
    private void handleItemTime(Intent intent) {
        String socketMessage = itemTimesQueue.poll();
        if(socketMessage != null) {
            try {
                // The event carries the ids needed to fetch the item time; the item time's own
                // values come from the API below.
                PlanItemTimeLiveEvent liveEvent = planLiveEventsParser.parsePlanItemTimeLiveEvent(socketMessage);
                // check that we have this plan and item, if we don't do nothing
                if (plansDataHelper.getPlanCount(liveEvent.getPlanId(), this) != 0 &&
                        planItemsDataHelper.countPlanItems(liveEvent.getItemId(), this) != 0) {
                    // No null check is made on the fetched time before it is passed to
                    // savePlanItemTime.
                    PlanItemTime planItemTime = plansApi.fetchPlanItemTime(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId(), liveEvent.getItemId(), liveEvent.getItemTimeId());
                    planItemTimesDataHelper.savePlanItemTime(planItemTime, this);
                }
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Applies an item create, change or delete to a locally stored plan and then refreshes that
     * plan's stored summary.
     */
    private void handleItem(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String socketMessage = planItemsQueue.poll();
        if(organizationId != 0 && socketMessage != null) {
            try {
                PlanItemLiveEvent liveEvent = planLiveEventsParser.parsePlanItemLiveEvent(socketMessage);
                // check that we have this plan, if we don't do nothing
                if (plansDataHelper.getPlanCount(liveEvent.getPlanId(), this) != 0) {
                   // check if it is only a destroy
                   if("DestroyItemLiveEvent".equals(liveEvent.getType())) {
                       // A destroy event deletes by plan and item id without contacting the
                       // server.
                       planItemsDataHelper.deletePlanItem(liveEvent.getPlanId(), liveEvent.getItemId(), this);
                   } else {
                       // Any other event type fetches the item again; a null result skips the save
                       // and still lets the plan refresh below run.
                       PlanItem planItem = plansApi.fetchPlanItem(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId(), liveEvent.getItemId());
                       if (planItem != null) {
                           planItemsDataHelper.savePlanItemOperation(planItem, organizationId, null, this);
                       }
                   }
                    // The plan is refetched after the item change so plan-level fields stored
                    // locally follow the item edit.
                    Plan plan = plansApi.fetchPlan(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId());
                    plansDataHelper.updatePlan(plan, this);
                }

            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Syncs the notes of a locally stored plan and then refreshes the plan summary.
     */
    private void handlePlanNote(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String socketMessage = planNotesQueue.poll();
        if(organizationId != 0 && socketMessage != null) {
            try {
                PlanNoteLiveEvent liveEvent = planLiveEventsParser.parsePlanNoteLiveEvent(socketMessage);
                // check that we have this plan, if we don't do nothing
                if (plansDataHelper.getPlanCount(liveEvent.getPlanId(), this) != 0) {
                    // A destroy event removes just that note by id.
                    if("DestroyPlanNoteLiveEvent".equals(liveEvent.getType())) {
                        planNotesDataHelper.deletePlanNote(liveEvent.getPlanNoteId(), this);
                    } else {
                        // Other events refetch every note of the plan, not just the one named in
                        // the event, and each returned note is then either saved or deleted.
                        List<PlanNote> planNotes = plansApi.fetchPlanNotes(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId());
                        if (planNotes != null) {
                            for (PlanNote planNote : planNotes) {
                                // A note that is null or only whitespace counts as cleared and is
                                // deleted; for example "  " trims to "" and its row is removed,
                                // while "Bring music" is saved.
                                if (planNote.getNote() != null && !planNote.getNote().trim().equals("")) {
                                    planNotesDataHelper.savePlanNote(planNote, this);
                                } else {
                                    planNotesDataHelper.deletePlanNote(planNote.getId(), this);
                                }
                            }
                        }

                    }
                    // Runs for destroys too, once the note changes have been applied.
                    Plan plan = plansApi.fetchPlan(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId());
                    plansDataHelper.updatePlan(plan, this);
                }

            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Applies a plan person being added, changed or removed, and may pull in a household member's
     * upcoming plans when a plan is not yet stored for them.
     */
    private void handlePlanPerson(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String socketMessage = planPeopleQueue.poll();
        if(organizationId != 0 && socketMessage != null) {
            try {
                PlanPersonLiveEvent liveEvent = planLiveEventsParser.parsePlanPersonLiveEvent(socketMessage);
                // Removal skips the stored-plan check and always deletes the local plan person
                // row.
                if("RemovePlanPersonLiveEvent".equals(liveEvent.getType())) {
                    // remove now
	                PlanPerson planPerson = planPeopleDataHelper.getPlanPerson(liveEvent.getPlanPersonId(), this);
	                // The stored row is read before it is deleted because it is the only place the
	                // service type and plan ids come from, and they are needed to refresh the
	                // plan; if no row is stored the refresh is skipped.
	                if(planPerson != null) {
		                Plan plan = plansApi.fetchPlan(this, planPerson.getServiceTypeId(), planPerson.getPlanId());
		                plansDataHelper.updatePlan(plan, this);
	                }
                    // Deleting only after the lookup above keeps those ids readable; a plan person
                    // that was never stored makes this a delete of nothing.
                    planPeopleDataHelper.deletePlanPerson(liveEvent.getPlanPersonId(), this);
                } else {
                    // check if we care about the other person
                    List<Integer> myHouseholdPersonIds = PlanDataSynchronizationUtils.getSyncPersonIds(peopleDataHelper, householdMembersDataHelper, this);
                    // check that we have this plan, if we don't see if the other person is in our household before deciding whether we care about the update
                    PlanPerson planPerson = plansApi.fetchPlanPerson(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId(), liveEvent.getPlanPersonId());
                    // The update is taken either when the plan is stored already or when the
                    // fetched person is one the sync covers, so a new assignment for a household
                    // member is handled even before its plan has been synced.
                    if (plansDataHelper.getPlanCount(liveEvent.getPlanId(), this) != 0
                            || (planPerson != null && myHouseholdPersonIds.contains(planPerson.getPersonId()))) {
                        if (planPerson != null) {
                            if(myHouseholdPersonIds.contains(planPerson.getPersonId())) {
                                // countPlans asks whether this plan is already stored for this
                                // person; a count above 0 means only the plan person row and
                                // schedule need refreshing.
                                int countForNotAttending = plansDataHelper.countPlans(planPerson.getPersonId(), planPerson.getPlanId(), this);
                                int userPersonId = peopleDataHelper.getCurrentPersonId(this);
	                            // With the plan present the person is saved even when no schedule
	                            // comes back, in which case the schedule id and position display
	                            // times stay as fetched.
	                            if(countForNotAttending > 0) {
                                    Schedule schedule = null;
                                    if(planPerson.getPersonId() == userPersonId) {
                                        // call for self schedule
                                        schedule = peopleApi.getUnscopedSchedule(this, planPerson.getPersonId(), Integer.toString(planPerson.getId()));
                                    } else {
                                        // call for other schedule
                                        schedule = peopleApi.getSchedule(this, userPersonId, planPerson.getPersonId(), Integer.toString(planPerson.getId()));
                                    }
                                    if(schedule != null) {
                                        planPerson.setScheduleId(schedule.getId());
                                        planPerson.setPositionDisplayTimes(schedule.getPositionDisplayTimes());
                                    }
			                        planPeopleDataHelper.savePlanPerson(planPerson, this);
                                } else {
                                    // With the plan missing for a covered person, the person's
                                    // upcoming plans are fetched (self endpoint for the current
                                    // user, other-person endpoint otherwise) and inserted under
                                    // that person id, instead of saving the single plan person.
                                    if (planPerson.getPersonId() == userPersonId) {
                                        // call for self upcoming plans
                                        List<Plan> peopleApiUpcomingPlans = peopleApi.getPersonPlans(this, planPerson.getPersonId());
	                                    plansDataHelper.insertPlans(peopleApiUpcomingPlans, planPerson.getPersonId(), this);
                                    } else {
                                        // call for other person's upcoming plans
                                        List<Plan> peopleApiUpcomingPlans = peopleApi.getPlans(this, userPersonId,planPerson.getPersonId());
	                                    plansDataHelper.insertPlans(peopleApiUpcomingPlans, planPerson.getPersonId(), this);
                                    }
                                }

                            } else {
		                        // People the sync does not cover are reached only when the plan is
		                        // already stored, and they are saved without any schedule lookup.
		                        planPeopleDataHelper.savePlanPerson(planPerson, this);
	                        }
                        }
                        // Runs once the person handling above finishes in both the stored-plan and
                        // the household case.
                        Plan plan = plansApi.fetchPlan(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId());
                        plansDataHelper.updatePlan(plan, this);
                    }
                }

            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Applies a plan time create, change or removal for a locally stored plan, then passes the
     * refetched plan to the plan helper.
     */
    private void handlePlanTime(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String socketMessage = planTimesQueue.poll();
        if(organizationId != 0 && socketMessage != null) {
            try {
                PlanTimeLiveEvent liveEvent = planLiveEventsParser.parsePlanTimeLiveEvent(socketMessage);
                // check that we have this plan, if we don't do nothing
                if (plansDataHelper.getPlanCount(liveEvent.getPlanId(), this) != 0) {
                    // check if it is only a destroy
                	if("RemovePlanTimeLiveEvent".equals(liveEvent.getType())) {
                		// remove now
                		planTimesDataHelper.deletePlanTimes(liveEvent.getTimeId(), this);
                    } else {
                		// Any event type other than removal refetches the time by its id and saves
                		// it when the API returns one.
                		PlanTime planTime = plansApi.fetchPlanTime(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId(), liveEvent.getTimeId());
                		if(planTime != null) {
			                planTimesDataHelper.savePlanTime(planTime, this);
		                }
	                }
                    // The refetched plan is handed to updatePlan and then to removePlan, in that
                    // order.
                    Plan plan = plansApi.fetchPlan(this, liveEvent.getServiceTypeId(), liveEvent.getPlanId());
                    plansDataHelper.updatePlan(plan, this);
                    plansDataHelper.removePlan(plan, this);
                }

            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Handles a plan-level event for service types already stored: the plan is fetched and handed
     * to removePlan; events for other service types are ignored.
     */
    private void handlePlan(Intent intent) {
        int organizationId = intent.getIntExtra("organization_id", 0);
        String socketMessage = plansQueue.poll();
        if(organizationId != 0 && socketMessage != null) {
            try {
                PlanLiveEvent planLiveEvent = planLiveEventsParser.parseLiveEvent(socketMessage);
                // The check uses the service type rather than the plan, so events for service
                // types this device has never synced make no API call.
                if (serviceTypesDataHelper.getServiceTypeCount(planLiveEvent.getServiceTypeId(), this) != 0) {
                    Plan plan = plansApi.fetchPlan(this, planLiveEvent.getServiceTypeId(), planLiveEvent.getPlanId());
                    plansDataHelper.removePlan(plan, this);
                }
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Dispatch uses exact action strings, and an intent with an unknown action or a null intent
     * does nothing.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        if(intent != null) {
            // Each branch calls exactly one handler, and each handler polls exactly one message
            // from its own queue.
            if ("UPDATE_PLANS".equals(intent.getAction())) {
                handlePlan(intent);
            } else if ("UPDATE_PLAN_ITEMS".equals(intent.getAction())) {
                handleItem(intent);
            } else if ("REORDER_PLAN_ITEMS".equals(intent.getAction())) {
                handleItemReorder(intent);
            } else if ("UPDATE_PLAN_ITEM_TIMES".equals(intent.getAction())) {
                handleItemTime(intent);
            } else if ("UPDATE_PLAN_TIMES".equals(intent.getAction())) {
                handlePlanTime(intent);
            } else if ("UPDATE_PLAN_PEOPLE".equals(intent.getAction())) {
                handlePlanPerson(intent);
            } else if ("UPDATE_NEEDED_POSITIONS".equals(intent.getAction())) {
                handleNeededPosition(intent);
            } else if ("UPDATE_PLAN_NOTES".equals(intent.getAction())) {
                handlePlanNote(intent);
            } else if ("PLAN_PERSON_STATUS_CHANGED".equals(intent.getAction())) {
                handlePersonStatus(intent);
            } else if ("AVAILABLE_SIGNUPS_CHANGED".equals(intent.getAction())) {
                handleAvailableSignupsChanged(intent);
            } else if ("ITEM_ATTACHMENT_CHANGED".equals(intent.getAction())) {
                handleItemAttachment(intent);
            } else if ("UPDATE_PLAN_CONTRIBUTIONS".equals(intent.getAction())) {
                handlePlanContributions(intent);
            } else if ("UPDATE_PLAN_ATTENDANCES".equals(intent.getAction())) {
	            handleAttendance(intent);
            }
        }
    }

}
