/*
 * Shows one media item's details in a single list. The list has a header with the thumbnail and
 * metadata, then attachments, custom properties and the plans that use the media, and each section
 * gets its data from its own loader. Arguments from newInstance fill the fields in onCreate,
 * onCreateView inflates the header and section views, and onViewCreated merges them into one
 * adapter before starting the loaders. The loader callbacks show or hide section headers and swap
 * data into the section adapters. Observers of the current person and of resource statuses,
 * together with the media cursor, set the accessMediaAttachments, hasMedia and hasAttachments
 * flags, which decide the refreshing indicator and whether the add-file row is enabled.
 */
package com.elrinix.planningcenteronline.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.metronome.persistence.MetronomeDataHelperFactory;
import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.metronome.repositories.MetronomeRepository;
import com.elrinix.metronome.repositories.MetronomeRepositoryFactory;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.CryptographyUtils;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineViewModel;
import com.elrinix.planningcenteronline.attachments.AttachmentsUtils;
import com.elrinix.planningcenteronline.attachments.events.AttachmentSelectedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ToolbarProvider;
import com.elrinix.planningcenteronline.media.events.CloseMediaContainerEvent;
import com.elrinix.planningcenteronline.media.events.MediaSchedulePlanSelectedEvent;
import com.elrinix.planningcenteronline.views.ImageViewAwareFixed;
import com.elrinix.planningcenteronline.views.ViewHelper;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.commonsware.cwac.merge.MergeAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class MediaFragment extends PlanningCenterOnlineBaseFragment {

    public static final String CLASS_NAME = MediaFragment.class.getName();

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * constants or the values arrive as defaults.
     */
    private static final String ORGANIZATION_ID = "organization_id";
    private static final String MEDIA_ID = "media_id";
    private static final String MEDIA_TITLE = "media_title";
    private static final String THUMBNAIL_URL = "thumbnail_url";
    private static final String IMAGE_URL = "image_url";
    private static final String EDITING_ENABLED = "editing_enabled";
    private static final String IN_SUB_CONTAINER = "in_sub_container";

    /**
     * Key passed to MediaViewModel.getResourceStatuses; the list it yields only matters as empty
     * versus non-empty in updateAttachmentAccess.
     */
    private static final String CURRENT_PERSON_ATTACHMENT_ACCESS_PERMISSIONS_KEY = "current_person_attachment_access_permissions";

    private int organizationId;
    private int mediaId;
    private String mediaTitle;
    private String thumbnailUrl;
    private String imageUrl;
    private boolean editingEnabled;
    private boolean inSubContainer;

    /**
     * Permission string read from peopleDataHelper in onViewCreated; a level of 6 or higher,
     * together with editingEnabled, shows the add-file container and lets attachments be edited.
     */
    private String accessPermissions;
    /**
     * Change-tracked flags: each one is written only when its new value differs, and a change
     * re-runs updateAddFileVisibility and, for hasMedia and hasAttachments, updateRefreshing as
     * well.
     */
    private boolean accessMediaAttachments;
    private boolean hasMedia;
    private boolean hasAttachments;

    private DisplayImageOptions imageOptions;

    protected View headerView;
    protected ImageView thumbnailView;
    protected ImageView noThumbnailIcon;
    protected TextView mediaTypeView;
    protected TextView lengthView;
    protected TextView creatorView;
    protected TextView themesView;
    protected TextView titleView;

    private View attachmentsHeader;

    @BindView(R.id.add_file_section_container)
    protected View addFileSectionContainer;

    private MediaAttachmentsListAdapter attachmentsAdapter;

    @BindView(R.id.media_detail_list)
    protected ListView mediaDetailList;

    private View addFileSection;
    private View customPropertiesHeader;
    private MediaCustomPropertiesListAdapter customPropertiesAdapter;
    private View scheduleHeader;
    private MediaScheduleListAdapter scheduleAdapter;
    private MergeAdapter concatAdapter;

    /**
     * Backing list shared by reference with customPropertiesAdapter; the custom-properties loader
     * clears and refills it in place, so it must stay the same instance.
     */
    private final ArrayList<CustomField> customFields = new ArrayList<CustomField>();

    private Toolbar toolbar;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private MediaContainerController mediaContainerController;

    /**
     * Set from the parent's ToolbarProvider and used to pick the inverted menu and close icon.
     */
    private boolean toolbarInverted = false;

    protected ResourcesDataHelper resourcesDataHelper;
    protected MediasDataHelper mediasDataHelper;
    protected PlansDataHelper plansDataHelper;
    protected AttachmentsDataHelper attachmentsDataHelper;
    protected PeopleDataHelper peopleDataHelper;
    private PlanningCenterOnlineViewModel viewModel;
    private final MetronomeCurrentValuesDataHelper metronomeValuesDataHelper;
    private final MetronomeRepository metronomeRepository;
    protected ApiServiceHelper apiServiceHelper;

    /**
     * Gets the data helpers, the API helper and the metronome helpers from their factory
     * singletons at construction, so they are already set in every lifecycle callback.
     */
    public MediaFragment() {
        resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
        mediasDataHelper = MediasDataHelperFactory.getInstance().getMediasDataHelper();
        plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        attachmentsDataHelper = SharedDataHelperFactory.getInstance().getAttachmentsDataHelper();
        peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
        apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
        metronomeValuesDataHelper = MetronomeDataHelperFactory.getInstance().getCurrentValuesDataHelper();
        metronomeRepository = MetronomeRepositoryFactory.getInstance().getRepository();
    }

    public boolean allowsInlineEditing() {
        return false;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Cursor over resource records of kind "media" for this mediaId; onCursorLoaded reduces it
        // to the hasMedia flag.
        return resourcesDataHelper.createCursorLoader("media", mediaId, getActivity());
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // hasMedia is true only for a non-null cursor with at least one row; an unchanged value
        // triggers nothing.
        boolean hasMedia = null != data && data.getCount() > 0;
        if (this.hasMedia != hasMedia) {
            this.hasMedia = hasMedia;
            updateRefreshing();
            updateAddFileVisibility();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment takes precedence. When a parent exists but is not a
        // MediaContainerController, the activity is never checked, so mediaContainerController
        // stays null and onCloseClicked does nothing.
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof MediaContainerController) {
                mediaContainerController = (MediaContainerController) getParentFragment();
            }

        } else if (context instanceof MediaContainerController) {
            mediaContainerController = (MediaContainerController) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws IllegalStateException when the fragment has no arguments, so
        // instances must come from newInstance.
        organizationId = this.requireArguments().getInt(ORGANIZATION_ID);
        mediaId = requireArguments().getInt(MEDIA_ID);
        mediaTitle = requireArguments().getString(MEDIA_TITLE);
        this.thumbnailUrl = requireArguments().getString(THUMBNAIL_URL);
        this.imageUrl = requireArguments().getString(IMAGE_URL);
        editingEnabled = requireArguments().getBoolean(EDITING_ENABLED);
        inSubContainer = requireArguments().getBoolean(IN_SUB_CONTAINER);

        // Images are cached in memory and on disk; a fade-in displayer with a duration of 0 shows
        // bitmaps without a visible fade.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0))
                .build();

        // The view model is scoped to the activity, so the current person is shared with other
        // fragments of that activity, while the observer follows this fragment's lifecycle.
        viewModel = new ViewModelProvider(requireActivity())
                .get(PlanningCenterOnlineViewModel.class);
        viewModel.getCurrentPerson(peopleDataHelper)
                .observe(this, this::updateAccessFromPerson);
        // Fragment-scoped view model; its resource-status list drives updateAttachmentAccess.
        MediaViewModel mediaViewModel = new ViewModelProvider(this)
                .get(MediaViewModel.class);
        mediaViewModel.getResourceStatuses(CURRENT_PERSON_ATTACHMENT_ACCESS_PERMISSIONS_KEY, 0, resourcesDataHelper)
                .observe(this, this::updateAttachmentAccess);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // toolbar is assigned in onCreateView from a ToolbarProvider parent. Without one, the menu
        // goes into the host's options menu; with one, the toolbar's menu is cleared and refilled
        // and its clicks are routed to onOptionsItemSelected.
        if (toolbar == null) {
            inflater.inflate(R.menu.media, menu);
        } else {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(toolbarInverted ? R.menu.media_inverted : R.menu.media);
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        }
    }

    /**
     * Loader 0 reads the stored media row and refreshes the header texts each time that row
     * changes.
     */
    private class MediaLoaderHandler implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return mediasDataHelper.observeMediaCursor(mediaId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (null != data && data.moveToFirst()) {
                Media media = mediasDataHelper.cursorToMedia(data);
                // Stored URLs may be relative, so they are resolved the same way as the arguments
                // before the comparison; the thumbnail reloads only when either resolved URL
                // differs from the current one.
                String mediaThumbnailUrl = resolveUrl(media.getThumbnailUrl());
                String mediaImageUrl = resolveUrl(media.getImageUrl());
                if (!TextUtils.equals(thumbnailUrl, mediaThumbnailUrl) ||
                        !TextUtils.equals(imageUrl, mediaImageUrl)) {
                    thumbnailUrl = mediaThumbnailUrl;
                    imageUrl = mediaImageUrl;
                    loadThumbnail();
                }
                titleView.setText(media.getTitle());
                mediaTypeView.setText(ApiUtils.getInstance().formatUnderscoreToTitle(media.getMediaType()));
                lengthView.setText(media.getFormattedLength());
                creatorView.setText(media.getCreator());
                themesView.setText(media.getThemes());
                // Without a thumbnail, show a type icon on a background color derived from the title
                if (TextUtils.isEmpty(thumbnailUrl)) {
                    noThumbnailIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), MediaThumbnailUtils.getMediaTypeIconByName(ApiUtils.getInstance().formatUnderscoreToTitle(media.getMediaType()))));
                    // Non-alphanumeric characters are stripped before hashing, so "Hymn #5!" and
                    // "Hymn 5" both hash "Hymn5" and get the same color.
                    thumbnailView.setBackgroundColor(MediaThumbnailUtils.getThumbnailBackgroundColor(getActivity(), CryptographyUtils.hash(media.getTitle().replaceAll("[^A-Za-z0-9]", ""))));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Loader 2 supplies the attachments cursor for this media. An open, non-empty cursor shows the
     * section header and feeds the adapter; anything else hides the header and clears the adapter.
     */
    private class MediaAttachmentsLoaderHandler implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return mediasDataHelper.observeAttachmentsCursor(mediaId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (null != data && !data.isClosed() && data.getCount() > 0) {
                concatAdapter.setActive(attachmentsHeader, true);
                attachmentsAdapter.swapCursor(data);
            } else {
                concatAdapter.setActive(attachmentsHeader, false);
                attachmentsAdapter.swapCursor(null);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    /**
     * Loader 3 supplies the custom fields for this organization and media, which are copied into
     * customFields. The header shows only for a non-empty list, and notifyDataSetChanged runs in
     * both branches, so a cleared list also empties the rows.
     */
    private class MediaCustomPropertiesDataLoaderHandler implements LoaderManager.LoaderCallbacks<List<CustomField>> {

        @Override
        public Loader<List<CustomField>> onCreateLoader(int id, Bundle args) {
            return mediasDataHelper.observeCustomFields(organizationId, mediaId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<CustomField>> loader, List<CustomField> data) {
            customFields.clear();
            if (null != data && data.size() > 0) {
                concatAdapter.setActive(customPropertiesHeader, true);
                customFields.addAll(data);
            } else {
                concatAdapter.setActive(customPropertiesHeader, false);
            }
            customPropertiesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<CustomField>> loader) {

        }
    }

    /**
     * Loader 4 supplies the plans that use this media; its section is shown and hidden the same
     * way as the attachments section.
     */
    private class MediaScheduleLoaderHandler implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            return plansDataHelper.getMediaPlansCursorLiveData(mediaId, getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (null != data && !data.isClosed() && data.getCount() > 0) {
                concatAdapter.setActive(scheduleHeader, true);
                scheduleAdapter.swapCursor(data);
            } else {
                concatAdapter.setActive(scheduleHeader, false);
                scheduleAdapter.swapCursor(null);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ready = true;
        View view = inflater.inflate(R.layout.media, container, false);
        // Binds mediaDetailList and addFileSectionContainer, which the code below uses.
        ButterKnife.bind(this, view);

        // Relative URLs are resolved against the services web host
        if (thumbnailUrl != null && !thumbnailUrl.equals("") && !thumbnailUrl.startsWith("https:")) {
            thumbnailUrl = "https://" + ApiConstants.getServicesWebHost() + thumbnailUrl;
        }
        if (imageUrl != null && !imageUrl.equals("") && !imageUrl.startsWith("https:")) {
            imageUrl = "https://" + ApiConstants.getServicesWebHost() + imageUrl;
        }

        // The header and section rows are inflated as standalone views with list layout params,
        // because they become rows of the merge adapter, not children of the layout.
        headerView = inflater.inflate(R.layout.media_top_header, container, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        thumbnailView = (ImageView) ViewUtils.findView(headerView, R.id.media_thumbnail);
        noThumbnailIcon = (ImageView) ViewUtils.findView(headerView, R.id.media_no_thumbnail_icon);
        mediaTypeView = (TextView) ViewUtils.findView(headerView, R.id.media_detail_media_type_data);
        lengthView = (TextView) ViewUtils.findView(headerView, R.id.media_detail_length_data);
        creatorView = (TextView) ViewUtils.findView(headerView, R.id.media_detail_creator_data);
        themesView = (TextView) ViewUtils.findView(headerView, R.id.media_detail_themes_data);
        titleView = (TextView) ViewUtils.findView(headerView, R.id.media_title);
        titleView.setText(mediaTitle);

        attachmentsHeader = inflater.inflate(R.layout.media_section_header_row, container, false);
        attachmentsHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView) ViewUtils.findView(attachmentsHeader, R.id.media_section_header_title)).setText(R.string.media_attachments_title_text);

        // The clickable add-file row sits inside the bound container. updateAddFileVisibility sets
        // whether the row is enabled, and onViewCreated sets whether the container is visible.
        addFileSection = addFileSectionContainer.findViewById(R.id.add_file_section);
        addFileSection.setOnClickListener((v) -> openAddFile(v));

        customPropertiesHeader = inflater.inflate(R.layout.media_section_header_row, container, false);
        customPropertiesHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView) ViewUtils.findView(customPropertiesHeader, R.id.media_section_header_title)).setText(R.string.media_custom_properties_title_text);

        scheduleHeader = inflater.inflate(R.layout.media_schedule_header, container, false);
        scheduleHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Row clicks are routed by section in handleListItemClick.
        mediaDetailList.setOnItemClickListener((parent, view1, position, id) -> handleListItemClick(parent, view1, position, id));

        headerView.setOnClickListener((v) -> onHeaderClicked(v));
        // Under a ToolbarProvider parent, the menu, title and close button go to that toolbar, and
        // isToolbarEnabled selects the inverted resources.
        if (getParentFragment() != null && getParentFragment() instanceof ToolbarProvider) {
            this.toolbar = ((ToolbarProvider) getParentFragment()).getToolbar();
            this.toolbarInverted = ((ToolbarProvider) getParentFragment()).isToolbarEnabled();
        }
        // initSwipeRefresh receives the inflated view and the list ID, and its result is returned
        // as the fragment's view.
        return initSwipeRefresh(view, false, R.id.media_detail_list);
    }

    private static void onHeaderClicked(View view) {

    }

    private static String resolveUrl(String url) {
        if (url != null && !url.equals("") && !url.startsWith("https:")) {
            return "https://" + ApiConstants.getServicesWebHost() + url;
        }
        return url;
    }

    /**
     * Closing is delegated to the container controller found in onAttach.
     */
    private void onCloseClicked(View view) {
        if (mediaContainerController != null) {
            mediaContainerController.onCloseMediaContainer(new CloseMediaContainerEvent());
        }
    }

    /**
     * A null person is ignored, which keeps the value read in onViewCreated.
     */
    private void updateAccessFromPerson(Person person) {
        if (person != null && accessMediaAttachments != person.isAccessMediaAttachments()) {
            accessMediaAttachments = person.isAccessMediaAttachments();
            updateAddFileVisibility();
        }
    }

    /**
     * Puts every value into the arguments bundle so it survives re-creation of the fragment;
     * onCreate reads them back.
     */
    public static MediaFragment newInstance(int organizationId, int mediaId, String mediaTitle, String thumbnailUrl, String imageUrl, boolean editingEnabled, boolean inSubContainer) {

        MediaFragment fragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putInt(ORGANIZATION_ID, organizationId);
        args.putInt(MEDIA_ID, mediaId);
        args.putString(MEDIA_TITLE, mediaTitle);
        args.putString(THUMBNAIL_URL, thumbnailUrl);
        args.putString(IMAGE_URL, imageUrl);
        args.putBoolean(EDITING_ENABLED, editingEnabled);
        args.putBoolean(IN_SUB_CONTAINER, inSubContainer);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only delete is handled here, by opening the confirmation dialog; other items go to the
        // base class.
        switch (item.getItemId()) {
            case R.id.delete:
                showDeleteDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Person me = peopleDataHelper.getCurrentPerson(getActivity());
        // Delete is shown only when the current person's media permission is editable and editing is
        // enabled for this screen. The person is read again each time the menu is prepared.
        if (!PermissionHelper.isEditable(me.getMediaTab()) || !editingEnabled) {
            menu.removeItem(R.id.delete);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (toolbar != null) {
            toolbar.setTitle(R.string.media_title);
            toolbar.setNavigationIcon(toolbarInverted ? R.drawable.ic_person_profile_close_inverted : R.drawable.ic_person_profile_close);
            toolbar.setNavigationOnClickListener((view) -> onCloseClicked(view));
        }
        // Inside a sub container, the action bar title is left unchanged.
        if (actionBarController != null) {
            if (!inSubContainer) {
                actionBarController.setTitleResource(R.string.media_title);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh repeats the media load and view model refresh, but not
        // loadMediaCustomFields.
        setOnRefreshListener(() -> refreshMedia());

        // Permissions are read before the adapters are built, because canEditAttachments and the
        // add-file check below depend on them.
        accessPermissions = peopleDataHelper.getPermissions(getActivity());
        accessMediaAttachments = peopleDataHelper.canAccessMediaAttachments(getActivity());

        // Network loads start only when no saved state is being restored.
        if (savedInstanceState == null && !isReady()) {
            apiServiceHelper.loadMediaCustomFields(getActivity(), organizationId);
            apiServiceHelper.loadMedia(getActivity(), mediaId, organizationId, true, true);
            viewModel.refreshCurrentPerson();
        }

        loadThumbnail();

        // The adapters are created here, after onCreateView has inflated the header views they are
        // merged with; the cursor adapters start with no cursor.
        attachmentsAdapter = new MediaAttachmentsListAdapter(getActivity(), null, 0, attachmentClickListener, attachmentDetailsClickListener, canEditAttachments(), attachmentsDataHelper);
        customPropertiesAdapter = new MediaCustomPropertiesListAdapter(getActivity(), R.layout.media_custom_properties_list_row, 0, customFields);
        scheduleAdapter = new MediaScheduleListAdapter(getActivity(), null, 0, plansDataHelper);

        // Rows appear in insertion order: media header, attachments header and rows,
        // custom-properties header and rows, then schedule header and rows. handleListItemClick
        // resolves positions through this one adapter.
        concatAdapter = new MergeAdapter();

        // Section headers stay hidden until their loaders deliver data
        concatAdapter.addView(headerView);
        concatAdapter.addView(attachmentsHeader);
        concatAdapter.setActive(attachmentsHeader, false);
        concatAdapter.addAdapter(attachmentsAdapter);
        concatAdapter.addView(customPropertiesHeader);
        concatAdapter.setActive(customPropertiesHeader, false);
        concatAdapter.addAdapter(customPropertiesAdapter);
        concatAdapter.addView(scheduleHeader);
        concatAdapter.setActive(scheduleHeader, false);
        concatAdapter.addAdapter(scheduleAdapter);

        mediaDetailList.setAdapter(concatAdapter);


        // Container visibility is set once here from the permission level and editingEnabled;
        // after that, updateAddFileVisibility only toggles whether the row inside it is enabled.
        if (PermissionHelper.hasLevelAtLeast(accessPermissions, 6) && editingEnabled) {
            addFileSectionContainer.setVisibility(View.VISIBLE);
        } else {
            addFileSectionContainer.setVisibility(View.GONE);
        }
        updateAddFileVisibility();

        // Loaders start last because their callbacks use concatAdapter and the section adapters.
        // Their IDs must stay distinct, and ID 5 uses the loaderCallbacks inherited from the base
        // fragment.
        LoaderManager.getInstance(this).initLoader(0, null, new MediaLoaderHandler());
        LoaderManager.getInstance(this).initLoader(2, null, new MediaAttachmentsLoaderHandler());
        LoaderManager.getInstance(this).initLoader(3, null, new MediaCustomPropertiesDataLoaderHandler());
        LoaderManager.getInstance(this).initLoader(4, null, new MediaScheduleLoaderHandler());
        LoaderManager.getInstance(this).initLoader(5, null, loaderCallbacks);

    }

    /**
     * Reloads the media from the API and refreshes the current person; the results arrive through
     * the loaders and observers.
     */
    private void refreshMedia() {
        apiServiceHelper.loadMedia(getActivity(), mediaId, organizationId, true, true);
        viewModel.refreshCurrentPerson();
    }

    private void updateAttachmentAccess(List<ResourceStatus> resourceStatuses) {
        // Only emptiness matters here: both null and an empty list count as no attachments.
        boolean hasAttachments = resourceStatuses != null && resourceStatuses.size() > 0;
        if (this.hasAttachments != hasAttachments) {
            this.hasAttachments = hasAttachments;
            updateRefreshing();
            updateAddFileVisibility();
        }
    }

    private void updateAddFileVisibility() {
        // The row is enabled only when neither hasMedia nor hasAttachments is set and the person
        // may access media attachments. For example, false, false and true enable it, and flipping
        // any one of these values disables it.
        ViewHelper.setViewEnabled(addFileSection, !hasMedia && !hasAttachments && accessMediaAttachments);
    }

    private void updateRefreshing() {
        // The refreshing indicator shows while either flag is set and hides when both are false.
        setRefreshing(hasMedia || hasAttachments);
    }

    /**
     * Loads in two stages into the same view: first the thumbnail, then, once that succeeds, a
     * second image.
     */
    private void loadThumbnail() {
        if (!TextUtils.isEmpty(thumbnailUrl) && !"".equals(thumbnailUrl)) {
            ImageViewAwareFixed thumbnailViewAware = new ImageViewAwareFixed(thumbnailView);
            imageLoader.displayImage(thumbnailUrl, thumbnailViewAware, imageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                // Once the thumbnail is shown, replace it with the full image (or the thumbnail again)
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The URLs are read when the load completes, so a change the media loader made
                    // in the meantime takes effect here; a non-empty imageUrl wins over the
                    // thumbnail.
                    String url = null;
                    if (imageUrl != null && !imageUrl.equals("")) {
                        url = imageUrl;
                    }
                    if (url == null && thumbnailUrl != null && !thumbnailUrl.equals("")) {
                        url = thumbnailUrl;
                    }
                    if (url != null && !"".equals(url)) {
                        ImageViewAwareFixed thumbnailViewAware = new ImageViewAwareFixed(thumbnailView);
                        imageLoader.displayImage(url, thumbnailViewAware, imageOptions);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }
            });
        }

    }

    private void openAddFile(View view) {

        // Opens the add-file dialog for this media, passing the organization, ID and title.
        MediaUtils.showAddMediaFileDialog(getActivity(), organizationId, mediaId, mediaTitle);

    }

    private void openAttachment(Attachment attachment) {
        // Opening is left to whatever listens for AttachmentSelectedEvent on the scoped bus.
        getScopedBus().post(new AttachmentSelectedEvent(attachment, false, null));
    }

    private final View.OnClickListener attachmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row position comes from the clicked view's tag under LIST_POSITION_TAG_KEY and
            // indexes attachmentsAdapter, not the merged list.
            Attachment attachment = attachmentsDataHelper.createAttachmentFromCursor((Cursor) attachmentsAdapter.getItem((int) v.getTag(R.id.LIST_POSITION_TAG_KEY)));
            // For expanded-audio attachments, the metronome's current arrangement is set to -1
            // before the attachment opens.
            if (attachment.isExpandedAudio()) {
                metronomeRepository.updateCurrentArrangement(-1, metronomeValuesDataHelper, getActivity());
            }
            openAttachment(attachment);
        }
    };

    private final View.OnClickListener attachmentDetailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same position lookup as attachmentClickListener, but shows the attachment's
            // actions through the child fragment manager instead of opening it.
            Attachment attachment = attachmentsDataHelper.createAttachmentFromCursor((Cursor) attachmentsAdapter.getItem((int) v.getTag(R.id.LIST_POSITION_TAG_KEY)));
            AttachmentsUtils.getInstance().showAttachmentActions(getChildFragmentManager(), attachment);
        }
    };

    private void handleListItemClick(AdapterView parent, View view, int position, long id) {
        // getAdapter maps a merged position to the section adapter that owns it. Header views
        // match neither branch, so clicks on them do nothing; for matching rows, the merged item
        // is cast to a Cursor and read as an attachment or a plan.
        ListAdapter adapter = concatAdapter.getAdapter(position);
        if (adapter instanceof MediaAttachmentsListAdapter) {
            Attachment attachment = attachmentsDataHelper.createAttachmentFromCursor((Cursor) concatAdapter.getItem(position));
            openAttachment(attachment);
        } else if (adapter instanceof MediaScheduleListAdapter) {
            getScopedBus().post(new MediaSchedulePlanSelectedEvent(organizationId, plansDataHelper.readPlan((Cursor) concatAdapter.getItem(position))));
        }
    }


    private void showDeleteDialog() {
        // The dialog is built for this mediaId and shown under its TAG in the child fragment
        // manager.
        DeleteMediaDialogFragment fragment = DeleteMediaDialogFragment.newInstance(mediaId);
        fragment.show(getChildFragmentManager(), DeleteMediaDialogFragment.TAG);
    }

    /**
     * Evaluated once, when attachmentsAdapter is built, so later permission changes do not reach
     * the adapter.
     */
    private boolean canEditAttachments() {
        return PermissionHelper.hasLevelAtLeast(accessPermissions, 6) && editingEnabled;
    }
}
