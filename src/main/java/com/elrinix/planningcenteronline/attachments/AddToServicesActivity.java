/*
 * Takes a file, text or link shared from another app and shows the file details fragment for it,
 * finishing with RESULT_OK when that fragment reports the attachment updated. onCreate reads the
 * share intent into a source and a fixed "Select Option" destination, then builds two dialogs. The
 * gates run in this order: a logged-in session (otherwise onResume launches the login screen), a
 * people permission level of at least 6 (otherwise a blocking error dialog), and, for local files
 * only, READ_EXTERNAL_STORAGE (with a rationale dialog when the system asks for one). Two flags
 * survive recreation through the saved state and let onResume reshow whichever dialog onPause
 * dismissed.
 */
package com.elrinix.planningcenteronline.attachments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.permission.PermissionHelper;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.activities.ActivityUtils;
import com.elrinix.planningcenteronline.activities.StandAloneBaseActivity;
import com.elrinix.planningcenteronline.activities.StandAloneLoginActivity;
import com.elrinix.planningcenteronline.settings.SettingsUtils;

public class AddToServicesActivity extends StandAloneBaseActivity implements FileDetailsSummaryFragment.Listener {
    private AlertDialog permissionErrorDialog;
    private AlertDialog storageRationaleDialog;

    /**
     * These two flags record which dialog should be up. They are written in onSaveInstanceState,
     * read back in onCreate, and used by onResume to show the matching dialog again. Each dialog
     * button clears its flag.
     */
    private boolean servicesPermissionsErrorShowing = false;
    private boolean fileMetadataPermissionsDialogShowing = false;
    /**
     * Set by a granted storage request and consumed on the next onResume, which then adds the
     * details fragment while the activity is resumed.
     */
    private boolean permissionGranted = false;

