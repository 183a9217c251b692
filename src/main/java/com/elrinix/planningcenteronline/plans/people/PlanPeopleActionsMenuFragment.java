/*
 * Shows a floating action button that opens a staggered menu of four actions on a plan's people
 * screen, and turns each tap into an event posted on the fragment's scoped bus. Tapping the fab
 * opens or closes the menu. Taking attendance or editing needed positions enters an editing mode:
 * the fab slides left, a stretched done shape fades in, and the next fab tap posts the matching
 * finish event. Menu and mode flags live in a view model scoped to the parent fragment, so
 * onCreateView can rebuild the same state when the view is recreated. Three live data sources feed
 * updateVisibility, which hides the whole fab section unless a permission check passes or the
 * person leads one of the service type's teams.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.lifecycle.ViewModelProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.people.events.FinishEditingNeededPositionsGloballyEvent;
import com.elrinix.planningcenteronline.plans.people.events.FinishTakingAttendanceGloballyEvent;
import com.elrinix.planningcenteronline.plans.people.events.ImportTemplateActionEvent;
import com.elrinix.planningcenteronline.plans.people.events.SchedulePersonActionEvent;
import com.elrinix.planningcenteronline.plans.people.events.StartEditingNeededPositionsGloballyEvent;
import com.elrinix.planningcenteronline.plans.people.events.StartTakingAttendanceGloballyEvent;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating action menu for plan people.
 *
 * Emits events represented by the action menu buttons.
 */
public class PlanPeopleActionsMenuFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * Public tag that callers can use when adding or finding this fragment.
     */
    public static final String TAG = "PlanPeopleActionsMenuFragment";

    /**
     * The four menu action buttons. showMenu and hideFabMenu animate them in a fixed stagger
     * order: attendance, needed positions, import, schedule.
     */
    private View neededPositionsButton;
    private View schedulePersonButton;
    private View importTemplateButton;
    private View takeAttendanceButton;

    /**
     * plansPeopleFab and fabIcon slide left by fabWidth in editing mode. plansPeopleFabStretched
     * and fabDoneText fade in behind them to form the done state.
     */
    private View plansPeopleFab;
    private View plansPeopleFabStretched;
    private View fabIcon;
    private View fabDoneText;
    private View actionMenuContainer;
    private View fabContainerSection;

    /**
     * True from the start of a show or hide animation until its last animator ends. While it is
     * set, toggleMenu ignores taps, so a second tap cannot start an opposing animation halfway
     * through.
     */
    private boolean isAnimating;
    /**
     * True between startAction and finishAction. It makes a fab tap end the current action instead
     * of toggling the menu.
     */
    private boolean editingMode = false;

    /**
     * The fab width in whole pixels. startAction and finishAction use it as the horizontal slide
     * distance.
     */
    private int fabWidth;

    private PlanPeopleActionsViewModel planPeopleActionsViewModel;
    /**
     * The last permission string seen for the current person. updatePermissions compares against
     * it so that updateVisibility runs only when the value changes.
     */
    private String maxPermissions;

    /**
     * Category ids the current person leads, and the service type's team ids. updateVisibility
     * shows the fab section if the two lists share an id. Both lists start empty and are refilled
     * whole on each update.
     */
    private final List<Integer> teamLeaderIds = new ArrayList<>();
    private final List<Integer> planPersonCategoryIds = new ArrayList<>();

    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance()
            .getPeopleDataHelper();
    private final PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper =
            PeopleDataHelperFactory.getInstance().getPersonPlanPersonCategoriesDataHelper();
    private final PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper =
            OrganizationDataHelperFactory.getInstance().getPlanPersonCategoriesDataHelper();

    /**
     * Stores the service type id in the arguments so it survives fragment recreation. onCreate
     * reads it back with requireArguments, which throws if the fragment was built without this
     * factory.
     */
    public static PlanPeopleActionsMenuFragment newInstance(int serviceTypeId) {
        PlanPeopleActionsMenuFragment fragment = new PlanPeopleActionsMenuFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("service_type_id", serviceTypeId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 if the key is absent, so a fragment given a bundle without this key
        // loads teams for service type 0.
        int serviceTypeId = requireArguments().getInt("service_type_id");

        // The current person comes from the activity-scoped view model, so every fragment in the
        // activity shares the same person data.
        PlanningCenterOnlineViewModel planningCenterOnlineViewModel = new ViewModelProvider(
                requireActivity())
                .get(PlanningCenterOnlineViewModel.class);
        // Observed with the fragment as lifecycle owner. Live data delivers values only once the
        // fragment is started, which comes after onCreateView, so updateVisibility always finds
        // fabContainerSection assigned.
        planningCenterOnlineViewModel.getCurrentPerson(peopleDataHelper)
                .observe(
                        this,
                        this::updatePermissions
                );

        // Scoped to the parent fragment, so the menu and mode flags outlive this fragment's view
        // and are shared with the parent. requireParentFragment throws if this fragment is not
        // nested in another.
        planPeopleActionsViewModel = new ViewModelProvider(requireParentFragment())
                .get(PlanPeopleActionsViewModel.class);
        // Loads the category ids the current person leads. The result feeds
        // onTeamLeaderIdsChanged.
        planPeopleActionsViewModel.loadTeamLeaderIds(peopleDataHelper.getCurrentPersonId(requireActivity()), personPlanPersonCategoriesDataHelper)
                .observe(
                        this,
                        this::onTeamLeaderIdsChanged
                );
        // Loads the service type's teams. The result feeds onPlanPersonCategoriesChanged.
        planPeopleActionsViewModel.loadServiceTypeTeams(serviceTypeId, planPersonCategoriesDataHelper)
                .observe(
                        this,
                        this::onPlanPersonCategoriesChanged
                );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_people_actions_menu, container, false);

        neededPositionsButton = ViewUtils.findView(view, R.id.plan_people_floating_action_menu_button_needed_positions);
        neededPositionsButton.setOnClickListener(this::onNeededPositionsClicked);
        schedulePersonButton = ViewUtils.findView(view, R.id.plan_people_floating_action_menu_button_schedule_person);
        schedulePersonButton.setOnClickListener(this::onSchedulePersonClicked);
        importTemplateButton = ViewUtils.findView(view, R.id.plan_people_floating_action_menu_button_import_template);
        importTemplateButton.setOnClickListener(this::onImportTemplateClicked);
        takeAttendanceButton = ViewUtils.findView(view, R.id.plan_people_floating_action_menu_button_take_attendance);
        takeAttendanceButton.setOnClickListener(this::onTakeAttendanceClicked);

        actionMenuContainer = ViewUtils.findView(view, R.id.plan_people_floating_action_menu_container);
        fabContainerSection = ViewUtils.findView(view, R.id.fab_container_section);
        ViewUtils.findView(view, R.id.fab_container).setOnClickListener(this::onFabContainerClicked);
        plansPeopleFab = ViewUtils.findView(view, R.id.plans_people_fab);
        plansPeopleFabStretched = ViewUtils.findView(view, R.id.plans_people_fab_stretched);
        fabIcon = ViewUtils.findView(view, R.id.plans_people_fab_icon);
        fabDoneText = ViewUtils.findView(view, R.id.plans_people_fab_done_text);
        // getDimension returns a float in pixels, which is rounded to an int. For example, 56.4 px
        // gives a slide distance of 56.
        fabWidth = Math.round(getResources().getDimension(R.dimen.default_fab_width));

        // on view creation, determine if we're picking up from where we left off
        if (planPeopleActionsViewModel.isTeamsFilterEnabled()) {
            // Rebuilds the state from the view model without animation. With the teams filter
            // enabled, the menu was open, so the icon is set straight to 45 degrees and every
            // button fully visible. The next two branches replay the matching start action
            // instead, which re-posts its start event and sets editingMode again.
            fabIcon.setRotation(45f);
            actionMenuContainer.setVisibility(View.VISIBLE);
            takeAttendanceButton.setAlpha(1f);
            neededPositionsButton.setAlpha(1f);
            schedulePersonButton.setAlpha(1f);
            importTemplateButton.setAlpha(1f);
        } else if (planPeopleActionsViewModel.isMyTeamsExpanded()) {
            startAction(new StartEditingNeededPositionsGloballyEvent());
            rotateFabForward();
            actionMenuContainer.setVisibility(View.GONE);
        } else if (planPeopleActionsViewModel.isOtherTeamsExpanded()) {
            // Before replaying attendance mode, it sets the view model to show empty teams.
            planPeopleActionsViewModel.setShowEmptyTeams(true);
            startAction(new StartTakingAttendanceGloballyEvent());
            rotateFabForward();
            actionMenuContainer.setVisibility(View.GONE);
        } else {
            // Default state: menu hidden and icon unrotated.
            fabIcon.setRotation(0f);
            actionMenuContainer.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Leaves editing mode. The fab and icon slide from -fabWidth back to 0 while the stretched
     * shape and done text fade out over 250 ms. editingMode is cleared at once, so a tap during
     * the fade toggles the menu instead of finishing twice.
     */
    private void finishAction(final Object event) {
        editingMode = false;
        // The text is made visible first so that the alpha fade-out can be seen even if the text
        // had been hidden.
        fabDoneText.setVisibility(View.VISIBLE);

        ObjectAnimator fabTranslation = ObjectAnimator.ofFloat(plansPeopleFab, "translationX", -fabWidth, 0f);
        fabTranslation.setDuration(250);
        fabTranslation.setInterpolator(new AccelerateDecelerateInterpolator());
        fabTranslation.start();
        ObjectAnimator iconTranslation = ObjectAnimator.ofFloat(fabIcon, "translationX", -fabWidth, 0f);
        iconTranslation.setDuration(250);
        iconTranslation.setInterpolator(new AccelerateDecelerateInterpolator());
        iconTranslation.start();

        ObjectAnimator doneHide = ObjectAnimator.ofFloat(plansPeopleFabStretched, "alpha", 1f, 0f);
        doneHide.setDuration(250);
        doneHide.setInterpolator(new DecelerateInterpolator());
        doneHide.start();

        ObjectAnimator doneHideText = ObjectAnimator.ofFloat(fabDoneText, "alpha", 1f, 0f);
        doneHideText.setDuration(250);
        doneHideText.setInterpolator(new DecelerateInterpolator());
        doneHideText.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The finish event is posted only after the fade ends, about 250 ms after the tap.
                // Only then are the stretched shape and text set to GONE, so they no longer take
                // part in layout.
                getScopedBus().post(event);
                plansPeopleFabStretched.setVisibility(View.GONE);
                fabDoneText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        doneHideText.start();
    }

    /**
     * Turns the icon from 0 to 45 degrees. The animation always starts at 0, so calling it while
     * the icon is already at 45 snaps it to 0 and turns it again.
     */
    private void rotateFabForward() {
        ObjectAnimator animation = ObjectAnimator.ofFloat(fabIcon, "rotation", 0f, 45f);
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * The container must be VISIBLE before showMenu, or the buttons would animate inside a hidden
     * parent. The teams filter flag records the open menu so that onCreateView can restore it.
     */
    private void openMenu() {
        actionMenuContainer.setVisibility(View.VISIBLE);
        showMenu();
        planPeopleActionsViewModel.setTeamsFilterEnabled(true);
    }

    /**
     * The filter flag is cleared at once, but the container becomes GONE only when the hide
     * animation ends.
     */
    private void closeMenu() {
        hideFabMenu();
        planPeopleActionsViewModel.setTeamsFilterEnabled(false);
    }

    private void startTakingAttendance() {
        startAction(new StartTakingAttendanceGloballyEvent());
        rotateFabForward();
    }

    private void startEditingNeededPositions() {
        startAction(new StartEditingNeededPositionsGloballyEvent());
        rotateFabForward();
    }

    /**
     * Import does not enter editing mode. It only posts its event.
     */
    private void importTemplate() {
        getScopedBus().post(new ImportTemplateActionEvent());
    }

    /**
     * Turns the icon from 45 back to 0 degrees with an anticipate-overshoot curve, which swings
     * slightly past each end.
     */
    private void rotateFabBack() {
        ObjectAnimator animation = ObjectAnimator.ofFloat(fabIcon, "rotation", 45f, 0f);
        animation.setDuration(250);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        animation.start();
    }

    /**
     * Enters editing mode. editingMode is set before any animation, so a fab tap during the slide
     * finishes the action. The fab and icon slide left by fabWidth over 250 ms while the stretched
     * shape fades in. The done text starts 200 ms later and ends at 450 ms, and only then is the
     * start event posted.
     */
    private void startAction(final Object event) {
        editingMode = true;
        plansPeopleFabStretched.setVisibility(View.VISIBLE);
        fabDoneText.setVisibility(View.VISIBLE);
        ObjectAnimator fabTranslation = ObjectAnimator.ofFloat(plansPeopleFab, "translationX", 0f, -fabWidth);
        fabTranslation.setDuration(250);
        fabTranslation.setInterpolator(new DecelerateInterpolator());
        fabTranslation.start();
        ObjectAnimator iconTranslation = ObjectAnimator.ofFloat(fabIcon, "translationX", 0f, -fabWidth);
        iconTranslation.setDuration(250);
        iconTranslation.setInterpolator(new DecelerateInterpolator());
        iconTranslation.start();
        ObjectAnimator doneShow = ObjectAnimator.ofFloat(plansPeopleFabStretched, "alpha", 0f, 1f);
        doneShow.setDuration(250);
        doneShow.setInterpolator(new DecelerateInterpolator());
        doneShow.start();
        ObjectAnimator doneShowText = ObjectAnimator.ofFloat(fabDoneText, "alpha", 0f, 1f);
        doneShowText.setDuration(250);
        doneShowText.setStartDelay(200);
        doneShowText.setInterpolator(new DecelerateInterpolator());
        doneShowText.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getScopedBus().post(event);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        doneShowText.start();
    }

    /**
     * Slides each button up by 100 px into place and fades it in over 200 ms. Start delays are 0,
     * 25, 50 and 100 ms, so the schedule button finishes last, at 300 ms, and its listener clears
     * isAnimating.
     */
    private void showMenu() {
        isAnimating = true;
        ObjectAnimator animationAttendance = ObjectAnimator.ofFloat(takeAttendanceButton, "translationY", 100f, 0f);
        animationAttendance.setDuration(200);
        animationAttendance.setInterpolator(new DecelerateInterpolator());
        animationAttendance.start();
        ObjectAnimator animationNeeded = ObjectAnimator.ofFloat(neededPositionsButton, "translationY", 100f, 0f);
        animationNeeded.setDuration(200);
        animationNeeded.setStartDelay(25);
        animationNeeded.setInterpolator(new DecelerateInterpolator());
        animationNeeded.start();
        ObjectAnimator animationImport = ObjectAnimator.ofFloat(importTemplateButton, "translationY", 100f, 0f);
        animationImport.setDuration(200);
        animationImport.setStartDelay(50);
        animationImport.setInterpolator(new DecelerateInterpolator());
        animationImport.start();
        ObjectAnimator animationSchedule = ObjectAnimator.ofFloat(schedulePersonButton, "translationY", 100f, 0f);
        animationSchedule.setDuration(200);
        animationSchedule.setStartDelay(100);
        animationSchedule.setInterpolator(new DecelerateInterpolator());
        animationSchedule.start();

        ObjectAnimator animationAttendanceIn = ObjectAnimator.ofFloat(takeAttendanceButton, "alpha", 0f, 1f);
        animationAttendanceIn.setDuration(200);
        animationAttendanceIn.setInterpolator(new DecelerateInterpolator());
        animationAttendanceIn.start();
        ObjectAnimator animationNeededIn = ObjectAnimator.ofFloat(neededPositionsButton, "alpha", 0f, 1f);
        animationNeededIn.setDuration(200);
        animationNeededIn.setStartDelay(25);
        animationNeededIn.setInterpolator(new DecelerateInterpolator());
        animationNeededIn.start();
        ObjectAnimator animationImportIn = ObjectAnimator.ofFloat(importTemplateButton, "alpha", 0f, 1f);
        animationImportIn.setDuration(200);
        animationImportIn.setStartDelay(50);
        animationImportIn.setInterpolator(new DecelerateInterpolator());
        animationImportIn.start();
        ObjectAnimator animationScheduleIn = ObjectAnimator.ofFloat(schedulePersonButton, "alpha", 0f, 1f);
        animationScheduleIn.setDuration(200);
        animationScheduleIn.setStartDelay(100);
        animationScheduleIn.setInterpolator(new DecelerateInterpolator());
        animationScheduleIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationScheduleIn.start();
    }

    /**
     * Reverses showMenu in the opposite order. The schedule button starts first, at 50 ms, and
     * attendance starts last, at 200 ms. Each slides down 100 px over 250 ms, and each fades over
     * 350 ms.
     */
    private void hideFabMenu() {
        isAnimating = true;
        ObjectAnimator animationAttendance = ObjectAnimator.ofFloat(takeAttendanceButton, "translationY", 0f, 100f);
        animationAttendance.setDuration(250);
        animationAttendance.setStartDelay(200);
        animationAttendance.setInterpolator(new AnticipateInterpolator());
        animationAttendance.start();
        ObjectAnimator animationNeeded = ObjectAnimator.ofFloat(neededPositionsButton, "translationY", 0f, 100f);
        animationNeeded.setDuration(250);
        animationNeeded.setStartDelay(150);
        animationNeeded.setInterpolator(new AnticipateInterpolator());
        animationNeeded.start();
        ObjectAnimator animationImport = ObjectAnimator.ofFloat(importTemplateButton, "translationY", 0f, 100f);
        animationImport.setDuration(250);
        animationImport.setStartDelay(100);
        animationImport.setInterpolator(new AnticipateInterpolator());
        animationImport.start();
        ObjectAnimator animationSchedule = ObjectAnimator.ofFloat(schedulePersonButton, "translationY", 0f, 100f);
        animationSchedule.setDuration(250);
        animationSchedule.setStartDelay(50);
        animationSchedule.setInterpolator(new AnticipateInterpolator());
        animationSchedule.start();

        // The attendance fade runs from 200 ms to 550 ms and ends after every other hide animator:
        // the latest other fade ends at 500 ms and the latest slide at 450 ms. Its listener can
        // therefore hide the container and clear isAnimating once the whole menu is gone.
        ObjectAnimator animationAttendanceIn = ObjectAnimator.ofFloat(takeAttendanceButton, "alpha", 1f, 0f);
        animationAttendanceIn.setDuration(350);
        animationAttendanceIn.setStartDelay(200);
        animationAttendanceIn.setInterpolator(new DecelerateInterpolator());
        animationAttendanceIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                actionMenuContainer.setVisibility(View.GONE);
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationAttendanceIn.start();
        ObjectAnimator animationNeededIn = ObjectAnimator.ofFloat(neededPositionsButton, "alpha", 1f, 0f);
        animationNeededIn.setDuration(350);
        animationNeededIn.setStartDelay(150);
        animationNeededIn.setInterpolator(new DecelerateInterpolator());
        animationNeededIn.start();
        ObjectAnimator animationImportIn = ObjectAnimator.ofFloat(importTemplateButton, "alpha", 1f, 0f);
        animationImportIn.setDuration(350);
        animationImportIn.setStartDelay(100);
        animationImportIn.setInterpolator(new DecelerateInterpolator());
        animationImportIn.start();
        ObjectAnimator animationScheduleIn = ObjectAnimator.ofFloat(schedulePersonButton, "alpha", 1f, 0f);
        animationScheduleIn.setDuration(350);
        animationScheduleIn.setStartDelay(50);
        animationScheduleIn.setInterpolator(new DecelerateInterpolator());
        animationScheduleIn.start();
    }

    /**
     * The icon is not rotated back here, because editing mode keeps it at 45 degrees until the fab
     * is tapped to finish.
     */
    private void onNeededPositionsClicked(@SuppressWarnings("unused") View view) {
        startEditingNeededPositions();
        closeMenu();
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Needed Positions Selected");
    }

    /**
     * Scheduling does not enter editing mode, so the icon returns to 0 degrees as the menu closes.
     */
    private void onSchedulePersonClicked(@SuppressWarnings("unused") View view) {
        schedulePerson();
        rotateFabBack();
        closeMenu();
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Schedule a Person Selected");
    }

    private void onImportTemplateClicked(@SuppressWarnings("unused") View view) {
        importTemplate();
        rotateFabBack();
        closeMenu();
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Import Template Selected");
    }

    /**
     * As with needed positions, the icon stays turned while attendance is being taken.
     */
    private void onTakeAttendanceClicked(@SuppressWarnings("unused") View view) {
        startTakingAttendance();
        closeMenu();
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Take Attendance Selected");
    }

    /**
     * In editing mode, the finish event depends on the view model's expanded flags: my teams
     * expanded finishes needed-position editing, and other teams expanded finishes attendance. If
     * neither flag is set, no finish event is posted but the icon still turns back.
     */
    private void onFabContainerClicked(@SuppressWarnings("unused") View view) {
        if (editingMode) {
            if (planPeopleActionsViewModel.isMyTeamsExpanded()) {
                finishAction(new FinishEditingNeededPositionsGloballyEvent());
            } else if (planPeopleActionsViewModel.isOtherTeamsExpanded()) {
                finishAction(new FinishTakingAttendanceGloballyEvent());
            }
            rotateFabBack();
        } else {
            toggleMenu();
        }
    }

    /**
     * The open or closed state is read from the container's visibility. During a hide the
     * container stays VISIBLE until 550 ms, so the isAnimating guard is what keeps a tap in that
     * window from counting as closed.
     */
    private void toggleMenu() {
        if (!isAnimating) {
            if (actionMenuContainer.getVisibility() == View.GONE) {
                openMenu();
                rotateFabForward();
            } else {
                closeMenu();
                rotateFabBack();
            }
        }
    }

    /**
     * Shows the fab section if the permission level check passes or any led category id is also
     * one of the service type's teams. For example, teamLeaderIds [3, 7] and planPersonCategoryIds
     * [7, 9] match on 7. If either list is empty, there is no match, and only the permission check
     * can show the section.
     */
    private void updateVisibility() {
        boolean teamLeaderOnNeededCategory = false;
        for (Integer departmentId : teamLeaderIds) {
            if (planPersonCategoryIds.contains(departmentId)) {
                teamLeaderOnNeededCategory = true;
                break;
            }
        }
        boolean showNeeded = PermissionHelper.hasLevelAtLeast(maxPermissions, 6)
                || teamLeaderOnNeededCategory;
        fabContainerSection.setVisibility(showNeeded ? View.VISIBLE : View.GONE);
    }

    /**
     * A null person is ignored. TextUtils.equals accepts nulls, so a change between null and a
     * value still counts as a change and updates visibility.
     */
    private void updatePermissions(Person person) {
        if (person != null && !TextUtils.equals(maxPermissions, person.getMaxPermissions())) {
            maxPermissions = person.getMaxPermissions();
            updateVisibility();
        }
    }

    /**
     * Rebuilds the id list from scratch each time. A null list leaves it empty, which hides the
     * section unless the permission check passes.
     */
    private void onPlanPersonCategoriesChanged(List<PlanPersonCategory> planPersonCategories) {
        planPersonCategoryIds.clear();
        if (planPersonCategories != null) {
            for (PlanPersonCategory planPersonCategory : planPersonCategories) {
                planPersonCategoryIds.add(planPersonCategory.getId());
            }
        }
        updateVisibility();
    }


    /**
     * Replaces the led category ids. A null list empties them.
     */
    private void onTeamLeaderIdsChanged(List<Integer> categoryIds) {
        teamLeaderIds.clear();
        if (categoryIds != null) {
            teamLeaderIds.addAll(categoryIds);
        }
        updateVisibility();
    }

    private void schedulePerson() {
        getScopedBus().post(new SchedulePersonActionEvent());
    }

}
