/*
 * Shows a dialog of attachment actions (view file, choose document, take photo, choose photo, link
 * file) and turns the user's pick into a file source for the attachment utilities. onCreate reads
 * the arguments packed by newInstance, builds the two permission rationale dialogs, restores any
 * pending camera target and starts observing the view model; onCreateDialog then inflates and
 * binds the option rows. Taking a photo runs a permission check, then the view model creates an
 * output file or media item off the main thread, its LiveData value starts the camera through
 * startCameraCapture, and onPhotoTaken either attaches that output or deletes it on cancel. Every
 * successful pick ends in attachUri, which starts an upload or opens file details and then
 * dismisses the dialog.
 */
package com.elrinix.planningcenteronline.attachments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity result launchers below are field initializers, so they are registered while the
 * fragment is being constructed, before it reaches the created state that the result API requires.
 */
public class AttachmentOptionsFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = AttachmentOptionsFragment.class.getName();

    /**
     * Bundle keys under which the pending camera output survives recreation, so onPhotoTaken can
     * still find the file or media item after the camera app returns to a new instance.
     */
    private static final String SAVED_PHOTO_URI = "SAVED_PHOTO_URI";
    private static final String SAVED_PHOTO_PATH = "SAVED_PHOTO_PATH";

    /**
     * These views are null until ButterKnife binds them in createContentView, so click wiring and
     * updateOptionVisibility must run after the bind.
     */
    @BindView(R.id.view_file)
    View viewFile;
    @BindView(R.id.choose_file)
    View chooseFile;
    @BindView(R.id.take_photo)
    View takePhoto;
    @BindView(R.id.choose_photo)
    View choosePhoto;
    @BindView(R.id.link_file)
    View linkFile;

    /**
     * When non-null, attachUri adds the picked source to it as the "file_source_info" extra and
     * starts an upload with it; when null, the picked file opens in the file-details screen
     * instead.
     */
    private Intent processingIntent;
    /**
     * Started unchanged by the view-file option; a null intent makes that option do nothing.
     */
    private Intent viewIntent;
    private FileDestinationInfo fileDestinationInfo;
    private String title;
    private AttachmentOptionsSettings settings;

    /**
     * Built once in onCreate and reused for every request; onPause closes them so they do not stay
     * up while the fragment is not visible.
     */
    private AlertDialog cameraRationaleDialog;
    private AlertDialog storageRationaleDialog;

    private AttachmentOptionsViewModel viewModel;

    /**
     * Output target of the pending capture: photoPath is used without scoped storage, photoUri
     * with it, matching the LiveData observed in onCreate.
     */
    private String photoPath;
    private Uri photoUri;

    /**
     * Inputs go into the arguments bundle rather than fields so they are restored with the
     * fragment; onCreate reads them back under the same keys, so a key change must be made in both
     * places.
     */
    public static AttachmentOptionsFragment newInstance(Intent processingIntent, Intent viewIntent,
                                                        FileDestinationInfo fileDestinationInfo,
                                                        String title, AttachmentOptionsSettings settings) {
        AttachmentOptionsFragment fragment = new AttachmentOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("processing_intent", processingIntent);
        args.putParcelable("view_intent", viewIntent);
        args.putParcelable("file_destination_info", fileDestinationInfo);
        args.putString("title", title);
        args.putParcelable("attachment_options_actions", settings);
        fragment.setArguments(args);
        return fragment;
    }

    // Modern Result API Launchers
    private final androidx.activity.result.ActivityResultLauncher<String[]> cameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onCameraPermissionResult(result));

    /**
     * Each launcher routes its result to one handler below; the permission contracts yield a
     * per-permission map or a single Boolean.
     */
    private final androidx.activity.result.ActivityResultLauncher<String> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onStoragePermissionResult(result));

    private final androidx.activity.result.ActivityResultLauncher<Intent> documentPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onDocumentPicked(result));

    private final androidx.activity.result.ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPhotoTaken(result));

    private final androidx.activity.result.ActivityResultLauncher<Intent> galleryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onGalleryImagePicked(result));

    /**
     * The system photo picker returns one Uri, or null when the user backs out, which
     * onMediaPicked ignores.
     */
    private final androidx.activity.result.ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), result -> onMediaPicked(result));

    /**
     * Asks for a document of any MIME type; CATEGORY_OPENABLE limits the choice to content that
     * can be opened as a stream.
     */
    private void launchDocumentPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        documentPickerLauncher.launch(intent);
    }

    private void onDocumentPicked(ActivityResult result) {
        // Attaches only when the picker returned OK with a data intent that holds a URI; a cancel
        // or an empty result leaves the dialog open.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
            attachUri(result.getData().getData());
        }
    }

    /**
     * Where the system photo picker exists, no storage permission is needed; otherwise the gallery
     * opens only once READ_EXTERNAL_STORAGE is granted, the rationale dialog comes first when the
     * system asks for one, and else the permission is requested and onStoragePermissionResult
     * continues.
     */
    private void choosePhotoWithPermissionCheck() {
        if (AndroidRuntimeUtils.supportsPhotoPicker()) {
            AttachmentOptionsHelper.Companion.launch(pickMediaLauncher);
        } else if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickImageFromGallery();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            storageRationaleDialog.show();
        } else {
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private void onMediaPicked(Uri uri) {
        if (uri != null) {
            attachUri(uri);
        }
    }

    /**
     * Opens the file-details screen with a link source built from null values, then closes this
     * dialog.
     */
    private void attachLinkedFile() {
        FileSourceInfo fileSourceInfo = FileSourceInfo.fromLink(null, null);
        AttachmentsUtils.getInstance().openFileDetails(getActivity(), false, fileSourceInfo, fileDestinationInfo, null);
        dismiss();
    }

    /**
     * Same three-way flow as the photo chooser but over the whole camera permission set: the
     * camera starts only when every permission is held, the rationale shows if any one needs it,
     * otherwise all are requested together.
     */
    private void takePhotoWithPermissionCheck() {
        String[] permissions = getCameraPermissions();
        if (hasAllPermissions(permissions)) {
            launchCameraIntent();
        } else if (shouldShowCameraRationale(permissions)) {
            cameraRationaleDialog.show();
        } else {
            cameraPermissionLauncher.launch(permissions);
        }
    }

    /**
     * The camera starts only when every entry in the map is true; for example {CAMERA=true,
     * WRITE_EXTERNAL_STORAGE=false} shows the no-camera-access toast instead.
     */
    private void onCameraPermissionResult(java.util.Map<String, Boolean> perms) {
        if (perms != null) {
            boolean allGranted = true;
            for (Boolean granted : perms.values()) {
                if (!granted) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                launchCameraIntent();
            } else {
                showNoCameraAccessError();
            }
        } else {
            showNoCameraAccessError();
        }
    }

    private void onStoragePermissionResult(Boolean granted) {
        // The Boolean is unboxed only after the null check, so a null result counts as a denial.
        if (granted != null && granted) {
            pickImageFromGallery();
        } else {
            showNoStorageAccessError();
        }
    }

    /**
     * Positive button of the camera rationale; the permission set is computed again, so it matches
     * the current storage mode.
     */
    private void onCameraRationaleConfirmed(DialogInterface dialog, int which) {
        cameraPermissionLauncher.launch(getCameraPermissions());
    }

    private void onStorageRationaleConfirmed(DialogInterface dialog, int which) {
        storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * dismiss runs on both paths, so the dialog closes once a file has been handed off.
     */
    private void attachUri(Uri uri) {
        FileSourceInfo fileSourceInfo = FileSourceInfo.fromUri(uri);
        if (processingIntent != null) {
            processingIntent.putExtra("file_source_info", fileSourceInfo);
            AttachmentsUtils.getInstance().startUpload(getActivity(), processingIntent);
        } else {
            AttachmentsUtils.getInstance().openFileDetails(getActivity(), false, fileSourceInfo, fileDestinationInfo, null);
        }
        dismiss();
    }

    private void openViewIntent() {
        if (viewIntent != null) {
            startActivity(viewIntent);
        }
    }

    /**
     * Reached only where the system photo picker is missing; launches ACTION_PICK on external
     * images only if some activity can handle it, otherwise shows a toast.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (AndroidRuntimeUtils.isIntentAvailable(requireActivity(), intent)) {
            galleryLauncher.launch(intent);
        } else {
            showNoGalleryError(intent.getType());
        }
    }

    private void onGalleryImagePicked(ActivityResult result) {
        // A cancel is ignored silently; an OK result without a data intent shows the choose-photo
        // error.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                attachUri(result.getData().getData());
            } else {
                showChoosePhotoError();
            }
        }
    }

    /**
     * Locale.US keeps the digits ASCII; a capture at 14:05:09 gives a prefix ending in "_140509_",
     * and the trailing underscore separates it from the random part that File.createTempFile
     * appends.
     */
    private String buildPhotoFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "services_photo_" + timeStamp + "_";
    }

    /**
     * Does not start the camera itself: it only asks the view model to create the output target,
     * and the camera starts when that LiveData value reaches onPhotoUriChanged or
     * onPhotoPathChanged.
     */
    private void launchCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (AndroidRuntimeUtils.isIntentAvailable(requireActivity(), takePictureIntent)) {
            viewModel.createPhoto(buildPhotoFileName());
        } else {
            showNoCameraAppError(takePictureIntent.getType());
        }
    }

    /**
     * Broadcasts the photo's file path so the media scanner indexes it in the shared gallery; used
     * only on the non-scoped path, where photoPath is set.
     */
    private void notifyMediaScanner() {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(photoPath));
        scanIntent.setData(contentUri);
        requireActivity().sendBroadcast(scanIntent);
    }

    /**
     * FileProvider maps the file to a content URI under this authority, which must match the app's
     * declared provider; it throws IllegalArgumentException for a file outside the provider's
     * configured paths.
     */
    private Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(requireActivity(), "com.elrinix.PlanningCenter.provider", file);
    }

    /**
     * CAMERA is always requested; WRITE_EXTERNAL_STORAGE is added only without scoped storage,
     * because only then is the photo written to a file in the public pictures directory.
     */
    private String[] getCameraPermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        if (!AndroidRuntimeUtils.usesScopedStorage()) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissionList.toArray(new String[0]);
    }

    /**
     * Stops at the first permission not granted; an empty array yields true.
     */
    private boolean hasAllPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean shouldShowCameraRationale(String[] permissions) {
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On OK, the scoped path attaches the media URI directly, while the file path must exist on
     * disk before it is scanned and attached through a FileProvider URI; any exception becomes the
     * take-photo toast. On cancel the pre-created target is removed so no empty item stays in the
     * gallery; other result codes leave it in place.
     */
    private void onPhotoTaken(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                if (AndroidRuntimeUtils.usesScopedStorage()) {
                    attachUri(photoUri);
                } else {
                    File file = new File(photoPath);
                    if (file.exists()) {
                        notifyMediaScanner();
                        attachUri(getUriForFile(file));
                    } else {
                        showTakePhotoError();
                    }
                }
            } catch (Exception e) {
                showTakePhotoError();
            }
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            if (AndroidRuntimeUtils.usesScopedStorage()) {
                viewModel.deleteMediaItem(photoUri);
            } else {
                viewModel.deleteTempFile(photoPath);
            }
        }
    }

    // Private methods to show brief toast errors in response to
    // various errors encountered in the resolveding callbacks above.

    private void showChoosePhotoError() {
        String msg = getResources().getString(R.string.error_choosing_photo_text);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showTakePhotoError() {
        String msg = getResources().getString(R.string.error_taking_photo_text);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showNoCameraAccessError() {
        String msg = getResources().getString(R.string.no_access_to_camera_text);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showNoStorageAccessError() {
        String msg = getResources().getString(R.string.no_access_to_device_storage_text);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showNoGalleryError(String type) {
        String msg = getResources().getString(R.string.no_gallery_activity_found_to_handle_intent_text);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showNoCameraAppError(String type) {
        String msg = getResources().getString(R.string.no_picture_activity_found_to_handle_intent_text);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * GONE removes a disabled row from the layout so it takes no space; needs settings from
     * onCreate and the views bound in createContentView.
     */
    private void updateOptionVisibility() {
        viewFile.setVisibility(settings.showViewFile ? View.VISIBLE : View.GONE);
        chooseFile.setVisibility(settings.showChooseFile ? View.VISIBLE : View.GONE);
        takePhoto.setVisibility(settings.showTakePhoto ? View.VISIBLE : View.GONE);
        choosePhoto.setVisibility(settings.showChoosePhoto ? View.VISIBLE : View.GONE);
        linkFile.setVisibility(settings.showLinkFile ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflated with a null parent because the dialog builder takes ownership of the view; the bind
     * must come before the listeners, which use the bound fields.
     */
    private View createContentView(LayoutInflater layoutInflater) {
        View layout = layoutInflater.inflate(R.layout.attachment_options_fragment, null);
        ButterKnife.bind(this, layout);
        viewFile.setOnClickListener(this::onViewFileClick);
        chooseFile.setOnClickListener(this::onChooseFileClick);
        takePhoto.setOnClickListener(this::onTakePhotoClick);
        choosePhoto.setOnClickListener(this::onChoosePhotoClick);
        linkFile.setOnClickListener(this::onLinkFileClick);
        updateOptionVisibility();
        return layout;
    }

    /**
     * Runs after onCreate, so title and settings are already read from the arguments; the neutral
     * button only dismisses.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View layoutView = createContentView(layoutInflater);
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setView(layoutView)
                .setNeutralButton(R.string.attachment_options_dialog_cancel_text,
                        this::onDialogCancel)
                .create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processingIntent = requireArguments().getParcelable("processing_intent");
        viewIntent = requireArguments().getParcelable("view_intent");
        fileDestinationInfo = requireArguments().getParcelable("file_destination_info");
        title = requireArguments().getString("title");
        settings = requireArguments().getParcelable("attachment_options_actions");

        cameraRationaleDialog = new MaterialAlertDialogBuilder(requireActivity())
                .setMessage(R.string.camera_permissions_rationale_text)
                .setPositiveButton(R.string.camera_permissions_rationale_positive_button_text,
                        this::onCameraRationaleConfirmed)
                .setNegativeButton(R.string.camera_permissions_rationale_negative_button_text, null)
                .create();

        storageRationaleDialog = new MaterialAlertDialogBuilder(requireActivity())
                .setMessage(R.string.access_to_device_storage_rationale_text)
                .setPositiveButton(R.string.access_to_device_storage_rationale_positive_button_text,
                        this::onStorageRationaleConfirmed)
                .setNegativeButton(R.string.access_to_device_storage_rationale_negative_button_text, null)
                .create();

        // Restoring the pending target lets a camera result arriving after recreation be attached
        // or deleted, and lets the change handlers recognise a LiveData value that is delivered
        // again as already handled.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(SAVED_PHOTO_PATH);
            photoUri = savedInstanceState.getParcelable(SAVED_PHOTO_URI);
        }

        getScopedBus().register(this);

        viewModel = new ViewModelProvider(this).get(AttachmentOptionsViewModel.class);
        // Only the LiveData for the current storage mode is observed, matching the one createPhoto
        // posts to.
        if (AndroidRuntimeUtils.usesScopedStorage()) {
            viewModel.getPhotoUri().observe(this, this::onPhotoUriChanged);
        } else {
            viewModel.getPhotoPath().observe(this, this::onPhotoPathChanged);
        }
    }

    /**
     * Starts the camera only for a new non-null URI: the null posted by deleteMediaItem, or the
     * stored URI delivered again to a new observer after recreation, is ignored, so the camera
     * does not relaunch.
     */
    private void onPhotoUriChanged(Uri uri) {
        if (photoUri == null && uri != null
                || (uri != null && !photoUri.equals(uri))) {
                photoUri = uri;
            startCameraCapture(uri);
        }
    }

    /**
     * Tells the camera app to write into the given URI and grants it write access in whichever way
     * the runtime supports: an intent flag, the flag plus ClipData, or an explicit grant to each
     * package that can handle the intent. Any failure is logged and shown as the take-photo toast.
     */
    private void startCameraCapture(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            if (AndroidRuntimeUtils.canGrantUriPermissionsWithFlags()) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else if (AndroidRuntimeUtils.canGrantUriPermissionsWithClipData()) {
                // The URI is placed in ClipData so the write-grant flag applies to it.
                intent.setClipData(ClipData.newUri(requireActivity().getContentResolver(), "Profile photo", uri));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList =
                        AndroidRuntimeUtils.queryIntentActivities(requireActivity(), intent);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    requireActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            cameraLauncher.launch(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error encountered while setting up output file for photo: " + e.getMessage());
            showTakePhotoError();
        }
    }

    /**
     * Same new-value check as onPhotoUriChanged, for the file path; the camera app is then given a
     * FileProvider content URI for the file rather than the raw path.
     */
    private void onPhotoPathChanged(String path) {
        if (photoPath == null && path != null
                || (path != null && !photoPath.equals(path))) {
                photoPath = path;
            try {
                File photoFile = new File(photoPath);
                Uri uri = getUriForFile(photoFile);
                startCameraCapture(uri);
            } catch (Exception e) {
                showTakePhotoError();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraRationaleDialog != null && cameraRationaleDialog.isShowing()) {
            cameraRationaleDialog.dismiss();
        }

        if (storageRationaleDialog != null && storageRationaleDialog.isShowing()) {
            storageRationaleDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_PHOTO_PATH, photoPath);
        outState.putParcelable(SAVED_PHOTO_URI, photoUri);
    }

    private void onDialogCancel(DialogInterface dialog, int which) {
        dismiss();
    }

    /**
     * Click handlers wired in createContentView; each only forwards to its action.
     */
    private void onViewFileClick(View v) {
        openViewIntent();
    }

    private void onChooseFileClick(View v) {
        launchDocumentPicker();
    }

    private void onTakePhotoClick(View v) {
        takePhotoWithPermissionCheck();
    }

    private void onChoosePhotoClick(View v) {
        choosePhotoWithPermissionCheck();
    }

    private void onLinkFileClick(View v) {
        attachLinkedFile();
    }
}
