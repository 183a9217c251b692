package com.elrinix.planningcenteronline.plans;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.planningcenteronline.activities.NavigationUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.events.ShowMediaPlayerEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.events.PlanSelectedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handlers for the my-schedule lists. Each handler finds its plan or person from tags on the
 * clicked view, so every such view must carry the plan id tag and, for per-person actions, the
 * schedule id tag.
 */
public abstract class MyScheduleContainerFragment extends PlanningCenterOnlineBaseFragment {

  public static final String TAG = MyScheduleContainerFragment.class.getName();

  /**
   * Must stay an ArrayList; acceptAllClickListener casts it to one.
   */
  protected List<Plan> plans = new ArrayList<>();

  private OrganizationDataHelper organizationDataHelper;

  private ApiServiceHelper apiServiceHelper;

  private int selectedPosition = -1;

  public MyScheduleContainerFragment() {
    organizationDataHelper =
        OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
  }

  /** Shows the accept all confirmation for all current plans */
  protected View.OnClickListener acceptAllClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AnalyticsManager.getInstance()
              .trackEventWithAttributes(
                  MyScheduleContainerFragment.this.getActivity(), "Dashboard Accept All Pressed");

          // The whole plans list is passed, including plans with nothing left to accept.
          showAcceptAllConfirmation((ArrayList<Plan>) plans);
        }
      };

  protected View.OnClickListener acceptPersonClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AnalyticsManager.getInstance()
              .trackEventWithAttributes(
                  MyScheduleContainerFragment.this.getActivity(), "Dashboard Accept Pressed");
          PlanPerson personToAccept = null;
          for (Plan plan : plans) {
            // The tag is unboxed, so a view without the plan id tag throws here.
            if (plan.getId() == (int) view.getTag(R.id.MY_SCHEDULE_PLAN_ID)) {
              for (PlanPerson planPerson : plan.getPlanPeople()) {
                String planPersonScheduleId =
                    (String) view.getTag(R.id.MY_SCHEDULE_PLAN_PERSON_SCHEDULE_ID);
                // There is no break, so when several people match, the last match is accepted.
                if (planPerson.getScheduleId().equals(planPersonScheduleId)) {
                  personToAccept = planPerson;
                }
              }
            }
          }
          if (personToAccept != null) {
            ArrayList<PlanPerson> peopleToAccept = new ArrayList<PlanPerson>();
            peopleToAccept.add(personToAccept);
            showAcceptConfirmation(peopleToAccept);
          } else {
            Log.d(
                TAG,
                "mySchedulePlanPersonAcceptOnClickListener onClick(), unable to find planPerson");
          }
        }
      };

  protected View.OnClickListener acceptAllForPlanClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AnalyticsManager.getInstance()
              .trackEventWithAttributes(
                  MyScheduleContainerFragment.this.getActivity(),
                  "Dashboard Accept All For Plan Pressed");
          ArrayList<PlanPerson> peopleToAccept = new ArrayList<PlanPerson>();
          for (Plan plan : plans) {
            // People from every plan with this id are gathered, not just the first match.
            if (plan.getId() == (int) view.getTag(R.id.MY_SCHEDULE_PLAN_ID)) {
              if (plan.getPlanPeople() != null) {
                for (PlanPerson planPerson : plan.getPlanPeople()) {
                  // Only people whose status is exactly "U" are gathered for accepting.
                  if (planPerson.getStatus().equals("U")) {
                    peopleToAccept.add(planPerson);
                  }
                }
              }
            }
          }
          // When nobody qualifies, no dialog is shown and the click is only logged.
          if (peopleToAccept.size() > 0) {
            showAcceptConfirmation(peopleToAccept);
          } else {
            Log.d(
                TAG,
                "mySchedulePlanPersonAcceptOnClickListener onClick(), unable to find planPerson");
          }
        }
      };

  protected View.OnClickListener declinePersonClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AnalyticsManager.getInstance()
              .trackEventWithAttributes(
                  MyScheduleContainerFragment.this.getActivity(), "Dashboard Decline Pressed");
          PlanPerson personToDecline = null;
          Plan foundPlan = null;
          for (Plan plan : plans) {
            if (plan.getId() == (int) view.getTag(R.id.MY_SCHEDULE_PLAN_ID)) {
              // Stops at the first matching person, so foundPlan is always set whenever
              // personToDecline is.
              for (PlanPerson planPerson : plan.getPlanPeople()) {
                String planPersonScheduleId =
                    (String) view.getTag(R.id.MY_SCHEDULE_PLAN_PERSON_SCHEDULE_ID);
                if (planPerson.getScheduleId().equals(planPersonScheduleId)) {
                  personToDecline = planPerson;
                  foundPlan = plan;
                  break;
                }
              }
            }
            if (personToDecline != null) {
              break;
            }
          }
          if (personToDecline != null) {
            handleDecline(personToDecline, foundPlan);
          } else {
            Log.d(
                TAG,
                "mySchedulePlanPersonAcceptOnClickListener onClick(), unable to find planPerson");
          }
        }
      };

  protected View.OnClickListener declineAllForPlanClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AnalyticsManager.getInstance()
              .trackEventWithAttributes(
                  MyScheduleContainerFragment.this.getActivity(),
                  "Dashboard Decline All For Plan Pressed");
          ArrayList<PlanPerson> peopleToDecline = new ArrayList<PlanPerson>();
          for (Plan plan : plans) {
            if (plan.getId() == (int) view.getTag(R.id.MY_SCHEDULE_PLAN_ID)) {
              if (plan.getPlanPeople() != null) {
                // Every person on the plan is included, whatever their status.
                for (PlanPerson planPerson : plan.getPlanPeople()) {
                  peopleToDecline.add(planPerson);
                }
              }
            }
          }
          if (peopleToDecline.size() > 0) {
            showDeclineReason(peopleToDecline);
          } else {
            Log.d(
                TAG,
                "mySchedulePlanPersonAcceptOnClickListener onClick(), unable to find planPerson");
          }
        }
      };

  protected View.OnClickListener partialAcceptDeclineClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AnalyticsManager.getInstance()
              .trackEventWithAttributes(
                  MyScheduleContainerFragment.this.getActivity(),
                  "Dashboard Accept Or Decline Pressed");
          PlanPerson personToPartial = null;
          Plan foundPlan = null;
          for (Plan plan : plans) {
            if (plan.getId() == (int) view.getTag(R.id.MY_SCHEDULE_PLAN_ID)) {
              for (PlanPerson planPerson : plan.getPlanPeople()) {
                String planPersonScheduleId =
                    (String) view.getTag(R.id.MY_SCHEDULE_PLAN_PERSON_SCHEDULE_ID);
                if (planPerson.getScheduleId().equals(planPersonScheduleId)) {
                  personToPartial = planPerson;
                  foundPlan = plan;
                  break;
                }
              }
            }
            if (personToPartial != null) {
              break;
            }
          }
          // foundPlan is non-null here because it is set together with personToPartial.
          if (personToPartial != null) {
            startPartialAcceptDecline(
                personToPartial, foundPlan.getServiceTypeId(), foundPlan.getOrganization().getId());
          } else {
            Log.d(
                TAG,
                "mySchedulePlanPersonPartialAcceptDeclineListener onClick(), unable to find planPerson");
          }
        }
      };

  protected View.OnClickListener playPlanClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The three tags are unboxed as Integer, so all of them must be set on the clicked view.
          int planId = (Integer) v.getTag(R.id.MY_SCHEDULE_PLAN_ID);
          int serviceTypeId = (Integer) v.getTag(R.id.MY_SCHEDULE_PLAN_SERVICE_TYPE_ID);
          int orgId = (Integer) v.getTag(R.id.MY_SCHEDULE_PLAN_ORG_ID);
          // On a match, set up the player immediately; otherwise dispatch a pending player action
          if (orgId
              == organizationDataHelper.getCurrentOrganizationId(MyScheduleContainerFragment.this.requireActivity())) {
            AudioPlayerUtils.playPlaylistItem(
                planId,
                serviceTypeId,
                orgId,
                MyScheduleContainerFragment.this.requireActivity(),
                apiServiceHelper);
            openMediaPlayer();
          } else {
            // The player request is stored as pending and a plan-selection event is posted with
            // the same ids.
            NavigationUtils.setPendingShowMediaPlayerAction(
                requireActivity(),
                new NavigationUtils.ShowMediaPlayerAction(orgId, serviceTypeId, planId));
            getScopedBus()
                .post(
                    new PlanSelectedEvent(orgId, serviceTypeId, planId));
          }
        }
      };

  /**
   * The plan id comes from the person, not from the serviceId or organizationId arguments.
   */
  private void startPartialAcceptDecline(PlanPerson planPerson, int serviceId, int organizationId) {
    Intent partialAcceptDeclineIntent =
        PartialAcceptDeclineActivity.createIntent(
            getActivity(), planPerson, planPerson.getPlanId(), serviceId, organizationId);
    startActivity(partialAcceptDeclineIntent);
  }

  private void showAcceptAllConfirmation(ArrayList<Plan> plans) {
    if (plans != null) {
      AcceptAllConfirmationFragment.newInstance(plans)
          .show(getChildFragmentManager(), AcceptAllConfirmationFragment.TAG);
    }
  }

  private void showAcceptConfirmation(ArrayList<PlanPerson> planPersons) {
    // An empty list shows nothing.
    if (planPersons.size() > 0) {
      AcceptConfirmationFragment.newInstanceFromList(planPersons)
          .show(getChildFragmentManager(), AcceptConfirmationFragment.TAG);
    }
  }

  private void openMediaPlayer() {
    AnalyticsManager.getInstance()
        .trackEventWithAttributes(getActivity(), "Open Media Player From My Schedule");
    getScopedBus().post(new ShowMediaPlayerEvent());
  }

  /**
   * People who can accept in part go to the partial accept/decline screen, which needs the plan
   * for its service type and organization. If plan is null, nothing happens. Everyone else gets
   * the decline reason dialog, and a null person is ignored.
   */
  protected void handleDecline(PlanPerson planPersonToDecline, Plan plan) {
    if (planPersonToDecline != null) {
      if (planPersonToDecline.isCanAcceptPartial()) {
        if (plan != null) {
          startPartialAcceptDecline(
              planPersonToDecline, plan.getServiceTypeId(), plan.getOrganization().getId());
        }
      } else {
        DeclineReasonFragment.newInstanceForPerson(planPersonToDecline)
            .show(getChildFragmentManager(), DeclineReasonFragment.TAG);
      }
    }
  }

  protected void showDeclineReason(ArrayList<PlanPerson> planPersons) {
    // An empty list shows nothing.
    if (planPersons.size() > 0) {
      DeclineReasonFragment.newInstanceForPersons(planPersons)
          .show(getChildFragmentManager(), DeclineReasonFragment.TAG);
    }
  }
}
