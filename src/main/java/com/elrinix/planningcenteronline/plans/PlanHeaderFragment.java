/*
 * Shows the header of one plan: the service type name, plan title, dates, optional blurred series
 * artwork, previous and next buttons, and an actions menu. The ids passed to newInstance are read
 * back in onCreate. onViewCreated then observes three LiveData sources from PlanHeaderViewModel,
 * whose callbacks set currentPlan, the schedule section and isMusicStandEnabled. Clicks do not act
 * directly; they post events on the scoped Otto bus, and this fragment, registered in onCreate,
 * receives the actions-menu, printing and title-save events through its @Subscribe methods. Each
 * time the actions menu is shown, it is filtered by currentPlan's permissions, the organization
 * flag and the install flags refreshed in onResume.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.plans.PlansApiConstants;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SeriesDataHelper;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.Series;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.blur.StackBlurManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.events.InitiatePlanPrintingEvent;
import com.elrinix.planningcenteronline.plans.events.PlanPlanForMusicStandSelectedEvent;
import com.elrinix.planningcenteronline.plans.events.SavePlanTitleEvent;
import com.elrinix.planningcenteronline.plans.events.ShowNextPlanEvent;
import com.elrinix.planningcenteronline.plans.events.ShowPlanActionsMenuEvent;
import com.elrinix.planningcenteronline.plans.events.ShowPreviousPlanEvent;
import com.elrinix.planningcenteronline.plans.live.events.PlanLiveSelectedEvent;
import com.elrinix.planningcenteronline.plans.printing.PlanPrintingActivity;

import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.squareup.otto.Subscribe;

public class PlanHeaderFragment extends PlanningCenterOnlineBaseFragment {

    public static final String FRAGMENT_CLASS_NAME = "com.elrinix.planningcenteronline.plans.PlanHeaderFragment";

    /**
     * ButterKnife.bind in onCreateView fills these view fields, and unbind sets them back to null,
     * so they can only be used while the fragment's view exists.
     */
    @BindView(R.id.series_artwork_image)
    protected ImageView seriesArtworkImage;
    @BindView(R.id.service_type_name_small)
    protected TextView serviceTypeNameSmallTextView;
    @BindView(R.id.service_type_name_large)
    protected TextView serviceTypeNameLargeTextView;
    @BindView(R.id.plan_title)
    protected TextView planTitleTextView;
    @BindView(R.id.plan_dates)
    protected TextView planDatesTextView;
    @BindView(R.id.previous_plan_button)
    protected View previousPlanButton;
    /**
     * Each header control has a plain icon and an artwork icon in the same place, and
     * setArtworkMode makes exactly one of each pair visible.
     */
    @BindView(R.id.plan_previous_no_artwork)
    protected ImageView planPreviousNoArtwork;
    @BindView(R.id.plan_previous_artwork)
    protected ImageView planPreviousArtwork;
    @BindView(R.id.next_plan_button)
    protected View nextPlanButton;
    @BindView(R.id.plan_next_no_artwork)
    protected ImageView planNextNoArtwork;
    @BindView(R.id.plan_next_artwork)
    protected ImageView planNextArtwork;
    @BindView(R.id.plan_actions_button)
    protected View planActionsButton;
    @BindView(R.id.plan_actions_no_artwork)
    protected ImageView planActionsNoArtwork;
    @BindView(R.id.plan_actions_artwork)
    protected ImageView planActionsArtwork;

    /**
     * These four views are passed to statusSectionHelper on every schedule update; onCreateView
     * hides the position and unconfirmed sections until then.
     */
    @BindView(R.id.plan_header_schedule_info_section)
    protected View scheduleInfoSection;
    @BindView(R.id.position_status_section)
    protected ViewGroup positionStatusSection;
    @BindView(R.id.unconfirmed_requests_section)
    protected ViewGroup unconfirmedRequestsSection;
    @BindView(R.id.unconfirmed_requests_container)
    protected ViewGroup unconfirmedRequestsContainer;

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * These data helpers come from factory singletons and are passed to the view model loaders in
     * onViewCreated.
     */
    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
    private final PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    private final PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    private final SeriesDataHelper seriesDataHelper = PlanDataHelperFactory.getInstance().getSeries();

    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * The last artwork URL a load was started for. updatePlan compares each new URL against it, so
     * a repeated plan emission with the same artwork does not download and blur the image again.
     * It starts null, so the first valid URL always triggers a load.
     */
    private String seriesArtworkUrl;

    private int organizationId;
    private int planId;
    private int serviceTypeId;
    private int currentUserId;
    private int organizationAccountCenterId;
    /**
     * These flags start false, so their menu items stay hidden until the organization arrives and
     * onResume checks which packages are installed.
     */
    private boolean isMusicStandEnabled = false;
    private boolean isMusicStandInstalled = false;
    private boolean isHeadcountsInstalled = false;

    /**
     * Stays null until the first non-null plan arrives and is never set back to null. The
     * permission checks treat null as no permission.
     */
    private Plan currentPlan;

    /**
     * Handed to statusSectionHelper in onCreate; this class does nothing else with it.
     */
    private final List<PlanPerson> planPersons = new ArrayList<>();
    private PlanHeaderStatusSectionHelper statusSectionHelper;

    /**
     * Stores the three ids in the arguments bundle under the keys that onCreate reads, so they
     * survive when the fragment is recreated.
     */
    public static PlanHeaderFragment newInstance(int organizationId, int serviceTypeId, int planId) {
        PlanHeaderFragment planHeaderFragment = new PlanHeaderFragment();
        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        planHeaderFragment.setArguments(args);
        return planHeaderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws if the fragment was built without arguments, so create it
        // through newInstance. A missing key reads as 0.
        organizationId = requireArguments().getInt("organization_id");
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");
        // The current person id and the legacy organization id are read once for each fragment
        // instance and used later by the view model and the music-stand event.
        currentUserId = peopleDataHelper.getCurrentPersonId(getActivity());
        organizationAccountCenterId = organizationDataHelper.getOrganizationLegacyId(getActivity());

        // Registering here, before any view exists, lets the bus deliver the menu, printing and
        // title events to this fragment.
        getScopedBus().register(this);

        // The helper needs the child fragment manager and the activity, so it is built here rather
        // than with the field initializers.
        statusSectionHelper = new PlanHeaderStatusSectionHelper(planPersons, organizationId, serviceTypeId, planId,
                getChildFragmentManager(), requireActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.plan_header_fragment, container, false);
        ButterKnife.bind(this, view);
        // Both sections stay hidden until statusSectionHelper binds schedule data, and both
        // navigation buttons stay disabled until updatePlan sees non-zero neighbour ids.
        positionStatusSection.setVisibility(View.GONE);
        unconfirmedRequestsSection.setVisibility(View.GONE);
        previousPlanButton.setOnClickListener(this::onPreviousPlanClicked);
        previousPlanButton.setEnabled(false);
        nextPlanButton.setOnClickListener(this::onNextPlanClicked);
        nextPlanButton.setEnabled(false);
        planActionsButton.setOnClickListener(this::onPlanActionsClicked);
        // The header starts in the plain style and switches to artwork only after an image loads
        // successfully.
        setArtworkMode(false);
        PCOAnimationUtils.enableLayoutTransitions(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers use the view lifecycle as owner, so each new view receives the current
        // values and the bound views exist when the callbacks run.
        PlanHeaderViewModel planHeaderViewModel = new ViewModelProvider(this).get(PlanHeaderViewModel.class);
        planHeaderViewModel.loadPersonSchedulePlans(currentUserId, planId, plansDataHelper)
                .observe(getViewLifecycleOwner(), this::updateScheduleInfo);
        planHeaderViewModel.loadPlan(planId, plansDataHelper, seriesDataHelper)
                .observe(getViewLifecycleOwner(), this::updatePlan);
        planHeaderViewModel.loadOrganization(organizationId, organizationDataHelper)
                .observe(getViewLifecycleOwner(), this::updateMusicStandEnabled);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any popup the status helper is showing when the fragment pauses.
        statusSectionHelper.dismissPopup();
    }

    @Subscribe
    public void onInitiatePlanPrinting(InitiatePlanPrintingEvent event) {
        // Printing can be requested from elsewhere on the bus; this takes the same path as the
        // printing menu item.
        openPrinting();
    }

    @Subscribe
    public void onPlanActionsMenu(ShowPlanActionsMenuEvent event) {

        // The popup is anchored to the view carried in the event; when onPlanActionsClicked posts
        // the event, that view is the actions button.
        PopupMenu planActionsMenu = new PopupMenu(requireActivity(), event.getAnchorView());
        planActionsMenu.inflate(R.menu.plan_header_actions);


        Menu menu = planActionsMenu.getMenu();
        // Music Stand needs both the organization setting and the installed app, and a loaded
        // plan. The install flags are refreshed in onResume.
        if (!(isMusicStandEnabled && isMusicStandInstalled) || currentPlan == null) {
            menu.removeItem(R.id.open_in_music_stand);
        }

        if (!isHeadcountsInstalled) {
            menu.removeItem(R.id.open_headcounts);
        }

        // Printing is offered only when the loaded plan allows viewing its order.
        if (!canViewPlanOrder()) {
            menu.removeItem(R.id.plan_printing);
        }

        // Renaming and Live both require PermissionHelper.hasLevelAtLeast with level 6 on the
        // plan's permissions.
        if (!canEditPlanTitle()) {
            menu.removeItem(R.id.rename_plan);
        }

        if (!canUseLive()) {
            menu.removeItem(R.id.plan_live);
        }

        planActionsMenu.setOnMenuItemClickListener(this::onPlanActionSelected);

        // Icons are forced on only when the popup's menu is a MenuBuilder.
        if (planActionsMenu.getMenu() instanceof MenuBuilder) {
            planActionsMenu.setForceShowIcon(true);
        }
        planActionsMenu.show();

    }

    @Subscribe
    public void onSavePlanTitleEvent(SavePlanTitleEvent event) {

        // Builds a partial Plan that holds only the service type id, id and title taken from the
        // event. The request path uses the fragment's own serviceTypeId and planId.
        Plan updatedPlan = new Plan();
        updatedPlan.setServiceTypeId(event.serviceTypeId);
        updatedPlan.setId(event.planId);
        updatedPlan.setPlanTitle(event.planTitle);
        apiServiceHelper.updatePlan(getActivity(), serviceTypeId, planId, updatedPlan);

    }

    private void onPreviousPlanClicked(View previousPlanButton) {
        // Previous and next navigation is only posted here; no subscriber for these events is
        // defined in this class.
        getScopedBus().post(new ShowPreviousPlanEvent());
    }

    private void onNextPlanClicked(View nextButton) {
        getScopedBus().post(new ShowNextPlanEvent());
    }

    private void onPlanActionsClicked(View actionsButton) {
        getScopedBus().post(new ShowPlanActionsMenuEvent(actionsButton));
    }

    private boolean canViewPlanOrder() {
        // When currentPlan is null this returns false, so the printing item stays hidden until a
        // plan has loaded.
        return currentPlan != null && currentPlan.isCanViewOrder();
    }

    private boolean canEditPlanTitle() {
        return currentPlan != null && PermissionHelper.hasLevelAtLeast(
                currentPlan.getPermissions(),
                6);
    }

    private boolean canUseLive() {
        return currentPlan != null && PermissionHelper.hasLevelAtLeast(
                currentPlan.getPermissions(),
                6
        );
    }

    /**
     * Returns true for the ids it handles and false for any other id. The rename item reads
     * currentPlan without a null check; that item is only added when canEditPlanTitle found a
     * non-null currentPlan, and currentPlan is never cleared afterwards.
     */
    private boolean onPlanActionSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.open_in_music_stand:
                openMusicStand();
                return true;
            case R.id.open_headcounts:
                openHeadcounts();
                return true;
            case R.id.plan_printing:
                openPrinting();
                return true;
            case R.id.plan_live:
                openLive();
                return true;
            case R.id.rename_plan:
                showEditPlanTitleDialog(
                        serviceTypeId,
                        planId,
                        currentPlan.getPlanTitle()
                );
                return true;
            case R.id.open_in_browser:
                openPlanInBrowser();
                return true;
            default:
                return false;
        }
    }

    private boolean hasSeriesArtwork(Series series) {
        // Accepts the artwork only if it is non-null, non-empty and uses an http or https scheme.
        // For example, a file-scheme URI fails this check, and updatePlan falls back to the plain
        // style.
        return series.getArtworkForMobile() != null && !series.getArtworkForMobile().equals("") && isHttpUrl(series.getArtworkForMobile());
    }

    private boolean isHttpUrl(String url) {
        // Universal Image Loader's Scheme.ofUri classifies the URI by its prefix; any result other
        // than HTTP or HTTPS is rejected.
        ImageDownloader.Scheme urlScheme = ImageDownloader.Scheme.ofUri(url);
        return (urlScheme == ImageDownloader.Scheme.HTTP || urlScheme == ImageDownloader.Scheme.HTTPS);
    }

    private void updateScheduleInfo(List<Plan> schedulePlans) {
        // The helper receives the schedule plans and the four views, and it decides how to fill
        // those sections and whether to show them.
        statusSectionHelper.bindPlanHeader(
                schedulePlans,
                scheduleInfoSection,
                unconfirmedRequestsContainer,
                positionStatusSection,
                unconfirmedRequestsSection
        );
    }

    private void updatePlan(Plan plan) {
        // A null emission is ignored, so the header keeps showing whatever it showed before.
        if (plan != null) {
            currentPlan = plan;
            serviceTypeNameSmallTextView.setText(plan.getServiceTypeName());
            serviceTypeNameSmallTextView.setVisibility(TextUtils.isEmpty(plan.getPlanTitle()) ? View.VISIBLE : View.GONE);
            serviceTypeNameLargeTextView.setText(plan.getServiceTypeName());
            serviceTypeNameLargeTextView.setVisibility(TextUtils.isEmpty(plan.getPlanTitle()) ? View.GONE : View.VISIBLE);
            planTitleTextView.setText(plan.getPlanTitle());
            planTitleTextView.setVisibility(TextUtils.isEmpty(plan.getPlanTitle()) ? View.GONE : View.VISIBLE);
            // Example: with an empty title, only the large service type name shows. With a title
            // such as a sermon name, the small service type name appears above the title and the
            // large name is hidden.
            if (TextUtils.isEmpty(plan.getPlanTitle())) {
                serviceTypeNameSmallTextView.setVisibility(View.GONE);
                serviceTypeNameLargeTextView.setVisibility(View.VISIBLE);
                planTitleTextView.setVisibility(View.GONE);
            } else {
                serviceTypeNameSmallTextView.setVisibility(View.VISIBLE);
                serviceTypeNameLargeTextView.setVisibility(View.GONE);
                planTitleTextView.setVisibility(View.VISIBLE);
            }
            planDatesTextView.setText(plan.getShortDates());
            // A neighbour id of 0 disables its button. For example, getNextPlanId() returning 0
            // leaves the next button disabled.
            previousPlanButton.setEnabled(plan.getPrevPlanId() != 0);
            nextPlanButton.setEnabled(plan.getNextPlanId() != 0);
            if (plan.getSeries() != null && hasSeriesArtwork(plan.getSeries())) {
                // The artwork is reloaded only when the URL differs from the last one started; a
                // matching URL leaves the current image in place.
                if (!plan.getSeries().getArtworkForMobile().equals(seriesArtworkUrl)) {
                    seriesArtworkUrl = plan.getSeries().getArtworkForMobile();
                    loadSeriesArtwork();
                }
            } else {
                // When the series is missing or its artwork fails hasSeriesArtwork, the header
                // switches back to the plain style.
                setArtworkMode(false);
            }
        }
    }

    private void loadSeriesArtwork() {
        if (seriesArtworkUrl != null) {
            // The requested size is the artwork view's current width and height at the moment of
            // the call.
            imageLoader.loadImage(
                seriesArtworkUrl,
                    new ImageSize(seriesArtworkImage.getWidth(), seriesArtworkImage.getHeight()),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The load finishes asynchronously and may complete after the fragment
                            // has left its activity. requireActivity and getResources would throw
                            // then, so the result is dropped.
                            if (isAdded() && !isRemoving()) {
                                // Blur the artwork and darken it with a scrim before showing it behind the header
                                StackBlurManager stackBlurManager = new StackBlurManager(loadedImage);
                                // The blur result is copied into a mutable ARGB_8888 bitmap
                                // because a Canvas can only draw into a mutable bitmap.
                                Bitmap modifiedBitmap = stackBlurManager.blur(16).copy(
                                        Bitmap.Config.ARGB_8888, true);
                                Canvas canvas = new Canvas(modifiedBitmap);
                                // drawColor blends the scrim colour over the whole blurred image
                                // so the light header text stays readable.
                                canvas.drawColor(ContextCompat.getColor(requireActivity(), R.color.darker_scrim_color));
                                seriesArtworkImage.setImageDrawable(new BitmapDrawable(getResources(),
                                        modifiedBitmap));
                                setArtworkMode(true);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            if (isAdded() && !isRemoving()) {
                                // A failed download leaves the header in the plain style, guarded
                                // like the success path.
                                setArtworkMode(false);
                            }
                        }
                    }
            );
        }
    }

    private void updateMusicStandEnabled(Organization organization) {
        // A null organization is ignored. The flag is only read when the menu opens, so a change
        // takes effect the next time the menu is shown.
        if (organization != null) {
            if (isMusicStandEnabled != organization.isMusicStandEnabled()) {
                isMusicStandEnabled = organization.isMusicStandEnabled();
            }
        }
    }

    private void showEditPlanTitleDialog(int serviceTypeId, int planId, String title) {
        EditPlanTitleFragment editPlanTitleFragment = EditPlanTitleFragment.newInstance(
                serviceTypeId,
                planId,
                title
        );
        // The dialog goes on the child fragment manager under EditPlanTitleFragment.TAG, seeded
        // with the current title.
        editPlanTitleFragment.show(getChildFragmentManager(), EditPlanTitleFragment.TAG);
    }

    private void openPlanInBrowser() {
        Intent plansWebViewIntent = new Intent(Intent.ACTION_VIEW);
        // Inserts planId from the arguments into the format string from PlansApiConstants, so this
        // works even before the plan has loaded.
        plansWebViewIntent.setData(Uri.parse(String.format(PlansApiConstants.planDetailViaWeb(), planId)));
        startActivity(plansWebViewIntent);
    }

    // Switches the header colors and icons between the artwork and the plain style
    private void setArtworkMode(boolean showArtwork) {
        // INVISIBLE rather than GONE keeps the hidden images' space in the layout, so switching
        // modes does not move the header. Every color lookup uses requireActivity, so this may
        // only run while the fragment is attached.
        seriesArtworkImage.setVisibility(showArtwork ? View.VISIBLE : View.INVISIBLE);

        serviceTypeNameSmallTextView.setTextColor(
                showArtwork ?
                        ContextCompat.getColor(requireActivity(),
                                R.color.plan_header_secondary_title_artwork_text_color) :
                        ContextCompat.getColor(requireActivity(),
                                R.color.plan_header_secondary_title_text_color)
        );
        serviceTypeNameLargeTextView.setTextColor(
                showArtwork ?
                        ContextCompat.getColor(requireActivity(),
                                R.color.plan_header_primary_title_artwork_text_color) :
                        ContextCompat.getColor(requireActivity(),
                                R.color.plan_header_primary_title_text_color)
        );
        planTitleTextView.setTextColor(
                showArtwork ?
                        ContextCompat.getColor(requireActivity(),
                                R.color.plan_header_primary_title_artwork_text_color) :
                        ContextCompat.getColor(requireActivity(),
                                R.color.plan_header_primary_title_text_color)
        );

        planPreviousArtwork.setVisibility(showArtwork ? View.VISIBLE : View.INVISIBLE);
        planPreviousNoArtwork.setVisibility(showArtwork ? View.INVISIBLE : View.VISIBLE);

        planNextArtwork.setVisibility(showArtwork ? View.VISIBLE : View.INVISIBLE);
        planNextNoArtwork.setVisibility(showArtwork ? View.INVISIBLE : View.VISIBLE);
        planDatesTextView.setTextColor(
                showArtwork ?
                        ContextCompat.getColor(requireActivity(),
                                R.color.plan_header_dates_artwork_text_color) :
                        ContextCompat.getColor(requireActivity(),
                                R.color.plan_header_dates_text_color)
        );

        planActionsArtwork.setVisibility(showArtwork ? View.VISIBLE : View.INVISIBLE);
        planActionsNoArtwork.setVisibility(showArtwork ? View.INVISIBLE : View.VISIBLE);
    }

    private void openLive() {
        // Live is opened by a subscriber to this event; this method only posts the event and
        // records an analytics event.
        getScopedBus().post(
                new PlanLiveSelectedEvent(
                        organizationId,
                        serviceTypeId,
                        planId
                )
        );
        AnalyticsManager.getInstance().trackEventWithAttributes(getActivity(),
                "Services Live Opened From Plan Summary Header");

    }

    private void openPrinting() {
        // PlanPrintingActivity builds its own intent from the service type and plan ids.
        Intent printIntent = PlanPrintingActivity.createIntent(
                getActivity(),
                serviceTypeId,
                planId
        );
        startActivity(printIntent);
    }

    private void openHeadcounts() {
        PackageManager packageManager = requireActivity().getPackageManager();
        // The menu shows this item only while isHeadcountsInstalled is true, as of the last
        // onResume.
        Intent homeIntent = packageManager.getLaunchIntentForPackage("com.elrinix.headcounts");
        startActivity(homeIntent);

    }

    private void openMusicStand() {
        // Reads dates and the service type name from currentPlan; the menu offers this item only
        // when currentPlan is non-null.
        getScopedBus().post(new PlanPlanForMusicStandSelectedEvent(
                organizationId,
                organizationAccountCenterId,
                serviceTypeId,
                planId,
                currentPlan.getDates(),
                currentPlan.getServiceTypeName()
        ));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so an app installed or removed while the fragment was in the
        // background is reflected the next time the menu opens.
        isMusicStandInstalled = isAppInstalled("com.elrinix.musicstand");
        isHeadcountsInstalled = isAppInstalled("com.elrinix.headcounts");
    }

    private boolean isAppInstalled(String packageName) {
        return AndroidRuntimeUtils.isPackageInstalled(getActivity(), packageName);
    }

}
