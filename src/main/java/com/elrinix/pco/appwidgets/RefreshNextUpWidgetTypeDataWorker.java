/*
 * Refreshes stored Next Up data for every placed widget of the one provider component named in the
 * input. When the app is authorized, it lists that component's widget ids, reads each widget's
 * saved settings for the current person, fetches Next Up either for a fixed service type or for
 * the person's overall schedule, and saves the result through the widget data helper. Widgets are
 * fetched and saved one after another, each on its own. The worker reports success whether or not
 * any fetch succeeded.
 */
package com.elrinix.pco.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseHolder;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.people.NextUp;
import com.elrinix.pco.models.people.Schedule;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

/**
 * Works to refresh data related to Next Up Schedule related AppWidgets
 */
public class RefreshNextUpWidgetTypeDataWorker extends Worker {

    /**
     * These keys must match between createInputData and readWidgetComponent.
     */
    private final static String WIDGET_PACKAGE_INPUT_KEY = "WIDGET_PACKAGE_INPUT_KEY";
    private final static String WIDGET_CLASS_NAME_INPUT_KEY = "WIDGET_CLASS_NAME_INPUT_KEY";

    /**
     * All helpers come from shared singletons when the worker is constructed, before doWork runs.
     */
    private final PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
    private final PeopleDataHelper peopleDataHelper =
            PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    private final AppWidgetDataHelper widgetDataHelper = AppWidgetComponentFactory
            .getInstance().getDataHelper();
    private final AppWidgetConfigurationHelper configurationHelper = AppWidgetComponentFactory
            .getInstance().getConfigurationHelper();
    private final OrganizationDataHelper organizationDataHelper =
            OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();


    public RefreshNextUpWidgetTypeDataWorker(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static Data createInputData(String widgetPackageName, String widgetClassName) {
        return new Data.Builder()
                .putString(WIDGET_PACKAGE_INPUT_KEY, widgetPackageName)
                .putString(WIDGET_CLASS_NAME_INPUT_KEY, widgetClassName)
                .build();
    }

    /**
     * Returns null unless both strings were supplied; refreshWidgets then does no work.
     */
    private ComponentName readWidgetComponent() {
        ComponentName componentName = null;
        String widgetPackage = getInputData()
                .getString(WIDGET_PACKAGE_INPUT_KEY);
        String widgetClassName = getInputData()
                .getString(WIDGET_CLASS_NAME_INPUT_KEY);
        if (widgetPackage != null && widgetClassName != null) {
            componentName = new ComponentName(widgetPackage, widgetClassName);
        }
        return componentName;
    }

    private void refreshWidgets(Context context) {
        ApiUtils apiUtils = ApiUtils.getInstance();
        // Without authorization nothing is fetched or saved, and previously stored widget data is
        // left as it was.
        if (apiUtils.isAuthorized(context)) {
            ComponentName componentName = readWidgetComponent();
            if (componentName != null) {
                int[] appWidgetIds = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(componentName);
                // Person and organization ids are read once per run and shared by all widgets of
                // this component; the person id scopes both the settings lookup and the saved
                // data.
                int personId = peopleDataHelper.getCurrentPersonId(context);
                int organizationId = organizationDataHelper.getCurrentOrganizationId(context);

                // An empty id array, when no widget of this type is placed, skips the loop
                // entirely.
                for (int appWidgetId : appWidgetIds) {
                    // Reset for each widget so one widget's response is never saved for the next.
                    ApiResponseHolder nextUpResponse = null;

                    boolean nextPlanFromSchedule =
                            configurationHelper.isNextPlanFromSchedule(personId, appWidgetId, context);
                    int serviceTypeId = configurationHelper.getServiceTypeId(personId, appWidgetId, context);
                    boolean showOnlyTeamsILead =
                            configurationHelper.isShowOnlyTeamsILead(personId, appWidgetId, context);

                    //  - If the service type ID for the app widget is known and it does not follow the schedule, load that Next Up.
                    //  - Otherwise load the current Next Up
                    if (!nextPlanFromSchedule && serviceTypeId > 0) {
                        // For example, nextPlanFromSchedule false with serviceTypeId 7 takes this
                        // branch; serviceTypeId 0 or any negative value falls to getNextUp.
                        nextUpResponse = peopleApi.getServiceTypeNextUp(
                                context,
                                serviceTypeId,
                                showOnlyTeamsILead);

                        // if there are no schedules but plan data is present, add a schedule
                        // built from the plan so that it can be shown
                        if (apiUtils.isSuccessResponse(nextUpResponse)) {
                            // The schedule list is changed in place, so the entry added below is
                            // part of the NextUp saved at the end.
                            NextUp nextUp = (NextUp) nextUpResponse.responseData;
                            List<Schedule> schedules = nextUp.getSchedules();
                            // An entry is only added when there are no schedules and both the plan
                            // and service type are present; otherwise the response is saved
                            // unchanged.
                            if (schedules.size() == 0) {
                                Plan plan = nextUp.getPlan();
                                ServiceType serviceType = nextUp.getServiceType();
                                if (plan != null && serviceType != null) {
                                    Schedule scheduleAssignment = new Schedule();
                                    scheduleAssignment.setOrganizationId(organizationId);
                                    // The service type id is taken from the plan, and only the
                                    // name comes from the service type.
                                    scheduleAssignment.setServiceTypeId(plan.getServiceTypeId());
                                    scheduleAssignment.setPlanId(plan.getId());
                                    scheduleAssignment.setServiceTypeName(serviceType.getName());
                                    scheduleAssignment.setShortDates(plan.getShortDates());
                                    scheduleAssignment.setStatus("C");
                                    schedules.add(scheduleAssignment);
                                }
                            }
                        }

                    } else {
                        // Used when the widget follows the schedule or has no stored id above 0.
                        nextUpResponse = peopleApi.getNextUp(
                                context,
                                showOnlyTeamsILead);
                    }
                    // A not-found response is saved too, replacing the widget's stored Next Up
                    // with whatever its responseData holds; any other failure keeps the old data.
                    if (apiUtils.isSuccessResponse(nextUpResponse) ||
                            apiUtils.isNotFoundResponse(nextUpResponse)) {
                        widgetDataHelper.saveNextUp(
                                personId,
                                appWidgetId,
                                componentName,
                                (NextUp) nextUpResponse.responseData,
                                context);
                    }
                }
            }
        }
    }

    @Override
    public Result doWork() {
        refreshWidgets(getApplicationContext());
        // Always reports success, even when unauthorized or when a fetch fails, so WorkManager
        // does not retry and the chain goes on to the status-off step.
        return Result.success();
    }
}
