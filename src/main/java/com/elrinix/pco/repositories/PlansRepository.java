/*
 * Declares the plan operations: signups and confirmations, attendance, plan live registration,
 * loading a plan and its parts, and edits such as item order and person status. Ids travel as
 * separate int arguments, and their order differs from method to method, so each call site must
 * match its own signature.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.plans.AcceptSignupParameters;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanLive;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanPersonPermissions;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;
import java.util.List;

/**
 * sendPlanPersonConfirmation is the only method that returns a value, so its answer is the only one
 * available to the caller on return. Every other result goes out through LiveData arguments or
 * stored state.
 */
public interface PlansRepository {

    /**
     * Takes a list of signup parameters and reports through a loading flag and a list of
     * ApiResponseWrapper results.
     */
    void acceptSignups(List<AcceptSignupParameters> signups,
                       final MutableLiveData<Boolean> isLoading,
                       final MutableLiveData<List<com.elrinix.pco.api.ApiResponseWrapper>> acceptsReponseLive,
                       Context context);

    boolean sendPlanPersonConfirmation(PlanPerson planPerson, Context context);

    /**
     * addAttendance leads with organizationId and names the time by an int timeId.
     * deleteAttendance starts at serviceTypeId and takes the attendance id as a String.
     */
    void addAttendance(int organizationId, int serviceTypeId, int planId, int teamMemberId,
                        int timeId, Context context);

    /**
     * Same id order as registerForPlanLive, planId before serviceTypeId; loadPlanLive uses the
     * reverse.
     */
    void unregisterFromPlanLive(final int planId,
                    final int serviceTypeId,
                    final Context context);

    void loadPlanStatusForPerson(int serviceTypeId, int planId, int personId, Context context);

    /**
     * Batch form of confirmPlanPerson, taking the selected list of PlanPerson.
     */
    void confirmPlanPeople(List<PlanPerson> selectedPersonPlans, Context context);

    void confirmPlanPerson(PlanPerson planPerson, Context context);

    void registerForPlanLive(int planId, int serviceTypeId, Context context);

    /**
     * serviceTypeId comes before planId here, the reverse of the register and unregister calls.
     */
    void loadPlanLive(final int serviceTypeId, final int planId,
                      final MutableLiveData<PlanLive> planLive,
                      Context context);

    /**
     * Three outputs: the contact data, the permissions for that plan person, and a loading flag.
     */
    void loadPlanPersonContact(int serviceTypeId, final int planId, final int planPersonId,
                               final MutableLiveData<ContactData> contactDataLive,
                               final MutableLiveData<PlanPersonPermissions> planPersonPermissionsLive,
                               final MutableLiveData<Boolean> loadingLive,
                               Context context);

    void loadServiceTypes(int serviceTypeId, MutableLiveData<List<ServiceType>> serviceTypesLive, Context context);

    void loadPlanSignupSheetCategories(int serviceTypeId,
                          int planId,
                          Context context);

    void savePlan(final int serviceTypeId,
                  final int planId,
                  final Plan plan,
                  Context context);

    /**
     * Takes the three plan ids plus the list of plan people whose times are wanted.
     */
    void loadPlanTimesForPlanPeople(int organizationId, int serviceTypeId, int planId, List<PlanPerson> planPeople, Context context);

    /**
     * For one PlanPerson, the existing signups and the plan times arrive as separate lists,
     * together with a note.
     */
    void saveSignupTimes(PlanPerson planPerson, List<PlanTime> existingSignupList,
                         List<PlanTime> planTimes, String note, Context context);

    void loadServiceTypePlans(boolean refresh,
                         int serviceTypeId,
                         Context context);

    /**
     * loadPlan and the plan loaders after it share the argument order refresh, planId,
     * serviceTypeId, organizationId.
     */
    void loadPlan(boolean refresh, final int planId, final int serviceTypeId, final int organizationId, Context context);

    void loadPlanNotes(final boolean refresh, final int planId, final int serviceTypeId, final int organizationId, final Context context);

    void loadPlanTimes(final boolean refresh, final int planId, final int serviceTypeId, final int organizationId, Context context);

    void loadPlanTeamInfo(boolean refresh,
                          final int planId,
                          final int serviceTypeId,
                          final int organizationId,
                          Context context);

    void loadPlanItems(final boolean refresh, final int planId, final int serviceTypeId, final int organizationId, final Context context);

    void loadPlanWithItemsAndAttachments(boolean refresh, final int planId, final int serviceTypeId, final int organizationId,
                           Context context);

    void updatePlanPersonStatus(final PlanPerson planPerson,
                          String note,
                          Context context);

    /**
     * The plan item ids are passed as an ArrayList of Integer, after the plan and service type
     * ids.
     */
    void updatePlanItemOrder(final int planId,
                             final int serviceTypeId,
                             final ArrayList<Integer> planItemIdList,
                             final Context context);

    void deleteAttendance(final int serviceTypeId,
                         final int planId,
                         final int teamMemberId,
                         final String attendanceId,
                         final Context context);


}
