/*
 * Opens a selected attachment in the way its kind requires, as a headless retained fragment.
 * Selections arrive as bus events in onAttachmentSelected, which starts a viewer activity, binds
 * the audio player service, or starts a URL conversion loader. The loader id, 0 to 3, picks how
 * the converted URL is opened. Documents, slideshows and PDFs pass a storage permission check and
 * then a download-initiation loader whose returned id is remembered. A DOWNLOAD_COMPLETE broadcast
 * for a remembered id starts a loader that reads the finished item and opens its local file with a
 * matching app, and every onLoadFinished shown destroys its loader once the result is handled.
 */
package com.elrinix.planningcenteronline.attachments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.authorization.RequestSigner;
import com.elrinix.pco.content.attachments.loaders.AttachmentUrlConversionLoader;
import com.elrinix.pco.content.attachments.loaders.DownloadManagerItemLoader;
import com.elrinix.pco.content.attachments.loaders.InitiateAttachmentDownloadLoader;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.DownloadManagerItem;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.attachments.events.AttachmentSelectedEvent;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerInterface;
import com.elrinix.planningcenteronline.audioplayer.AudioPlayerUtils;
import com.elrinix.planningcenteronline.audioplayer.ILocalBinder;
import com.elrinix.planningcenteronline.audioplayer.events.PlayAudioEvent;
import com.elrinix.planningcenteronline.events.ShowMediaPlayerEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

/**
 * Must be created through newInstance, since onCreate reads the audio flag from the arguments
 * bundle without a null check; the retained instance keeps its pending state when the activity is
 * recreated.
 */
public class AttachmentOpenerFragment extends PlanningCenterOnlineBaseFragment {

    public static final String TAG = "AttachmentOpenerFragment";

    /**
     * Read from the arguments in onCreate; when true, a viewable expanded-audio attachment is
     * ignored without any message instead of being played.
     */
    private boolean disableAudioFilePlaying;

    /**
     * Set just before binding the player service and read in onServiceConnected, which runs later,
     * once the bind completes.
     */
    private Attachment pendingAudioAttachment = null;

    /**
     * Parked while the storage permission request or rationale dialog is open, then downloaded
     * from onStoragePermissionResult if access is granted.
     */
    private Attachment pendingPermissionAttachment = null;

    /**
     * DownloadManager ids delivered by the initiation loader; the completion receiver acts only on
     * ids in this list, so downloads enqueued elsewhere are ignored, and no id is added twice.
     */
    private final List<Long> pendingDownloadIds = new ArrayList<>();

    /**
     * Handed to each URL conversion loader created in attachmentUrlCallbacks.
     */
    protected RequestSigner requestSigner = OAuthHelperFactory.getInstance().getRequestSigner();

    /**
     * Kept so onPause can dismiss a dialog that is still showing before its activity goes away.
     */
    private androidx.appcompat.app.AlertDialog storageRationaleDialog;

