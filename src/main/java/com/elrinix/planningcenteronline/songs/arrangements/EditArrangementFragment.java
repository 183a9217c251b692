/*
 * Edit form for one arrangement. It reads the arrangement from its arguments and fills the name,
 * length, BPM, meter and notes views. When the save or delete menu item is chosen, it copies the
 * views back into the arrangement and posts a SaveArrangementEvent or DeleteArrangementEvent on
 * the scoped bus for the activity to act on. A baseline taken on first creation is what
 * hasUnsavedChanges compares against. The activity calls showProcessing and hideProcessing around
 * its loaders, and these toggle both the overlay and the options menu. The working arrangement,
 * the baseline and the processing flag survive recreation through the saved state.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.songs.ArrangementEditorHelper;
import com.elrinix.planningcenteronline.songs.SongDataDetailAware;
import com.elrinix.planningcenteronline.songs.arrangements.events.DeleteArrangementEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.MeterSelectedEvent;
import com.elrinix.planningcenteronline.songs.arrangements.events.SaveArrangementEvent;
import com.elrinix.planningcenteronline.views.InputFilterMinMax;

import com.squareup.otto.Subscribe;

public class EditArrangementFragment extends PlanningCenterOnlineBaseFragment implements ProcessingAware, SongDataDetailAware {

  public static final String TAG = "EditArrangementFragment";

  /**
   * This fragment's own bundle keys; they are separate from the activity's bundle even where the
   * strings match.
   */
  private static final String SAVED_ARRANGEMENT = "saved_arrangement";
  private static final String SAVED_ORIGINAL_ARRANGEMENT = "saved_original_arrangement";
  private static final String SAVED_PROCESSING_SAVE_ARRANGEMENT = "saved_processing_save_arrangement";

  @BindView(R.id.arrangement_name)
  protected EditText arrangementName;
  @BindView(R.id.clear_arrangement_name_button)
  protected View clearArrangementButton;
  @BindView(R.id.arrangement_length_minutes)
  protected EditText arrangementLengthMinutes;
  @BindView(R.id.arrangement_length_seconds)
  protected EditText arrangementLengthSeconds;
  @BindView(R.id.arrangement_bpm)
  protected EditText arrangementBpm;
  @BindView(R.id.arrangement_meter_selection)
  protected View arrangementMeterSelection;
  @BindView(R.id.arrangement_meter)
  protected TextView arrangementMeter;
  @BindView(R.id.arrangement_notes)
  protected EditText arrangementNotes;
  @BindView(R.id.running_processing_overlay)
  protected View runningProcessingOverlay;

  /**
   * The working copy. updateArrangementFromViews writes into it, and the save and delete events
   * carry it to the activity.
   */
  private Arrangement arrangement;
  /**
   * The baseline for hasUnsavedChanges; this class never writes to it after it is set.
   */
  private Arrangement originalArrangement;
  /**
   * Mirrors whether the overlay is up, so onViewCreated can bring it back after recreation.
   */
  private boolean isProcessing = false;
  private MeterSelectionPopup meterSelectionPopup;

  public static EditArrangementFragment newInstance(Arrangement arrangement) {
    EditArrangementFragment detailFragment = new EditArrangementFragment();
    Bundle args = new Bundle();
    args.putParcelable(EditArrangementActivity.INTENT_EDIT_ARRANGEMENT, arrangement);
    detailFragment.setArguments(args);
    return detailFragment;
  }

  @Subscribe
  public void onMeterSelected(MeterSelectedEvent event) {
    // An empty meter shows the none text but is stored as null; updateArrangementFromViews relies
    // on matching that same text to write null back.
    arrangementMeter.setText(TextUtils.isEmpty(event.meter) ? getString(R.string.meter_none_text) : event.meter);
    arrangement.setMeter(TextUtils.isEmpty(event.meter) ? null : event.meter);
    if (meterSelectionPopup != null) {
      meterSelectionPopup.dismiss();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.edit_arrangement, container, false);
    ButterKnife.bind(this, view);

    arrangementName.setOnKeyListener(keyListener);
    clearArrangementButton.setOnClickListener(v -> onClearNameClicked(v));

    arrangementLengthMinutes.setOnKeyListener(keyListener);
    arrangementLengthSeconds.setOnKeyListener(keyListener);

    // Limits typed BPM to the bounds 0.0 and 999.0.
    arrangementBpm.setFilters(new InputFilter[] {new InputFilterMinMax("0.0", "999.0")});
    arrangementBpm.setOnKeyListener(keyListener);
    // Pressing Done on the BPM keyboard clears focus from the field.
    arrangementBpm.setOnEditorActionListener((v, actionId, event) -> clearFocusOnEditorAction(v, actionId, event));

    arrangementMeterSelection.setOnClickListener(v -> onMeterSelectionClicked(v));

    arrangementNotes.setOnKeyListener(keyListener);

    return view;
  }

  private void onMeterSelectionClicked(View v) {
    // The popup is created in onCreate, so it exists before any click can arrive.
    meterSelectionPopup.show(arrangementMeterSelection, getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (savedInstanceState != null) {
      // On recreation this replaces the arrangement onCreate read from the arguments, keeping any
      // edits that were copied in before the state was saved.
      arrangement = savedInstanceState.getParcelable(SAVED_ARRANGEMENT);
      originalArrangement = savedInstanceState.getParcelable(SAVED_ORIGINAL_ARRANGEMENT);
      isProcessing = savedInstanceState.getBoolean(SAVED_PROCESSING_SAVE_ARRANGEMENT);
      // The meter TextView does not restore its own text, so it is filled from the saved copy.
      arrangementMeter.setText(TextUtils.isEmpty(arrangement.getMeter()) ? getString(R.string.meter_none_text) : arrangement.getMeter());
    } else {
      // The EditTexts are filled only on first creation. After recreation they restore their own
      // text, and filling them would overwrite the user's input.
      populateViews(arrangement);
    }

    // Brings the overlay back, and keeps the menu hidden, if a save was running when the state was
    // saved.
    if (isProcessing) {
      showProcessing();
    }
  }

  private void onClearNameClicked(View v) {
    // Only the view is cleared. The arrangement takes the empty name at the next
    // updateArrangementFromViews, and a save then triggers the activity's blank-name alert.
    arrangementName.setText("");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.edit_arrangement, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    if (itemId == R.id.save) {
      saveArrangement();
      return true;
    } else if (itemId == R.id.delete) {
      deleteArrangement();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  private void deleteArrangement() {
    hideKeyboard();

    // Copies the views in first, so the event carries the arrangement as it is now shown in the
    // form.
    updateArrangementFromViews();

    getScopedBus().post(new DeleteArrangementEvent(arrangement));
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (actionBarController != null) {
      actionBarController.setTitleResource(R.string.song_edit_arrangement_title);
    }
  }

  /**
   * Focus is cleared in a posted runnable, after this key event has been handled. Returning false
   * leaves the Back key's normal handling in place.
   */
  private static boolean clearFocusOnKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      v.post(() -> v.clearFocus());
    }
    return false;
  }

  private static boolean clearFocusOnEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      v.post(() -> v.clearFocus());
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The arguments are read on every creation, but after recreation onViewCreated replaces this
    // value with the saved copy.
    arrangement = getArguments().getParcelable(EditArrangementActivity.INTENT_EDIT_ARRANGEMENT);
    if (savedInstanceState == null) {
      // The baseline is set only on first creation; after recreation it comes back from the saved
      // state in onViewCreated.
      originalArrangement = ArrangementEditorHelper.copyArrangement(arrangement);
    }

    meterSelectionPopup = new MeterSelectionPopup(getActivity());

    setHasOptionsMenu(true);

    // Registered for MeterSelectedEvent from the meter popup.
    getScopedBus().register(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(SAVED_ARRANGEMENT, arrangement);
    outState.putParcelable(SAVED_ORIGINAL_ARRANGEMENT, originalArrangement);
    outState.putBoolean(SAVED_PROCESSING_SAVE_ARRANGEMENT, isProcessing);
  }

  /**
   * Length is held as total seconds, with -1 meaning none: for example, 245 shows as 4 minutes and
   * 5 seconds. BPM is shown only when it is above 0, so both 0 and -1 leave the field empty.
   */
  private void populateViews(Arrangement arrangement) {
    if (arrangement != null) {
      arrangementName.setText(arrangement.getName());
      arrangementName.setSelection(arrangementName.getText().length());

      arrangementLengthMinutes.setText(arrangement.getLength() != -1 ?
        Integer.toString(arrangement.getLength() / 60) : "");
      arrangementLengthSeconds.setText(arrangement.getLength() != -1 ?
              Integer.toString(arrangement.getLength() % 60) : "");
      arrangementBpm.setText(arrangement.getBpm() > 0 ? Float.toString(arrangement.getBpm()) : "");
      arrangementMeter.setText(TextUtils.isEmpty(arrangement.getMeter()) ? getString(R.string.meter_none_text) : arrangement.getMeter());
      arrangementNotes.setText(arrangement.getNotes());
    }
  }

  private void saveArrangement() {
    hideKeyboard();

    updateArrangementFromViews();

    getScopedBus().post(new SaveArrangementEvent(arrangement));
  }

  /**
   * The reverse of populateViews. A blank minutes or seconds field reads as -1. If both are blank,
   * length stays -1; otherwise the blank one counts as 0, so 3 minutes with blank seconds gives
   * 180. Seconds are not capped: 1 and 90 gives 150. A blank BPM becomes -1, and the none meter
   * text becomes null.
   */
  private void updateArrangementFromViews() {
    arrangement.setName((arrangementName.getText() != null) &&
            !(arrangementName.getText().toString().equals("")) ? arrangementName.getText().toString() : "");
    int lengthInMinutes = -1;
    if ((arrangementLengthMinutes.getText() != null) && !(arrangementLengthMinutes.getText().toString().equals(""))) {
      lengthInMinutes =Integer.valueOf(arrangementLengthMinutes.getText().toString());
    }
    int lengthInSeconds = -1;
    if ((arrangementLengthSeconds.getText() != null) && !(arrangementLengthSeconds.getText().toString().equals(""))) {
      lengthInSeconds =Integer.valueOf(arrangementLengthSeconds.getText().toString());
    }
    if ((lengthInMinutes == -1) && (lengthInSeconds == -1)) {
      arrangement.setLength(-1);
    } else {
      if (lengthInMinutes == -1) {
        lengthInMinutes = 0;
      }
      if (lengthInSeconds == -1) {
        lengthInSeconds = 0;
      }
      arrangement.setLength((lengthInMinutes * 60) + lengthInSeconds);
    }
    if ((arrangementBpm.getText() != null) && !(arrangementBpm.getText().toString().equals(""))) {
      arrangement.setBpm(Float.valueOf(arrangementBpm.getText().toString()));
    } else {
      arrangement.setBpm(-1);
    }
    arrangement.setMeter(TextUtils.equals(arrangementMeter.getText(), getString(R.string.meter_none_text)) ? null : arrangementMeter.getText().toString());
    arrangement.setNotes(arrangementNotes.getText() != null ? arrangementNotes.getText().toString() : null);
  }

  @Override
  public boolean hasUnsavedChanges() {
    // Writes the views into the arrangement as a side effect before comparing it with the
    // baseline.
    updateArrangementFromViews();
    return !ArrangementEditorHelper.areArrangementsEqual(originalArrangement, arrangement);
  }

  @Override
  public void hideProcessing() {
    isProcessing = false;
    // The menu is restored only here; while processing it stays hidden, so save and delete cannot
    // be triggered a second time.
    setHasOptionsMenu(true);
    PCOAnimationUtils.hideLoading(runningProcessingOverlay);
  }

  @Override
  public void showProcessing() {
    isProcessing = true;
    setHasOptionsMenu(false);
    PCOAnimationUtils.showLoading(runningProcessingOverlay);
  }

  /**
   * One listener is shared by every text field so each clears focus on Back.
   */
  private final View.OnKeyListener keyListener = (View v, int keyCode, KeyEvent event) -> {
    return clearFocusOnKey(v, keyCode, event);
  };
}
