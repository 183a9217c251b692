/*
 * Shows a dialog for editing how many people a plan needs for one category position, then saves
 * that number through a loader. onCreate reads the position summary and plan ids from the
 * arguments, and onCreateDialog builds the dialog. The Save button, the keyboard Done action and
 * the Enter key all lead to saveQuantity. saveQuantity starts a SaveNeededPositionLoader keyed by
 * the plan position id; its callbacks swap the text field for a progress bar, reload the plan on
 * success or show an alert on failure, and then dismiss. The in-flight flag and the summary
 * survive recreation through the saved state.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlanPositionsDataHelper;
import com.elrinix.pco.content.plans.loaders.SaveNeededPositionLoader;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionSummary;
import com.elrinix.pco.models.plans.PlanPosition;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.loader.content.Loader;

public class PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String TAG = "PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment";

    /**
     * Keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVED_KEY_SAVED_COUNT = "saved_count";
    private static final String SAVED_KEY_PROCESSING_NEEDED_POSITION = "saved_processing_needed_position";
    private static final String SAVED_KEY_PLAN_PEOPLE_CATEGORY_POSITION_SUMMARY = "saved_plan_people_category_position_summary";

    @BindView(R.id.positions_needed_edit_text)
    protected EditText positionsNeededDialogEditText;
    @BindView(R.id.running_positions_needed_progress)
    protected ProgressBar runningPositionsNeededProgress;

    /**
     * The summary being edited. saveQuantity may change or attach its plan position in place, and
     * that changed object is what goes to the loader and into the saved state.
     */
    private PlanPeopleCategoryPositionSummary positionSummary;
    private boolean isMultiTime;
    private int planId;
    private int serviceTypeId;
    private int timeId;
    private int organizationId;

    /**
     * Holds the field text from the last state save, and is replaced by the stored quantity once
     * the dialog is built.
     */
    private String savedCount;
    /**
     * True from loader creation until its result arrives; onCreateDialog uses it to reconnect to a
     * save that was running when the fragment was recreated.
     */
    private boolean processingNeededPosition;

    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected PlanPositionsDataHelper planPositionsDataHelper = PlanDataHelperFactory.getInstance().getPlanPositions();
    protected ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * One callback object serves both the first save and any reconnect after recreation, so both
     * paths share the same progress and dismissal handling.
     */
    private final LoaderManager.LoaderCallbacks<ApiResponseWrapper> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<ApiResponseWrapper>() {

                @Override
                public Loader<ApiResponseWrapper> onCreateLoader(int id, Bundle args) {
                    PlanPeopleCategoryPositionSummary planPeopleCategoryPositionSummary =
                            args.getParcelable("plan_people_category_position_summary");

                    // Setting the flag here rather than in saveQuantity keeps it true exactly
                    // while a loader for this fragment is being created or is running.
                    showProgress();
                    processingNeededPosition = true;

                    return new SaveNeededPositionLoader(getActivity(),
                            serviceTypeId, planId,
                            planPeopleCategoryPositionSummary, plansApi, planPositionsDataHelper);
                }

                @Override
                public void onLoadFinished(final Loader<ApiResponseWrapper> loader,
                                           ApiResponseWrapper wrapper) {
                    showEditText();
                    processingNeededPosition = false;
                    if (wrapper != null) {
                        if (ApiUtils.getInstance().isSuccessCode(wrapper.responseCode)) {
                            // On success the plan is refreshed so other screens show the
                            // new count.
                            apiServiceHelper.loadPlan(getActivity(), planId, serviceTypeId, organizationId, true);
                        } else {
                            showAlert(getString(R.string.plan_people_needed_save_failure_message), ApiUtils.getInstance().getErrorMessage(wrapper.responseCode));
                        }
                    } else {
                        // A null result is reported like a failed response, using the error
                        // message for code -1.
                        showAlert(getString(R.string.plan_people_needed_save_failure_message), ApiUtils.getInstance().getErrorMessage(-1));
                    }
                    // The loader is destroyed before dismissing, so a later save under the same
                    // plan position id builds a new loader instead of delivering this finished
                    // result again.
                    LoaderManager.getInstance(PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment.this).destroyLoader(loader.getId());
                    // The dialog closes after every result, success or failure; the failure alert
                    // is shown through the activity rather than this dialog.
                    dismiss();
                }

                @Override
                public void onLoaderReset(Loader<ApiResponseWrapper> loader) {
                    // NO OP
                }

            };

    private void showEditText() {
        positionsNeededDialogEditText.setVisibility(View.VISIBLE);
        runningPositionsNeededProgress.setVisibility(View.INVISIBLE);
    }

    private void selectAllText() {
        positionsNeededDialogEditText.setSelection(0, positionsNeededDialogEditText.getText().length());
    }

    private void showKeyboard() {
        showKeyboard(positionsNeededDialogEditText);
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the keyboard Done action or an Enter key press. Checking ACTION_DOWN means one
        // press saves once, not on both down and up. Returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event !=  null &&
                event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            saveQuantity(positionsNeededDialogEditText.getText().toString());
            hideKeyboard();
            return true;
        }
        return false;
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        dismiss();
    }

    private void onSaveClicked(View view) {
        saveQuantity(positionsNeededDialogEditText.getText().toString());
        hideKeyboard();
    }

    /**
     * Runs from the OnShowListener because getButton only returns the button once the dialog is
     * shown. Replacing the click listener here stops AlertDialog from dismissing on its own, so
     * the dialog stays open while a save runs.
     */
    private void setPositiveButtonListener(AlertDialog alertDialog, DialogInterface dialogInterface) {
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked(view);
            }
        });
    }

    /**
     * Stores every value that onCreate reads; the summary key must match the one the loader
     * callbacks read from their bundle.
     */
    public static PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment newInstance(
            PlanPeopleCategoryPositionSummary planPeopleCategoryPositionSummary,
            boolean isMultiTime, int planId, int serviceTypeId, int timeId, int organizationId) {
        PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment dialogFragment = new PlanPeopleCategoryPositionsNeededPositionsEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("plan_people_category_position_summary", planPeopleCategoryPositionSummary);
        bundle.putBoolean("is_multi_time", isMultiTime);
        bundle.putInt("plan_id", planId);
        bundle.putInt("service_type_id", serviceTypeId);
        bundle.putInt("time_id", timeId);
        bundle.putInt("organization_id", organizationId);

        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    private void showProgress() {
        positionsNeededDialogEditText.setVisibility(View.INVISIBLE);
        runningPositionsNeededProgress.setVisibility(View.VISIBLE);
    }

    private void showAlert(String title, String message) {
        UserAlertUtils.showAlert(getActivity(), title, message);
    }

    /**
     * Parses the trimmed text and treats blank input as 0. Text that is not an int, such as "abc"
     * or a number beyond int range, makes the method return with nothing saved and the dialog left
     * open. Example: with original quantity 2, input " 3 " parses to 3, which differs, so a save
     * starts; input "" with original 0 just dismisses.
     */
    public void saveQuantity(String count) {
        int countInt;
        if (!StringUtils.trimOrEmpty(count).equals("")) {
            try {
                countInt = Integer.parseInt(StringUtils.trimOrEmpty(count));
            } catch (NumberFormatException e) {
                return;
            }
        } else {
            countInt = 0;
        }
        if (positionSummary.getOriginalQuantity() != countInt) {
            // An existing plan position gets its quantity set in place; otherwise a new one is
            // created for the category position and attached, so the loader always receives a
            // summary that holds a plan position.
            PlanPosition planPosition = null;
            if (positionSummary.getPlanPosition() != null) {
                planPosition = positionSummary.getPlanPosition();
                planPosition.setQuantity(countInt);
            } else {
                planPosition = PlanPosition.createPlanPosition(countInt, positionSummary.getCategoryPosition(), planId, isMultiTime, timeId);
                positionSummary.setPlanPosition(planPosition);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("plan_people_category_position_summary", positionSummary);
            // The plan position id is the loader id; initLoader reuses a live loader with that id
            // rather than calling onCreateLoader again, so repeated taps during a save do not
            // stack requests.
            LoaderManager.getInstance(this).initLoader(positionSummary.getPlanPosition().getId(),
                    bundle, loaderCallbacks);
        } else {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.edit_positions_needed, null);
        ButterKnife.bind(this, view);

        // After recreation mid-save, initLoader reattaches to a loader with this id if it still
        // exists, or else creates one and runs the save again. showProgress is called here because
        // onCreateLoader, which normally calls it, is skipped on reattach.
        if (processingNeededPosition) {
            showProgress();
            Bundle bundle = new Bundle();
            bundle.putParcelable("plan_people_category_position_summary", positionSummary);
            LoaderManager.getInstance(this).initLoader(positionSummary.getPlanPosition().getId(),
                    bundle, loaderCallbacks);
        }

        // Prefills the stored quantity, or "0" for a position not yet on the plan; append leaves
        // the cursor after the text.
        if (positionSummary.getPlanPosition() != null) {
            savedCount = String.valueOf(positionSummary.getPlanPosition().getQuantity());
            positionsNeededDialogEditText.append(savedCount);
        } else {
            positionsNeededDialogEditText.append("0");
        }

        // Posted so the selection and keyboard requests run after the view is attached. Selecting
        // everything lets the user's typing replace the prefilled number.
        positionsNeededDialogEditText.post(new Runnable() {
            @Override
            public void run() {
                selectAllText();
            }
        });

        positionsNeededDialogEditText.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        });

        positionsNeededDialogEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return handleEditorAction(v, actionId, event);
            }
        });

        // The positive button is created without a listener; setPositiveButtonListener installs
        // the real one once the dialog shows.
        final AlertDialog alertDialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Edit Needed Positions")
                .setView(view)
                .setPositiveButton(R.string.plan_item_positions_needed_positive_label, null)
                .setNegativeButton(R.string.plan_item_positions_needed_negative_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancelClicked(dialog, which);
                    }
                })
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                setPositiveButtonListener(alertDialog, dialog);
            }
        });

        return alertDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first, then a saved summary replaces the argument copy, so a plan
        // position created or edited before recreation is kept.
        positionSummary = requireArguments()
                .getParcelable("plan_people_category_position_summary");
        isMultiTime = requireArguments()
                .getBoolean("is_multi_time");
        planId = requireArguments()
                .getInt("plan_id");
        serviceTypeId = requireArguments()
                .getInt("service_type_id");
        timeId = requireArguments()
                .getInt("time_id");
        organizationId = requireArguments()
                .getInt("organization_id");
        if (savedInstanceState != null) {
            savedCount = savedInstanceState.getString(SAVED_KEY_SAVED_COUNT);
            processingNeededPosition = savedInstanceState.getBoolean(SAVED_KEY_PROCESSING_NEEDED_POSITION);
            positionSummary = savedInstanceState.getParcelable(SAVED_KEY_PLAN_PEOPLE_CATEGORY_POSITION_SUMMARY);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The keyboard is hidden on every dismissal: cancel, a save with no change, and the
        // loader's dismiss.
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the field's current text rather than savedCount, so unsaved edits go into the
        // bundle.
        outState.putString(SAVED_KEY_SAVED_COUNT, positionsNeededDialogEditText.getText().toString());
        outState.putBoolean(SAVED_KEY_PROCESSING_NEEDED_POSITION, processingNeededPosition);
        outState.putParcelable(SAVED_KEY_PLAN_PEOPLE_CATEGORY_POSITION_SUMMARY, positionSummary);
    }

}