    /**
     * Shared by loader ids 0 to 3; the id passed to restartLoader, not anything in the bundle,
     * selects how onLoadFinished opens the converted URL.
     */
    private final LoaderManager.LoaderCallbacks<Attachment> attachmentUrlCallbacks = new LoaderManager.LoaderCallbacks<Attachment>() {

        @Override
        @NonNull
        public Loader<Attachment> onCreateLoader(int id, Bundle args) {
            Attachment attachment = args.getParcelable("attachment");
            return new AttachmentUrlConversionLoader(getActivity(),
                    requestSigner, attachment, true,  false);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Attachment> loader, Attachment data) {
            // A null result or a result without a URL ends in showDownloadUrlError in every
            // branch.
            switch (loader.getId()) {
                case 0: // YouTube link
                    if (data != null && data.getUrl() != null) {
                        String url = "http://www.youtube.com/watch?v=" + Uri.parse(data.getUrl()).getQueryParameter("v");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        showDownloadUrlError();
                    }
                    break;
                case 2: // Vimeo link
                    if (data != null && data.getUrl() != null) {
                        String lastPathSegment = Uri.parse(data.getUrl()).getLastPathSegment();
                        String url = data.getUrl();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        showDownloadUrlError();
                    }
                    break;
                case 1: // No default handler, just open it
                    if (data != null && data.getUrl() != null) {
                        String url = data.getUrl();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else {
                        showDownloadUrlError();
                    }
                    break;
                case 3: // Doc, slideshow or PDF
                    if (data != null && data.getUrl() != null) {
                        String url = data.getUrl();
                        // Without DownloadManager support the URL goes straight to a viewer;
                        // otherwise the file is downloaded first, after the storage permission
                        // check.
                        if (!AndroidRuntimeUtils.isDownloadManagerSupported()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else {
                            requestStoragePermissionAndOpen(data);
                        }
                    } else {
                        showDownloadUrlError();
                    }
                    break;
            }
            // Destroying the loader once its result is handled keeps that result from being
            // delivered again when the loader manager restarts, so the same attachment is not
            // opened twice.
            LoaderManager.getInstance(AttachmentOpenerFragment.this).destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Attachment> loader) {
            loader.getId();
        }
    };

    /**
     * Loader id 5; yields the DownloadManager id of the started download, or null when it could
     * not be started.
     */
    private final LoaderManager.LoaderCallbacks<Long> downloadInitiateCallbacks = new LoaderManager.LoaderCallbacks<Long>() {
        @Override
        @NonNull
        public Loader<Long> onCreateLoader(int id, Bundle args) {
            Attachment attachment = args.getParcelable("attachment");
            return new InitiateAttachmentDownloadLoader(getActivity(), attachment);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Long> loader, Long data) {
            if (data != null) {
                showDownloadStarted();
                // Both contains and add box the long into a Long, so the check compares values,
                // not references.
                if (!pendingDownloadIds.contains(data)) {
                    pendingDownloadIds.add(data);
                }
            } else {
                showDownloadInitiationFailed();
            }
            LoaderManager.getInstance(AttachmentOpenerFragment.this).destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Long> loader) {

        }
    };

    /**
     * Loader id 4, started only by the completion receiver; reads the finished DownloadManager row
     * and opens the downloaded file.
     */
    private final LoaderManager.LoaderCallbacks<DownloadManagerItem> downloadItemCallbacks =
            new LoaderManager.LoaderCallbacks<DownloadManagerItem>() {

        @Override
        @NonNull
        public Loader<DownloadManagerItem> onCreateLoader(int id, Bundle args) {
            long id_ = args.getLong("download_manager_item_id");
            return new DownloadManagerItemLoader(getActivity(), id_);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<DownloadManagerItem> loader, DownloadManagerItem data) {
            if (data != null) {
                // A failure with ERROR_FILE_ALREADY_EXISTS is handled like a success because a
                // file is already on disk; any other status shows the failure toast with the item
                // title.
                if (data.getStatus() == DownloadManager.STATUS_SUCCESSFUL
                        || (data.getStatus() == DownloadManager.STATUS_FAILED
                           && data.getReason() == DownloadManager.ERROR_FILE_ALREADY_EXISTS)) {

                    // When the local URI is missing or the file is gone, nothing is opened and no
                    // message is shown.
                    if (data.getLocalUri() != null && data.isFileExists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri itemUri = getItemUri(data);
                        intent.setDataAndType(itemUri, data.getMediaType());
                        // Lets the receiving app read a content URI returned by getItemUri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        PackageManager packageManager = getActivity().getPackageManager();
                        // Looking for a matching activity first avoids the
                        // ActivityNotFoundException that startActivity would throw, and reports
                        // the MIME type to the user instead.
                        List<ResolveInfo> resolveInfo
                                = packageManager.queryIntentActivities(intent,0);
                        boolean isIntentSafe = resolveInfo.size() > 0;
                        if (isIntentSafe) {
                            startActivity(intent);
                        } else {
                            showNoActivityFound(intent.getType());
                        }
                    }
                } else {
                    showDownloadFailed(data.getTitle());
                }
            }
            LoaderManager.getInstance(AttachmentOpenerFragment.this).destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<DownloadManagerItem> loader) {

        }
    };

    /**
     * Matches each completion broadcast against pendingDownloadIds; a broadcast without the id
     * extra reads as 0.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (pendingDownloadIds.contains(downloadId)) {
                    // Passing a primitive long boxes it, so remove(Object) is chosen and the entry
                    // is removed by value rather than by index.
                    pendingDownloadIds.remove(downloadId);
                    Bundle args = new Bundle();
                    args.putLong("download_manager_item_id", downloadId);
                    // Reusing fixed id 4 means a later completion replaces a loader still running
                    // for an earlier one.
                    LoaderManager.getInstance(AttachmentOpenerFragment.this).restartLoader(
                            4, args, downloadItemCallbacks);
                }
            }
        }
    };

    /**
     * Runs after the bind started in onAttachmentSelected completes; wraps the pending attachment
     * in a one-item play list, posts PlayAudioEvent and starts playback.
     */
    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (pendingAudioAttachment != null) {
                ILocalBinder binder = (ILocalBinder) service;
                AudioPlayerInterface player = binder.getService();
                pendingAudioAttachment.setExpiresAt(null);
                pendingAudioAttachment.setSkip(false);
                AudioPlayListItem item = new AudioPlayListItem();
                item.setPlayListId(-2);
                item.setPlayListSectionId(0);
                item.setPlayListSectionName("");
                item.setSequence(0);
                item.setSectionSequence(0);
                item.setAttachment(pendingAudioAttachment);
                item.setViewable(true);
                getScopedBus().post(new PlayAudioEvent());
                player.startSingleItemPlayList(item, true);
            }
            // Unbinds after every connection, including when nothing is pending, so each audio
            // selection binds the service again.
            AudioPlayerUtils.unbindPlayerService(getActivity(), audioServiceConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Assigned in the constructor because registerForActivityResult has to be called before the
     * fragment is created; it can then be launched at any later point.
     */
    private final ActivityResultLauncher<String> storagePermissionLauncher;

    public AttachmentOpenerFragment() {
        AttachmentOpenerFragment fragment = this;
        // The result goes to onStoragePermissionResult, which downloads whatever
        // requestStoragePermissionAndOpen parked in pendingPermissionAttachment.
        storagePermissionLauncher = registerForActivityResult(
                new RequestPermission(),
                granted -> fragment.onStoragePermissionResult(granted));
    }

    /**
     * With scoped storage enforced or the write permission already granted, the download starts at
     * once; otherwise the attachment is parked and either a rationale dialog or the system request
     * is shown.
     */
    private void requestStoragePermissionAndOpen(Attachment attachment) {
        // No storage permission is needed in this case, so download directly
        if (AndroidRuntimeUtils.isScopedStorageEnforced() || androidx.core.content.ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED) {
            startAttachmentDownload(attachment);
            return;
        }
        // Stored before asking, because the answer arrives later and asynchronously in
        // onStoragePermissionResult.
        pendingPermissionAttachment = attachment;
        if (shouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The rationale dialog is built for the activity the retained fragment is attached to
            // now, as an earlier one may have been destroyed by a rotation.
            AttachmentOpenerFragment fragment = this;
            // The negative button has no listener, so declining only closes the dialog and the
            // parked attachment is not downloaded.
            storageRationaleDialog = new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity())
                    .setMessage(R.string.access_to_device_storage_rationale_text)
                    .setPositiveButton(R.string.access_to_device_storage_rationale_positive_button_text, (dialog, which) -> fragment.onRationalePositiveClick(dialog, which))
                    .setNegativeButton(R.string.access_to_device_storage_rationale_negative_button_text, null)
                    .create();
            storageRationaleDialog.show();
        } else {
            storagePermissionLauncher.launch(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * A null result is treated the same as a denial.
     */
    private void onStoragePermissionResult(Boolean granted) {
        if (granted != null && granted) {
            startAttachmentDownload(pendingPermissionAttachment);
        } else {
            showNoStorageAccess();
        }
    }

    /**
     * Launches the same system request as the direct path, so the answer still lands in
     * onStoragePermissionResult.
     */
    private void onRationalePositiveClick(DialogInterface dialog, int which) {
        storagePermissionLauncher.launch(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The flag travels in the arguments bundle so it is restored along with the fragment; onCreate
     * reads it back.
     */
    public static AttachmentOpenerFragment newInstance(boolean disableAudioFilePlaying) {
        AttachmentOpenerFragment fragment = new AttachmentOpenerFragment();
        Bundle args = new Bundle();
        args.putBoolean("disable_audio_file_playing", disableAudioFilePlaying);
        fragment.setArguments(args);
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void registerDownloadReceiver() {
        // Receives every completed DownloadManager download; the receiver itself filters by id.
        getActivity().registerReceiver(downloadCompleteReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void showDownloadInitiationFailed() {
        Toast.makeText(
                getActivity(),
                getResources().getString(R.string.attachment_download_initiation_failed_text),
                Toast.LENGTH_LONG).show();
    }

    private void showDownloadStarted() {
        Toast.makeText(
                getActivity(),
                getResources().getString(R.string.attachment_download_started_text),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * With the title Chart.pdf the toast reads the base message followed by :Chart.pdf; a null or
     * empty title leaves the base message alone.
     */
    private void showDownloadFailed(String title) {
        String baseMessage = getResources().getString(
                R.string.attachment_file_download_failed_text
        );
        String message = baseMessage;
        if (title != null && !title.equals("")) {
            message = baseMessage + ":" + title;
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showAudioAccessRestricted() {
        Toast.makeText(
                getActivity(),
                getResources().getString(R.string.audio_file_access_restricted_text),
                Toast.LENGTH_SHORT
        ).show();
    }

    private void showNoStorageAccess() {
        String message = getResources().getString(
                R.string.no_access_to_device_storage_text
        );
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showNoActivityFound(String mimeType) {
        // The resource string serves as a format pattern with the MIME type as its only argument,
        // formatted with Locale.US.
        String message = String.format(Locale.US, getResources().getString(
                R.string.no_activity_found_to_handle_intent_text
        ), mimeType);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void showDownloadUrlError() {
        Toast.makeText(getActivity(), getResources().getString(
                R.string.attachment_download_url_error_text),
                Toast.LENGTH_LONG).show();
    }

    /**
     * A null attachment is ignored; reusing id 5 means a new request replaces an initiation loader
     * still running.
     */
    private void startAttachmentDownload(Attachment attachment) {
        if (attachment != null) {
            Bundle args = new Bundle();
            args.putParcelable("attachment", attachment);
            LoaderManager.getInstance(AttachmentOpenerFragment.this).restartLoader(
                    5, args, downloadInitiateCallbacks);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void unregisterDownloadReceiver() {
        getActivity().unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableAudioFilePlaying = getArguments().getBoolean("disable_audio_file_playing");
        // Retaining the instance keeps the pending ids, the parked attachments and the dialog
        // reference across activity recreation.
        setRetainInstance(true);
        // Subscribes this fragment to bus events, so AttachmentSelectedEvent reaches
        // onAttachmentSelected.
        getScopedBus().register(this);
        if (AndroidRuntimeUtils.isDownloadManagerSupported()) {
            registerDownloadReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null keeps the fragment headless; it only reacts to events, broadcasts and
        // loader results.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving its activity; the parked attachment
        // stays pending.
        if (storageRationaleDialog != null && storageRationaleDialog.isShowing()) {
            storageRationaleDialog.dismiss();
        }
        // While paused the receiver is off, so a download finishing then is not opened and its id
        // stays in pendingDownloadIds.
        if (AndroidRuntimeUtils.isDownloadManagerSupported()) {
            unregisterDownloadReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AndroidRuntimeUtils.isDownloadManagerSupported()) {
            registerDownloadReceiver();
        }
    }

    protected Uri getItemUri(DownloadManagerItem item) {
        Uri itemUri;
        if (AndroidRuntimeUtils.isScopedStorageEnforced()) {
            itemUri = Uri.parse(item.getMediaProviderUri());
        } else if (AndroidRuntimeUtils.isFileProviderRequired()) {
            Uri itemUri_ = Uri.parse(item.getLocalUri());
            itemUri = FileProvider.getUriForFile(getActivity(),
                    "com.elrinix.PlanningCenter.provider",
                    new File(itemUri_.getPath()));
        } else {
            itemUri = Uri.parse(item.getLocalUri());
        }
        return itemUri;
    }

    /**
     * Branch order matters: the kind checks run before the type-name checks, and link-type names
     * with a URL go to loader 1 before YouTube and Vimeo are tested; anything unmatched also goes
     * to loader 1.
     */
    @Subscribe
    public void onAttachmentSelected(AttachmentSelectedEvent event) {
        if (event.attachment != null) {
            if (event.attachment.isImage()) {
                Intent imageAttachmentIntent = new Intent(getActivity(), ImageAttachmentViewerActivity.class);
                imageAttachmentIntent.putExtra("attachment", event.attachment);
                startActivity(imageAttachmentIntent);
            } else if (event.attachment.isVideo()){
                Intent videoAttachmentViewerIntent = new Intent(getActivity(), VideoAttachmentViewerActivity.class);
                videoAttachmentViewerIntent.putExtra("attachment", event.attachment);
                startActivity(videoAttachmentViewerIntent);
            } else if (event.attachment.isSlideShow() || event.attachment.isDoc() || event.attachment.isPdf()) {
                // Documents, slideshows and PDFs use loader 3, which leads to a download instead
                // of opening the link directly.
                Bundle attachmentUrlArgs = new Bundle();
                attachmentUrlArgs.putParcelable("attachment", event.attachment);
                LoaderManager.getInstance(this).restartLoader(3, attachmentUrlArgs, attachmentUrlCallbacks);
            } else if (event.attachment.isExpandedAudio()) {
                // Access is checked against the two user types carried by the event; without
                // access only a toast is shown.
                if (event.attachment.isViewableForUserTypes(event.firstUserType, event.secondUserType)) {
                    if (!disableAudioFilePlaying) {
                        // Stored for onServiceConnected, which runs after the bind; the media
                        // player is shown right away, before playback starts.
                        pendingAudioAttachment = event.attachment;
                        AudioPlayerUtils.bindPlayerService(getActivity(), audioServiceConnection);
                        getScopedBus().post(new ShowMediaPlayerEvent());
                        AnalyticsManager.getInstance().trackEventWithAttributes(
                                getActivity(), "Open Media Player From Attachment");
                    }
                } else {
                    showAudioAccessRestricted();
                }
            } else if (event.attachment.getUrl() != null
                    && (event.attachment.getAttachmentType().equals("AttachmentSpotify") ||
                        event.attachment.getAttachmentType().equals("AttachmentAmazon") ||
                        event.attachment.getAttachmentType().equals("AttachmentItunes") ||
                        event.attachment.getAttachmentType().equals("AttachmentRdio") ||
                        event.attachment.getAttachmentType().equals("AttachmentLink"))
                ) {
                Bundle attachmentUrlArgs = new Bundle();
                attachmentUrlArgs.putParcelable("attachment", event.attachment);
                LoaderManager.getInstance(this).restartLoader(1, attachmentUrlArgs, attachmentUrlCallbacks);
            } else if (event.attachment.getAttachmentType().equals("AttachmentYoutube")) {
                Bundle attachmentUrlArgs = new Bundle();
                attachmentUrlArgs.putParcelable("attachment", event.attachment);
                LoaderManager.getInstance(this).restartLoader(0, attachmentUrlArgs, attachmentUrlCallbacks);
            } else if (event.attachment.getAttachmentType().equals("AttachmentVimeo")) {
                Bundle attachmentUrlArgs = new Bundle();
                attachmentUrlArgs.putParcelable("attachment", event.attachment);
                LoaderManager.getInstance(this).restartLoader(2, attachmentUrlArgs, attachmentUrlCallbacks);
            } else {
                Bundle attachmentUrlArgs = new Bundle();
                attachmentUrlArgs.putParcelable("attachment", event.attachment);
                LoaderManager.getInstance(this).restartLoader(1, attachmentUrlArgs, attachmentUrlCallbacks);
            }
        }
    }
}
