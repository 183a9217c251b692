/*
 * Shows a plan's files as one vertical list made of three sections: service-type attachments, the
 * plan's own attachments, and attachments gathered from plan items. Each section has its own
 * adapter, and a ConcatAdapter joins them in that order. onCreate reads the ids from the arguments
 * and subscribes to view-model live data for attachments, the plan, the service type and the
 * organization. Each observer rebuilds its section and then refreshes the empty view. Tapping a
 * row may update the metronome arrangement for expanded audio, then posts an attachment-selected
 * event on the scoped bus. Two action views open the media player or post a music-stand event.
 */
package com.elrinix.planningcenteronline.plans.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.metronome.persistence.MetronomeDataHelperFactory;
import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.metronome.repositories.MetronomeRepository;
import com.elrinix.metronome.repositories.MetronomeRepositoryFactory;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.plans.SeriesDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentContainer;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.attachments.events.AttachmentSelectedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.plans.events.PlanOpenMediaPlayerEvent;
import com.elrinix.planningcenteronline.plans.events.PlanPlanForMusicStandSelectedEvent;

import java.util.ArrayList;
import java.util.List;

public class PlanAttachmentsFragment extends PlanningCenterOnlineBaseFragment {

    public static final String className = "com.elrinix.planningcenteronline.plans.attachments.PlanAttachmentsFragment";

    /**
     * Made visible by updateEmptyView when all three adapters together report zero rows, headers
     * included.
     */
    @BindView(android.R.id.empty)
    protected View emptyView;

    /**
     * Gets a vertical LinearLayoutManager in onCreateView and concatAdapter in onViewCreated.
     */
    @BindView(android.R.id.list)
    protected RecyclerView planAttachmentsRecyclerView;

    @BindView(R.id.plan_play_media)
    protected View playMediaAction;

    @BindView(R.id.plan_open_music_stand)
    protected View openInMusicStandAction;

    /**
     * The plan-items adapter uses planItemClickListener, which passes the row's arrangement id to
     * the metronome; the other two adapters use attachmentClickListener.
     */
    private PlanAttachmentContainersRecyclerAdapter planItemsAdapter;
    private PlanAttachmentContainersRecyclerAdapter planAdapter;
    private PlanAttachmentContainersRecyclerAdapter serviceTypeAdapter;


    /**
     * Built in onCreate rather than with the view, so it and its three adapters are already filled
     * when a recreated view attaches it again.
     */
    private ConcatAdapter concatAdapter;

    /**
     * Stays null until a non-null service type arrives; sendAttachmentSelected then treats
     * attachment types as disabled.
     */
    private ServiceType serviceType;
    /**
     * Starts as the value from the arguments and is replaced by the loaded service type's name; it
     * is the label of the service-type header row.
     */
    private String serviceTypeName;

    private int serviceTypeId;
    private int planId;
    private Plan plan;
    private int organizationId;
    /**
     * Filled once in onCreate from the organization helper's legacy id and sent with the
     * music-stand event.
     */
    private int organizationAccountCenterId;

    /**
     * Both flags start false, so the music-stand action stays hidden until the organization
     * enables it and onResume finds the package installed.
     */
    private boolean musicStandEnabled = false;
    private boolean musicStandInstalled = false;

    /**
     * Latest service-type attachments, kept so the section can be rebuilt when only the service
     * type's name changes.
     */
    private final List<Attachment> attachments = new ArrayList<>();

    private boolean isMusicStandInstalled() {
        return AndroidRuntimeUtils.isPackageInstalled(getActivity(), "com.elrinix.musicstand");
    }

    // Service type and plan attachments have no arrangement to select in the metronome
    private final View.OnClickListener attachmentClickListener = v -> {
        // The adapter is expected to store each row's AttachmentContainer as the clicked view's
        // tag; getContainer casts it back.
        Attachment attachment = getContainer(v).getAttachment();
        if (attachment.isExpandedAudio()) {
            // -1 is passed because these rows carry no arrangement.
            this.metronomeRepository.updateCurrentArrangement(-1, this.metronomeValuesDataHelper, getActivity());
        }
        sendAttachmentSelected(attachment);
    };

