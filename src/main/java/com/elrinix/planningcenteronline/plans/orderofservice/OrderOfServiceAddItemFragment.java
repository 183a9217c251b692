/*
 * Shows the add-item control of an order-of-service screen and turns taps and long presses on it
 * into add-item requests. When the allow_floating_action_menu boolean resource is true, the plus
 * button opens and closes an animated menu of header, media, song and item buttons; otherwise it
 * posts a type-less AddPlanItemSelectedEvent. Tapping a menu button posts its type on the scoped
 * bus with sequence -1, and long-pressing starts a drag whose Bundle local state carries the type
 * to OrderOfServiceFloatingActionMenuOnDragListener. The open flag lives in a view model scoped to
 * the parent fragment, and the plan's permissions decide whether the section shows.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SeriesDataHelper;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.orderofservice.events.AddPlanItemSelectedEvent;
import com.elrinix.planningcenteronline.plans.orderofservice.events.CloseOrderOfServiceAddItemMenu;
import com.elrinix.planningcenteronline.views.DragShadowBuilder;
import com.elrinix.planningcenteronline.views.ViewUtils;

import com.squareup.otto.Subscribe;

public class OrderOfServiceAddItemFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = OrderOfServiceAddItemFragment.class.getSimpleName();

    /**
     * Both helpers come from the factory's shared instance when the fragment is constructed and
     * are handed to the view model's loadPlan in onCreate.
     */
    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance()
            .getPlans();

    private final SeriesDataHelper seriesDataHelper = PlanDataHelperFactory.getInstance()
            .getSeries();

    /**
     * Obtained from the parent fragment's ViewModel store, so its menu-open flag lasts as long as
     * that store rather than this fragment's view.
     */
    OrderOfServiceAddItemViewModel viewModel;

    /**
     * Observed in onCreateView with the view lifecycle owner; each emitted plan re-evaluates the
     * section's visibility.
     */
    private LiveData<Plan> planLiveData;

    /**
     * These views belong to the most recently inflated layout; onCreateView reassigns them and the
     * animations and listeners act on them.
     */
    private View addItemSectionView;
    private View floatingActionMenuContainer;
    private View addPlanItemButton;
    private View headerButton;
    private View mediaButton;
    private View songButton;
    private View itemButton;

    /**
     * True from the start of either menu animation until its last-finishing animator ends;
     * toggleMenu ignores presses while it is set, so the button cannot start overlapping
     * animations.
     */
    private boolean isAnimating;

    /**
     * Stores the id under plan_id, the key onCreate reads back; getInt yields 0 if that key were
     * missing.
     */
    public static OrderOfServiceAddItemFragment newInstance(int planId) {
        OrderOfServiceAddItemFragment orderOfServiceAddItemFragment = new OrderOfServiceAddItemFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("plan_id", planId);
        orderOfServiceAddItemFragment.setArguments(bundle);
        return orderOfServiceAddItemFragment;
    }

    /**
     * Shows the section only for a non-null plan whose permissions reach level 6 via
     * PermissionHelper.hasLevelAtLeast; otherwise INVISIBLE, which hides it but keeps its layout
     * space, unlike the GONE used before the first emission.
     */
    private void updateAddItemVisibility(Plan plan) {
        addItemSectionView.setVisibility(
                plan != null && PermissionHelper.hasLevelAtLeast(plan.getPermissions(), 6) ?
                        View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment has to be built through newInstance or given an equivalent bundle.
        Bundle arguments = requireArguments();
        int planId = arguments.getInt("plan_id");

        // requireParentFragment throws if this fragment is not nested inside another fragment.
        viewModel = new ViewModelProvider(requireParentFragment())
                .get(OrderOfServiceAddItemViewModel.class);
        planLiveData = viewModel.loadPlan(planId, plansDataHelper, seriesDataHelper);

        // Registering is what lets onCloseOrderOfServiceAddItemMenu receive
        // CloseOrderOfServiceAddItemMenu events from the scoped bus.
        getScopedBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_of_service_add_item, container, false);

        addItemSectionView = ViewUtils.findView(view, R.id.add_plan_item_section);

        floatingActionMenuContainer = ViewUtils.findView(view, R.id.add_item_floating_action_menu_container);

        // Each menu button gets two tags: its type string, read by both listeners and switched on
        // for analytics, and its own view id, which the long-click listener uses to find the view
        // that supplies the drag shadow.
        headerButton = ViewUtils.findView(view, R.id.floating_action_menu_button_text_header);
        headerButton.setTag(R.id.FLOATING_ACTION_MENU_ITEM_TYPE_KEY, "header");
        headerButton.setTag(R.id.FLOATING_ACTION_MENU_VIEW_ID_KEY, R.id.floating_action_menu_button_text_header);
        headerButton.setOnClickListener(itemClickListener);
        headerButton.setOnLongClickListener(itemLongClickListener);

        mediaButton = ViewUtils.findView(view, R.id.floating_action_menu_button_text_media);
        mediaButton.setTag(R.id.FLOATING_ACTION_MENU_ITEM_TYPE_KEY, "media");
        mediaButton.setTag(R.id.FLOATING_ACTION_MENU_VIEW_ID_KEY, R.id.floating_action_menu_button_text_media);
        mediaButton.setOnClickListener(itemClickListener);
        mediaButton.setOnLongClickListener(itemLongClickListener);

        songButton = ViewUtils.findView(view, R.id.floating_action_menu_button_text_song);
        songButton.setTag(R.id.FLOATING_ACTION_MENU_ITEM_TYPE_KEY, "song");
        songButton.setTag(R.id.FLOATING_ACTION_MENU_VIEW_ID_KEY, R.id.floating_action_menu_button_text_song);
        songButton.setOnClickListener(itemClickListener);
        songButton.setOnLongClickListener(itemLongClickListener);

        itemButton = ViewUtils.findView(view, R.id.floating_action_menu_button_text_item);
        itemButton.setTag(R.id.FLOATING_ACTION_MENU_ITEM_TYPE_KEY, "item");
        itemButton.setTag(R.id.FLOATING_ACTION_MENU_VIEW_ID_KEY, R.id.floating_action_menu_button_text_item);
        itemButton.setOnClickListener(itemClickListener);
        itemButton.setOnLongClickListener(itemLongClickListener);

        addPlanItemButton = ViewUtils.findView(view, R.id.add_plan_item_button);
        // Routed through onAddButtonClick so the resource flag is checked on every press.
        addPlanItemButton.setOnClickListener(view1 -> onAddButtonClick(view1));

        // Restores the saved menu state without animation after the view is recreated: rotation 45
        // and alpha 1 match where animateMenuOpen ends, rotation 0 and GONE match the closed
        // state.
        if (viewModel.isMenuOpen()) {
            addPlanItemButton.setRotation(45f);
            floatingActionMenuContainer.setVisibility(View.VISIBLE);
            headerButton.setAlpha(1f);
            mediaButton.setAlpha(1f);
            songButton.setAlpha(1f);
            itemButton.setAlpha(1f);
        } else {
            addPlanItemButton.setRotation(0f);
            floatingActionMenuContainer.setVisibility(View.GONE);
        }

        // Hidden with GONE until the LiveData delivers a plan; updateAddItemVisibility then only
        // chooses VISIBLE or INVISIBLE.
        addItemSectionView.setVisibility(View.GONE);
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so the callback does not touch views from a discarded layout.
        planLiveData.observe(getViewLifecycleOwner(), this::updateAddItemVisibility);
        return view;
    }

    /**
     * Starts nine animators together: the plus button turns from 0 to 45 degrees in 200 ms, and
     * each menu button slides up from 100 px below and fades from 0 to 1 over 200 ms, staggered 0,
     * 25, 50 and 75 ms for header, media, song and item.
     */
    private void animateMenuOpen() {
        isAnimating = true;

        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(addPlanItemButton, "rotation", 0f, 45f);
        rotateAnimator.setDuration(200);
        rotateAnimator.setInterpolator(new DecelerateInterpolator());
        rotateAnimator.start();

        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(headerButton, "translationY", 100f, 0f);
        translateYAnimator.setDuration(200);
        translateYAnimator.setInterpolator(new DecelerateInterpolator());
        translateYAnimator.start();

        translateYAnimator = ObjectAnimator.ofFloat(mediaButton, "translationY", 100f, 0f);
        translateYAnimator.setDuration(200);
        translateYAnimator.setStartDelay(25L);
        translateYAnimator.setInterpolator(new DecelerateInterpolator());
        translateYAnimator.start();

        translateYAnimator = ObjectAnimator.ofFloat(songButton, "translationY", 100f, 0f);
        translateYAnimator.setDuration(200);
        translateYAnimator.setStartDelay(50L);
        translateYAnimator.setInterpolator(new DecelerateInterpolator());
        translateYAnimator.start();

        translateYAnimator = ObjectAnimator.ofFloat(itemButton, "translationY", 100f, 0f);
        translateYAnimator.setDuration(200);
        translateYAnimator.setStartDelay(75L);
        translateYAnimator.setInterpolator(new DecelerateInterpolator());
        translateYAnimator.start();

        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(headerButton, "alpha", 0f, 1f);
        fadeAnimator.setDuration(200);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.start();

        fadeAnimator = ObjectAnimator.ofFloat(mediaButton, "alpha", 0f, 1f);
        fadeAnimator.setDuration(200);
        fadeAnimator.setStartDelay(25L);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.start();

        fadeAnimator = ObjectAnimator.ofFloat(songButton, "alpha", 0f, 1f);
        fadeAnimator.setDuration(200);
        fadeAnimator.setStartDelay(50L);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.start();

        fadeAnimator = ObjectAnimator.ofFloat(itemButton, "alpha", 0f, 1f);
        fadeAnimator.setDuration(200);
        fadeAnimator.setStartDelay(75L);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        // Only the item fade clears isAnimating; with equal durations it starts last and ends
        // last, at 75 + 200 = 275 ms.
        fadeAnimator.addListener(new Animator.AnimatorListener() {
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
        fadeAnimator.start();
    }

    /**
     * The container is made visible before animating so the buttons are drawn as they fade in, and
     * the flag is saved so a recreated view reopens in the same state.
     */
    private void openMenu() {
        floatingActionMenuContainer.setVisibility(View.VISIBLE);
        animateMenuOpen();
        viewModel.setMenuOpen(true);
    }

    /**
     * Decides from the container's visibility rather than the view model flag; the container
     * becomes GONE only when the close animation ends, and isAnimating drops presses until then.
     */
    private void toggleMenu() {
        if (!isAnimating) {
            if (floatingActionMenuContainer.getVisibility() == View.GONE) {
                openMenu();
            } else {
                closeMenu();
            }
        }
    }

    /**
     * Posts on the scoped bus with -1 as the sequence, whereas drops in the drag listener post a
     * looked-up sequence; linearLayoutType is null when the floating menu is disabled.
     */
    private void postAddItemEvent(String linearLayoutType) {
        getScopedBus().post(new AddPlanItemSelectedEvent(linearLayoutType, -1));
    }

    /**
     * Reverses the opening with a reversed stagger: the button rotates back over 250 ms with
     * anticipate-overshoot, and the buttons slide down 100 px over 250 ms and fade out over 350
     * ms, starting item at 0, song at 50, media at 100 and header at 150 ms.
     */
    private void animateMenuClose() {
        isAnimating = true;

        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(addPlanItemButton, "rotation", 45f, 0f);
        rotateAnimator.setDuration(250);
        rotateAnimator.setInterpolator(new AnticipateOvershootInterpolator());
        rotateAnimator.start();

        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(headerButton, "translationY", 0f, 100f);
        translateYAnimator.setDuration(250);
        translateYAnimator.setStartDelay(150L);
        translateYAnimator.setInterpolator(new AnticipateInterpolator());
        translateYAnimator.start();

        translateYAnimator = ObjectAnimator.ofFloat(mediaButton, "translationY", 0f, 100f);
        translateYAnimator.setDuration(250);
        translateYAnimator.setStartDelay(100L);
        translateYAnimator.setInterpolator(new AnticipateInterpolator());
        translateYAnimator.start();

        translateYAnimator = ObjectAnimator.ofFloat(songButton, "translationY", 0f, 100f);
        translateYAnimator.setDuration(250);
        translateYAnimator.setStartDelay(50L);
        translateYAnimator.setInterpolator(new AnticipateInterpolator());
        translateYAnimator.start();

        translateYAnimator = ObjectAnimator.ofFloat(itemButton, "translationY", 0f, 100f);
        translateYAnimator.setDuration(250);
        translateYAnimator.setInterpolator(new AnticipateInterpolator());
        translateYAnimator.start();

        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(headerButton, "alpha", 1f, 0f);
        fadeAnimator.setDuration(350);
        fadeAnimator.setStartDelay(150L);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        // The header fade starts last and ends at 150 + 350 = 500 ms, after every other close
        // animator, so its end listener is where the container becomes GONE and isAnimating
        // clears.
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                floatingActionMenuContainer.setVisibility(View.GONE);
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeAnimator.start();

        fadeAnimator = ObjectAnimator.ofFloat(mediaButton, "alpha", 1f, 0f);
        fadeAnimator.setDuration(350);
        fadeAnimator.setStartDelay(100L);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.start();

        fadeAnimator = ObjectAnimator.ofFloat(songButton, "alpha", 1f, 0f);
        fadeAnimator.setDuration(350);
        fadeAnimator.setStartDelay(50L);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.start();

        fadeAnimator = ObjectAnimator.ofFloat(itemButton, "alpha", 1f, 0f);
        fadeAnimator.setDuration(350);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        fadeAnimator.start();
    }

    /**
     * Saves the closed flag at once, while the container stays VISIBLE until the close animation
     * ends.
     */
    private void closeMenu() {
        animateMenuClose();
        viewModel.setMenuOpen(false);
    }

    /**
     * Ignores views without a String type tag; for tagged ones it posts the add event first and
     * then logs an analytics event named after the type, and a type outside the four cases posts
     * but logs nothing.
     */
    private final View.OnClickListener itemClickListener = view -> {
        if (view.getTag(R.id.FLOATING_ACTION_MENU_ITEM_TYPE_KEY) instanceof String) {
            postAddItemEvent((String) view.getTag(R.id.FLOATING_ACTION_MENU_ITEM_TYPE_KEY));
            switch (view.getTag(R.id.FLOATING_ACTION_MENU_ITEM_TYPE_KEY).toString()) {
                case "header":
                    AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Add Header Tapped");
                    break;
                case "media":
                    AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Add Media Tapped");
                    break;
                case "song":
                    AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Add Song Tapped");
                    break;
                case "item":
                    AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Add Item Tapped");
                    break;
            }
        }
    };

    /**
     * Starts a drag instead of a tap: the type goes into a Bundle under
     * floating_action_menu_item_type, the key OrderOfServiceFloatingActionMenuOnDragListener reads
     * on drop.
     */
    private final View.OnLongClickListener itemLongClickListener = view -> {
        DragShadowBuilder dragShadow;
        Bundle dragStateBundle = new Bundle();
        dragStateBundle.putString("floating_action_menu_item_type",
                (String) view.getTag(R.id.FLOATING_ACTION_MENU_ITEM_TYPE_KEY));
        // Clears the pressed state so the button is not drawn pressed while the drag runs.
        view.setPressed(false);
        // findViewById on a view also matches the view itself, so this returns the button whose id
        // was stored in its tag; the int cast throws if that tag is absent.
        View viewTarget = view.findViewById((int) view.getTag(R.id.FLOATING_ACTION_MENU_VIEW_ID_KEY));
        // The shadow takes the button's current width and height, and its overlay hook only paints
        // Color.TRANSPARENT.
        dragShadow = new DragShadowBuilder(viewTarget, viewTarget.getWidth(), viewTarget.getHeight()) {
            @Override
            public void onDrawOverlay(Canvas canvas) {
                canvas.drawColor(Color.TRANSPARENT);
            }
        };
        // No ClipData is passed and flags are 0, so the Bundle travels only as local state, which
        // DragEvent.getLocalState returns to listeners in the same activity.
        view.startDrag(null, dragShadow, dragStateBundle, 0);
        switch (view.getTag(R.id.FLOATING_ACTION_MENU_ITEM_TYPE_KEY).toString()) {
            case "header":
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Add Header Dragged");
                break;
            case "media":
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Add Media Dragged");
                break;
            case "song":
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Add Song Dragged");
                break;
            case "item":
                AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(), "Add Item Dragged");
                break;
        }
        // Returning true consumes the long press, so the tap listener does not also fire.
        return true;
    };

    /**
     * With the boolean resource true the button toggles the menu; otherwise it posts an add event
     * with a null type straight away.
     */
    private void onAddButtonClick(View v) {
        if (getResources().getBoolean(R.bool.allow_floating_action_menu)) {
            toggleMenu();
        } else {
            postAddItemEvent(null);
        }
    }

    /**
     * Closes through closeMenu directly, without the isAnimating check or the visibility test that
     * toggleMenu applies.
     */
    @Subscribe
    public void onCloseOrderOfServiceAddItemMenu(final CloseOrderOfServiceAddItemMenu e) {
        closeMenu();
    }

}
