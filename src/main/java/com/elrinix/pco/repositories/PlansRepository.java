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
 * canEditPlanPerson is the only method that returns a value, so its answer is the only one
 * available to the caller on return. Every other result goes out through LiveData arguments or
 * stored state.
 */
public interface PlansRepository {

    /**
     * A single list of ApiResponseWrapper is passed in for the responses, alongside the isLoading
     * flag.
     */
    void acceptSignups(List<AcceptSignupParameters> signups,
                       final MutableLiveData<Boolean> isLoading,
                       final MutableLiveData<List<com.elrinix.pco.api.ApiResponseWrapper>> acceptsReponseLive,
                       Context context);

    boolean canEditPlanPerson(PlanPerson planPerson, Context context);

    void createPlanNote(int organizationId, int categoryId, int planId, int noteId,
                        int serviceTypeId, Context context);

    void deletePlan(final int serviceTypeId,
                    final int planId,
                    final Context context);

    void deletePlanItem(int serviceTypeId, int planId, int planItemId, Context context);

    void deletePlanPeople(List<PlanPerson> selectedPersonPlans, Context context);

    void deletePlanPerson(PlanPerson planPerson, Context context);

    void loadPlanDetails(int planId, int serviceTypeId, Context context);

    void loadPlanLive(final int orgId, final int planId,
                      final MutableLiveData<PlanLive> planLive,
                      Context context);

    /**
     * Three outputs: contact data, plan person permissions, and a loading flag for those
     * permissions.
     */
    void loadPlanPersonContact(int orgId, final int planId, final int personId,
                               final MutableLiveData<ContactData> contactDataLive,
                               final MutableLiveData<PlanPersonPermissions> planPermissionsLive,
                               final MutableLiveData<Boolean> planPermissionLoading,
                               Context context);

    void loadServiceTypes(int orgId, MutableLiveData<List<ServiceType>> serviceTypesLive, Context context);

    void refreshPlanItems(int orgId,
                          int planId,
                          Context context);

    void savePlan(final int serviceTypeId,
                  final int planId,
                  final Plan plan,
                  Context context);

    void savePlanPeople(int organizationId, int serviceTypeId, int planId, List<PlanPerson> planPeople, Context context);

    /**
     * Takes two separate PlanTime lists, times and times1, plus a change note.
     */
    void saveSignupTimes(PlanPerson planPerson, List<PlanTime> times,
                         List<PlanTime> times1, String changeNote, Context context);

    void setPlanArchived(boolean visible,
                         int planId,
                         Context context);

    /**
     * The order of the id parameters differs from method to method; for example, setPlanLocked
     * takes planId before serviceTypeId. Match arguments by name, not by position.
     */
    void setPlanAutoAssign(boolean autoAssignEnabled, final int organizationId, final int serviceTypeId, final int planId, Context context);

    void setPlanLocked(final boolean locked, final int planId, final int serviceTypeId, final int organizationId, final Context context);

    void setPlanPersonHidden(final boolean hidden, final int organizationId, final int personId, final int planPersonId, Context context);

    void setPlanPublished(boolean published,
                          final int serviceTypeId,
                          final int planId,
                          final int personId,
                          Context context);

    void setPlanRequiresConfirmation(final boolean signupAlerts, final int planId, final int personId, final int serviceTypeId, final Context context);

    void setPlanVisibility(boolean visible, final int planId, final int personId, final int serviceTypeId,
                           Context context);

    void updatePlanPersonStatus(final PlanPerson planPerson,
                          String status,
                          Context context);

    void updatePlanItemOrder(final int planId,
                             final int servicetypeId,
                             final ArrayList<Integer> itemOrder,
                             final Context context);

    void updatePlanTitle(final int planId,
                         final int planPersonId,
                         final int serviceTypeId,
                         final String planTitle,
                         final Context context);


}