    /**
     * registerForActivityResult must be called before the activity is started, which is why the
     * launcher is a field initialiser.
     */
    private final PeopleDataHelper peopleDataHelper2 = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    private final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onLoginResult(result)
    );

    private FileSourceInfo fileSourceInfo;
    private FileDestinationInfo fileDestinationInfo;

    /**
     * Only sources of type "file" need storage access; links skip the permission check.
     */
    private boolean isLocalFile(FileSourceInfo info) {
        return "file".equals(info.sourceType);
    }

    private void readShareIntent() {
        ShareCompat.IntentReader intentReader = ShareCompat.IntentReader.from(this);
        // The destination is always this fixed value; nothing else in the class assigns it.
        fileDestinationInfo = FileDestinationInfo.createFromFields("Select Option", null, null);

        String intentType = intentReader.getType();
        if (intentType != null && intentType.startsWith("text/")) {
            if (intentReader.getStream() == null) {
                // A web link has been shared
                String link;
                if (intentReader.getText() != null) {
                    link = intentReader.getText().toString();
                } else {
                    link = null;
                }
                fileSourceInfo = FileSourceInfo.fromLink(link, FileSourceInfo.getFileNameFromUrl(link));
            } else {
                // Text was sent as a file
                fileSourceInfo = FileSourceInfo.fromUri(intentReader.getStream());
            }
        } else {
            fileSourceInfo = FileSourceInfo.fromUri(intentReader.getStream());
        }
    }

    /**
     * Both dialogs are built once per activity instance and are not cancelable, so only their
     * buttons close them. Each button clears its flag and then either finishes or repeats the
     * permission request.
     */
    private void createDialogs() {
        permissionErrorDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.add_file_permissions_error_title)
                .setMessage(R.string.add_file_permissions_error_message)
                .setPositiveButton(R.string.add_file_permissions_error_positive_button_text, (di, i) -> {
                    onPermissionErrorPositive(di, i);
                })
                .setCancelable(false)
                .create();

        storageRationaleDialog = new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.access_to_device_storage_rationale_text)
                .setPositiveButton(R.string.access_to_device_storage_rationale_positive_button_text, (di, i) -> {
                    onRationalePositive(di, i);
                })
                .setNegativeButton(R.string.access_to_device_storage_rationale_negative_button_text, (di, i) -> {
                    onRationaleNegative(di, i);
                })
                .setCancelable(false)
                .create();

    }

    /**
     * Links and already-granted local files go straight to the details fragment. Otherwise the
     * rationale dialog or the system prompt with request code 2 comes first, and the answer
     * arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (isLocalFile(fileSourceInfo)) {
            // Check for read storage permission
            int permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // permissionGranted here is the local int from checkSelfPermission, which shadows the
            // boolean field.
            if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
                showFileDetailsFragment();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                fileMetadataPermissionsDialogShowing = true;
                storageRationaleDialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 2);
            }
        } else {
            showFileDetailsFragment();
        }
    }


    /**
     * Runs when the login screen returns. Only RESULT_OK with an authorised session continues, to
     * the same level check that onCreate makes; anything else cancels and finishes.
     */
    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (ApiUtils.getInstance().isAuthorized(this)) {
                if (!hasStoragePermission()) {
                    servicesPermissionsErrorShowing = true;
                    permissionErrorDialog.show();
                } else {
                    checkStoragePermission();
                }
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void onPermissionErrorPositive(DialogInterface di, int i) {
        servicesPermissionsErrorShowing = false;
        finish();
    }

    /**
     * Accepting the rationale sends the same request code 2 that checkStoragePermission uses.
     */
    private void onRationalePositive(DialogInterface di, int i) {
        fileMetadataPermissionsDialogShowing = false;
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 2);
    }

    private void onRationaleNegative(DialogInterface di, int i) {
        fileMetadataPermissionsDialogShowing = false;
        finish();
    }

    /**
     * This checks the people permission level from the data helper, requiring 6 or higher; it does
     * not check device storage access.
     */
    private boolean hasStoragePermission() {
        return PermissionHelper.hasLevelAtLeast(peopleDataHelper2.getPermissions(this), 6);
    }

    private void showFileDetailsFragment() {
        FileDetailsSummaryFragment detailsFragment = FileDetailsSummaryFragment.newInstance(false, fileSourceInfo, fileDestinationInfo, null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, detailsFragment, FileDetailsSummaryFragment.TAG);
        transaction.commit();
    }

    /**
     * Called by the details fragment; RESULT_OK is returned to whoever started this activity.
     */
    @Override
    public void onAttachmentUpdated() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Finishing without setResult leaves the default RESULT_CANCELED.
     */
    @Override
    public void onEditFinished() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_no_background_no_side_drawer);
        if (AndroidRuntimeUtils.isLollipopOrLater()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        }
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (getSupportActionBar() == null) {
                setSupportActionBar(toolbar);
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.attachment_file_details_title));
            if (SettingsUtils.isStagingEnabled(this)) {
                getSupportActionBar().setBackgroundDrawable(ActivityUtils.getStagingActionBarBackground(this));
            } else {
                getSupportActionBar().setBackgroundDrawable(ActivityUtils.getActionBarBackground(this));
            }
        }

        // The share intent must be read before any check, because checkStoragePermission reads
        // fileSourceInfo, and the dialogs must exist before anything below can show them.
        readShareIntent();
        createDialogs();
        if (savedInstanceState != null) {
            servicesPermissionsErrorShowing = savedInstanceState.getBoolean("services_permissions_error_dialog_showing");
            fileMetadataPermissionsDialogShowing = savedInstanceState.getBoolean("saved_file_metadata_permissions_dialog_showing");
        }

        // Without a session nothing happens here, and onResume launches the login screen instead.
        // After recreation the storage check is skipped, because the fragment manager restores the
        // fragment and the flags restore the dialogs.
        if (ApiUtils.getInstance().isAuthorized(this)) {
            if (!hasStoragePermission()) {
                servicesPermissionsErrorShowing = true;
                permissionErrorDialog.show();
            } else {
                if (savedInstanceState == null) {
                    checkStoragePermission();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing leaves the flags set, so onResume shows the same dialogs again.
        if (permissionErrorDialog != null && permissionErrorDialog.isShowing()) {
            permissionErrorDialog.dismiss();
        }
        if (storageRationaleDialog != null && storageRationaleDialog.isShowing()) {
            storageRationaleDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 2 is the storage request. A grant only sets a flag, and the fragment is
            // shown in onResume. A denial or an empty result cancels and finishes.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionGranted) {
            permissionGranted = false;
            showFileDetailsFragment();
        }
        if (servicesPermissionsErrorShowing) {
            if (permissionErrorDialog != null) {
                permissionErrorDialog.show();
            }
        }
        if (fileMetadataPermissionsDialogShowing) {
            if (storageRationaleDialog != null) {
                storageRationaleDialog.show();
            }
        }
        if (getSupportActionBar() != null) {
            if (SettingsUtils.isStagingEnabled(this)) {
                getSupportActionBar().setBackgroundDrawable(ActivityUtils.getStagingActionBarBackground(this));
            } else {
                getSupportActionBar().setBackgroundDrawable(ActivityUtils.getActionBarBackground(this));
            }
        }

        // Without a session the login screen is launched, and its answer goes to onLoginResult.
        // With a session the level check runs on every resume, so a level change while paused
        // shows or hides the error dialog.
        if (!ApiUtils.getInstance().isAuthorized(this)) {
            Intent intent = new Intent(this, StandAloneLoginActivity.class);
            loginLauncher.launch(intent);

        } else {
            if (!hasStoragePermission()) {
                servicesPermissionsErrorShowing = true;
                if (permissionErrorDialog != null && !permissionErrorDialog.isShowing()) {
                    permissionErrorDialog.show();
                }
            } else {
                servicesPermissionsErrorShowing = false;
                // The storage check restarts here only when the error dialog was showing, meaning
                // the level check had blocked the flow until now.
                if (permissionErrorDialog != null && permissionErrorDialog.isShowing()) {
                    permissionErrorDialog.dismiss();
                    checkStoragePermission();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("services_permissions_error_dialog_showing", servicesPermissionsErrorShowing);
        savedInstanceState.putBoolean("saved_file_metadata_permissions_dialog_showing", fileMetadataPermissionsDialogShowing);
    }
}