    private final View.OnClickListener planItemClickListener = v -> {
        AttachmentContainer attachmentContainer = getContainer(v);
        Attachment attachment = attachmentContainer.getAttachment();
        if (attachment.isExpandedAudio()) {
            // Only a positive arrangement id is passed on; for example 42 stays 42, while 0 or a
            // negative value becomes -1.
            this.metronomeRepository.updateCurrentArrangement(attachmentContainer.getArrangementId() > 0 ? attachmentContainer.getArrangementId() : -1, this.metronomeValuesDataHelper, getActivity());
        }
        sendAttachmentSelected(attachment);
    };

    private void onPlayMediaClicked(View view) {
        openMediaPlayer();
    }

    private void onOpenInMusicStandClicked(View view) {
        openPlanInMusicStand();
    }

    /**
     * The four argument keys must match the ones onCreate reads back; a missing int key would read
     * as 0.
     */
    public static PlanAttachmentsFragment newInstance(int organizationId, int serviceTypeId, int planId, String serviceTypeName) {
        PlanAttachmentsFragment planAttachmentsFragment = new PlanAttachmentsFragment();

        Bundle args = new Bundle();
        args.putInt("organization_id", organizationId);
        args.putInt("service_type_id", serviceTypeId);
        args.putInt("plan_id", planId);
        args.putString("service_type_name", serviceTypeName);

        planAttachmentsFragment.setArguments(args);
        return planAttachmentsFragment;
    }

    /**
     * Helpers are taken from singleton factories when the fragment is constructed and handed to
     * the view model in onCreate.
     */
    protected PlanItemsDataHelper planItemsDataHelper = PlanDataHelperFactory.getInstance().getPlanItems();
    protected AttachmentsDataHelper attachmentsDataHelper = SharedDataHelperFactory.getInstance().getAttachmentsDataHelper();
    protected PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
    protected SeriesDataHelper seriesDataHelper = PlanDataHelperFactory.getInstance().getSeries();
    protected ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();
    private final OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    private final MetronomeCurrentValuesDataHelper metronomeValuesDataHelper = MetronomeDataHelperFactory.getInstance().getCurrentValuesDataHelper();

    private final MetronomeRepository metronomeRepository = MetronomeRepositoryFactory.getInstance().getRepository();

