/*
 * A dialog that adds or edits a mobile phone number for one person and saves it through a
 * SavePersonPhoneNumberLoader with loader id 0. A successful save posts SavePhoneNumberDoneEvent
 * with the person id and the returned PhoneNumber and closes the dialog; any failure shows an
 * alert and leaves the dialog open. The saving flag and the number are saved across recreation;
 * onCreate then restarts the loader, and onCreateDialog shows the progress view once the views are
 * bound. The button listeners are replaced in onResume so that tapping them does not close the
 * dialog automatically.
 */
package com.elrinix.planningcenteronline.messaging;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.loaders.SavePersonPhoneNumberLoader;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.messaging.events.SavePhoneNumberDoneEvent;

public class AddMobilePhoneNumberFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = "AddMobilePhoneNumberFragment";

    @BindView(R.id.phone_number)
    protected EditText phoneNumberInput;

    @BindView(R.id.saving_phone_number_progress)
    protected View savingPhoneNumberIndicator;

    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();

    /**
     * Mirrors which of the input and the progress view is shown, and is saved so a save in
     * progress survives recreation.
     */
    private boolean savingPhoneNumber;

    /**
     * Starts from the arguments and may be null; saveNumber then creates a new number.
     */
    private PhoneNumber phoneNumber;

    private final LoaderManager.LoaderCallbacks<ApiResponseWrapper> saveLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {

                @Override
                public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
                    setSaving(true);
                    PhoneNumber phoneNumber = args.getParcelable("phone_number");
                    return new SavePersonPhoneNumberLoader(getActivity(), requireArguments().getInt("person_id"), phoneNumber, peopleApi);
                }

                @Override
                public void onLoadFinished(Loader<ApiResponseWrapper> loader, ApiResponseWrapper responseWrapper) {
                    setSaving(false);
                    if (responseWrapper != null) {
                        ApiUtils apiUtils = ApiUtils.getInstance();
                        // Only a success code counts; an error code and a null wrapper both lead
                        // to the same alert with the dialog still open.
                        if (apiUtils.isSuccessCode(responseWrapper.responseCode)) {
                            getScopedBus().post(new SavePhoneNumberDoneEvent(requireArguments().getInt("person_id"), (PhoneNumber)responseWrapper.responseData));
                            dismiss();
                        } else {
                            UserAlertUtils.showAlert(getActivity(), getString(R.string.add_mobile_phone_number_save_failed_text), null);
                        }
                    } else {
                        UserAlertUtils.showAlert(getActivity(), getString(R.string.add_mobile_phone_number_save_failed_text), null);
                    }
                    // Destroying the loader lets the next save's initLoader create a new loader
                    // with the new number, instead of handing back this result again.
                    LoaderManager.getInstance(AddMobilePhoneNumberFragment.this).destroyLoader(loader.getId());
                }

                @Override
                public void onLoaderReset(Loader<ApiResponseWrapper> loader) {
                    // no-op
                }
            };

    /**
     * The "first name" value fills the dialog title; phoneNumber may be null when adding a new
     * number.
     */
    public static AddMobilePhoneNumberFragment newInstance(int personId, String firstName, PhoneNumber phoneNumber) {
        AddMobilePhoneNumberFragment fragment = new AddMobilePhoneNumberFragment();
        Bundle args = new Bundle();
        args.putInt("person_id", personId);
        args.putString("first name", firstName);
        args.putParcelable("phone_number", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // prepare layout
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.add_mobile_phone_number, null);
        ButterKnife.bind(this, layout);
        // A save restored in onCreate shows here, once the views are bound.
        if (savingPhoneNumber) {
            setSaving(true);
        }

        // prepare input field
        if (savedInstanceState == null && phoneNumber != null) {
            phoneNumberInput.setText(phoneNumber.getNumber());
            // Puts the cursor after the existing digits.
            phoneNumberInput.setSelection(phoneNumberInput.length());
        }
        // show the keyboard once the input has been attached
        phoneNumberInput.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        });

        // build dialog
        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(String.format(getString(R.string.add_mobile_phone_number_title), requireArguments().getString("first name")))
                .setView(layout)
                .setPositiveButton(R.string.add_mobile_phone_number_positive_label, (dialog, which) -> onPositiveClick(dialog, which))
                .setNegativeButton(R.string.add_mobile_phone_number_negative_label, (dialog, which) -> onNegativeClick(dialog, which))
                .create();
    }

    private void onSaveClick(View view) {
        saveNumber();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void showKeyboard() {
        showKeyboard(phoneNumberInput);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored values below take precedence over the arguments, including a number changed by
        // an earlier saveNumber.
        phoneNumber = requireArguments().getParcelable("phone_number");

        if (savedInstanceState != null) {
            savingPhoneNumber = savedInstanceState.getBoolean("saved_saving_phone_number");
            phoneNumber = savedInstanceState.getParcelable("saved_phone_number");
        }

        // At this point setSaving only records the flag, because phoneNumberInput is not bound
        // until onCreateDialog.
        if (savingPhoneNumber) {
            setSaving(true);
            Bundle loaderArgs = new Bundle();
            loaderArgs.putParcelable("phone_number", phoneNumber);
            LoaderManager.getInstance(this).initLoader(0, loaderArgs, saveLoaderCallbacks);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // need to override positive/negative button clicks to prevent automatic closing
        final AlertDialog d = (AlertDialog) getDialog();
        // The dialog's buttons exist only once it has been shown, which is why the listeners are
        // replaced here and not in onCreateDialog.
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClick(v);
                }
            });

            Button negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClick(v);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saved_saving_phone_number", savingPhoneNumber);
        outState.putParcelable("saved_phone_number", phoneNumber);
    }

    /**
     * Empty input only shows an alert; otherwise the number object is changed in place, so saved
     * state keeps the typed text, for example a new entry with location "Mobile" and the number
     * typed.
     */
    protected void saveNumber() {
        if (!TextUtils.isEmpty(phoneNumberInput.getText())) {
            if (phoneNumber == null) {
                phoneNumber = new PhoneNumber();
                phoneNumber.setLocation("Mobile");
            }
            phoneNumber.setNumber(phoneNumberInput.getText().toString());

            Bundle loaderArgs = new Bundle();
            loaderArgs.putParcelable("phone_number", phoneNumber);
            // A loader with id 0 still alive from an earlier save would be reused, keeping its
            // first arguments; onLoadFinished destroys it to prevent that.
            LoaderManager.getInstance(this).initLoader(0, loaderArgs, saveLoaderCallbacks);
        } else {
            UserAlertUtils.showAlert(getActivity(), getString(R.string.add_mobile_phone_number_empty_validation_error_text), null);
        }
    }

    protected void setSaving(boolean saving) {
        savingPhoneNumber = saving;
        // Before onCreateDialog binds the views only the flag is kept.
        if (phoneNumberInput == null) {
            return;
        }
        if (saving) {
            // INVISIBLE instead of GONE keeps the input's layout space while the progress view is
            // shown.
            phoneNumberInput.setVisibility(View.INVISIBLE);
            savingPhoneNumberIndicator.setVisibility(View.VISIBLE);
        } else {
            phoneNumberInput.setVisibility(View.VISIBLE);
            savingPhoneNumberIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private static void onPositiveClick(DialogInterface dialog, int which) {
        // no-op
    }

    private static void onNegativeClick(DialogInterface dialog, int which) {
        // no-op
    }
}