    @Override
    protected void onInitialize() {
        AnalyticsManager.getInstance().trackItemEvent(getActivity(), PlanAttachmentsFragment.class, "Files", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws if the fragment was created without arguments, so it must come
        // from newInstance.
        organizationId = requireArguments().getInt("organization_id");
        serviceTypeId = requireArguments().getInt("service_type_id");
        planId = requireArguments().getInt("plan_id");
        serviceTypeName = requireArguments().getString("service_type_name");
        organizationAccountCenterId = organizationDataHelper.getOrganizationLegacyId(getActivity());

        // Scoped to this fragment, so the model's live data survives configuration changes instead
        // of being reloaded.
        PlanAttachmentsViewModel model = new ViewModelProvider(this).get(PlanAttachmentsViewModel.class);

        // Observers use the fragment as owner, and LiveData delivers only once the owner is
        // started, which is after onCreateView has bound emptyView and the other views these
        // callbacks touch.
        model.getAttachmentsLiveData(
                serviceTypeId,
                "ServiceType",
                attachmentsDataHelper
                ).observe(this, this::onServiceTypeAttachmentsChanged);

        model.getLinkedAttachmentsLiveData(
                planId,
                "Plan",
                attachmentsDataHelper
        ).observe(this, this::updatePlanAttachments);

        // This source already delivers finished AttachmentContainer rows, so
        // updatePlanItemAttachments only copies them.
        model.getAttachmentContainersLiveData(
                planId,
                planItemsDataHelper,
                attachmentsDataHelper
        ).observe(this, this::updatePlanItemAttachments);

        model.getPlanLiveData(
                planId,
                plansDataHelper,
                seriesDataHelper
        ).observe(this, this::onPlanChanged);

        model.getServiceTypeLiveData(
                serviceTypeId,
                serviceTypesDataHelper
        ).observe(this, this::onServiceTypeChanged);

        model.getOrganizationLiveData(
                organizationId,
                organizationDataHelper
        ).observe(this, this::onOrganizationChanged);

        // Created before any view exists, so onViewCreated can attach concatAdapter right away.
        serviceTypeAdapter = new PlanAttachmentContainersRecyclerAdapter(attachmentClickListener);
        planAdapter = new PlanAttachmentContainersRecyclerAdapter(attachmentClickListener);
        planItemsAdapter = new PlanAttachmentContainersRecyclerAdapter(planItemClickListener);

        // The argument order sets the on-screen order of the sections.
        concatAdapter = new ConcatAdapter(serviceTypeAdapter, planAdapter, planItemsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.plan_attachments, container, false);
        // Fills the @BindView fields through the generated binding class; every line below that
        // uses those views depends on this running first.
        ButterKnife.bind(this, rootView);
        planAttachmentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        playMediaAction.setOnClickListener(this::onPlayMediaClicked);
        openInMusicStandAction.setOnClickListener(this::onOpenInMusicStandClicked);
        // Applies the current flags to a newly inflated button, which otherwise would show the
        // layout's default visibility.
        updateMusicStandButton();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume because the package can be installed or removed while the
        // fragment is in the background; the button is redrawn only when the result changes.
        boolean updatedMusicStandInstalled = isMusicStandInstalled();
        if (musicStandInstalled != updatedMusicStandInstalled) {
            musicStandInstalled = updatedMusicStandInstalled;
            updateMusicStandButton();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        planAttachmentsRecyclerView.setAdapter(concatAdapter);
        setEmptyStateLoading(0, false);
    }

    private void openPlanInMusicStand() {
        // Nothing is posted before a plan has loaded, because the event carries the plan's dates
        // and service type name.
        if (plan == null) {
            return;
        }
        getScopedBus().post(new PlanPlanForMusicStandSelectedEvent(organizationId, organizationAccountCenterId, serviceTypeId, planId, plan.getDates(), plan.getServiceTypeName()));
    }

    private void openMediaPlayer() {
        getScopedBus().post(new PlanOpenMediaPlayerEvent("Open Media Player From Files"));
    }

    private void sendAttachmentSelected(Attachment attachment) {
        // Falls back to false and a null id list while the service type or plan has not loaded.
        boolean areAttachmentTypesEnabled = false;
        if (serviceType != null) {
            areAttachmentTypesEnabled = serviceType.isAttachmentTypesEnabled();
        }
        String commaSeparateatedAttachmentTypeIds = null;
        if (plan != null) {
            commaSeparateatedAttachmentTypeIds = plan.getCommaSeparatedAttachmentTypeIds();
        }
        getScopedBus().post(new AttachmentSelectedEvent(attachment, areAttachmentTypesEnabled, commaSeparateatedAttachmentTypeIds));
    }

    private void onOrganizationChanged(Organization organization) {
        // A null organization leaves the flag as it was, and the button is redrawn only when the
        // flag really changes.
        if (organization != null && musicStandEnabled != organization.isMusicStandEnabled()) {
            musicStandEnabled = organization.isMusicStandEnabled();
            updateMusicStandButton();
        }
    }

    /**
     * A null plan keeps the previously loaded one, but the options menu is still invalidated so it
     * is rebuilt against the current state.
     */
    private void onPlanChanged(Plan plan) {
        if (plan != null) {
            this.plan = plan;
        }

        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Rebuilds the plan section from scratch each time; a null or empty list leaves the section
     * empty with no header.
     */
    private void updatePlanAttachments(List<Attachment> attachments) {

        List<AttachmentContainer> planAttachmentContainers = new ArrayList<>();

        if (attachments != null) {
            for (Attachment attachment : attachments) {
                // Each row's identifier combines serviceTypeId with the attachment's linked object
                // type and id.
                AttachmentContainer attachmentContainer = new AttachmentContainer(
                        attachment.getFilename(),
                        0,
                        false,
                        AttachmentContainer.generateUniqueIdentifier(
                                String.valueOf(serviceTypeId),
                                attachment.getLinkedObjectType(),
                                attachment.getId()
                        ),
                        attachment);
                planAttachmentContainers.add(attachmentContainer);
            }

            // Header row shown above the plan's own attachments
            if (!planAttachmentContainers.isEmpty()) {
                AttachmentContainer containerHeader = new AttachmentContainer(
                        "This Plan",
                        -1,
                        true,
                        AttachmentContainer.generateUniqueIdentifier(
                                String.valueOf(planId),
                                "Plan"
                        ),
                        null
                );
                // The header is inserted at index 0 after the rows are built; for example two
                // attachments give three rows, the header and then both files.
                planAttachmentContainers.add(0, containerHeader);
            }
        }

        planAdapter.setContainers(planAttachmentContainers);
        updateEmptyView();
    }

    /**
     * Copies into a new list, so a null input simply clears the plan-items section.
     */
    private void updatePlanItemAttachments(List<AttachmentContainer> attachmentContainers) {
        List<AttachmentContainer> planItemAttachmentContainers = new ArrayList<>();

        if (attachmentContainers != null) {
            planItemAttachmentContainers.addAll(attachmentContainers);
        }

        planItemsAdapter.setContainers(planItemAttachmentContainers);
        updateEmptyView();
    }

    /**
     * A null service type keeps the previous one, yet the section is still rebuilt with the
     * current name.
     */
    private void onServiceTypeChanged(ServiceType serviceType) {
        if (serviceType != null) {
            this.serviceType = serviceType;
            serviceTypeName = serviceType.getName();
        }
        rebuildServiceTypeAttachments();
    }

    /**
     * Replaces the cached list completely; a null list empties the service-type section.
     */
    private void onServiceTypeAttachmentsChanged(List<Attachment> serviceTypeAttachments) {
        attachments.clear();
        if (serviceTypeAttachments != null) {
            attachments.addAll(serviceTypeAttachments);
        }
        rebuildServiceTypeAttachments();
    }

    private void updateMusicStandButton() {
        // Shown only when both flags are true; either one false hides it.
        openInMusicStandAction.setVisibility(musicStandInstalled && musicStandEnabled ? View.VISIBLE : View.GONE);
    }

    private void updateEmptyView() {
        emptyView.setVisibility(getTotalItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the service-type section from the cached list; its header uses -2, where the plan
     * section's header uses -1 and file rows use 0.
     */
    private void rebuildServiceTypeAttachments() {
        List<AttachmentContainer> attachmentContainers = new ArrayList<>();
        for (Attachment attachment : attachments) {
            AttachmentContainer attachmentContainer = new AttachmentContainer(
                    attachment.getFilename(),
                    0,
                    false,
                    AttachmentContainer.generateUniqueIdentifier(
                            String.valueOf(serviceTypeId),
                            attachment.getLinkedObjectType(),
                            attachment.getId()
                    ),
                    attachment);
            attachmentContainers.add(attachmentContainer);
        }

        // Header row named after the service type
        if (!attachmentContainers.isEmpty()) {
            AttachmentContainer containerHeader = new AttachmentContainer(
                    serviceTypeName,
                    -2,
                    true,
                    AttachmentContainer.generateUniqueIdentifier(
                            String.valueOf(serviceTypeId),
                            "ServiceType"
                    ),
                    null
            );
            // As in the plan section, the header goes first and appears only when there is at
            // least one file.
            attachmentContainers.add(0, containerHeader);
        }

        serviceTypeAdapter.setContainers(attachmentContainers);
        updateEmptyView();
    }

    /**
     * Throws ClassCastException if the tag holds anything other than an AttachmentContainer.
     */
    private AttachmentContainer getContainer(View view) {
        return ((AttachmentContainer) view.getTag());
    }

    /**
     * Header rows count too, but a header exists only with at least one file beneath it, so any
     * non-zero total means real files are listed.
     */
    private int getTotalItemCount() {
        return serviceTypeAdapter.getItemCount() + planAdapter.getItemCount() + planItemsAdapter.getItemCount();
    }
 }
