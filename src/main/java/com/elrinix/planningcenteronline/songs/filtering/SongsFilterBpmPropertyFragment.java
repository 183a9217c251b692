/*
 * Dialog for entering a minimum and maximum BPM as text. onCreate reads the arguments set by
 * newInstance into fields. onCreateDialog inflates the layout, binds the two EditText views and,
 * on first creation only, fills them and places focus according to type. The positive button reads
 * the text back and posts a SongsFilterBpmPropertySetEvent on the scoped bus, and the negative
 * button dismisses. Values travel as strings and are not parsed or range-checked here.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterBpmPropertySetEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SongsFilterBpmPropertyFragment extends PlanningCenterOnlineBaseDialogFragment {

	public static final String TAG = "SongsFilterBpmPropertyFragment";

	/**
	 * Start as the argument values, which may be null, and are overwritten with the edited text
	 * just before publishing.
	 */
	protected String bpmMin;
	protected String bpmMax;
    /**
     * 0 puts the cursor at the end of the minimum, 1 at the end of the maximum, and any other
     * value only focuses the minimum.
     */
    private int type;
	
	@BindView(R.id.bpm_min)
	protected EditText bpmMinEditText;
	@BindView(R.id.bpm_max)
	protected EditText bpmMaxEditText;
	
	/**
	 * Arguments go in a Bundle so they survive fragment recreation, and onCreate reads them back
	 * under the same keys.
	 */
	public static SongsFilterBpmPropertyFragment newInstance(String min, String max, int type) {
		SongsFilterBpmPropertyFragment songsFilterBpmPropertyFragment = new SongsFilterBpmPropertyFragment();
		Bundle args = new Bundle();
		args.putString("bpm_min", min);
		args.putString("bpm_max", max);
		args.putInt("type", type);
		songsFilterBpmPropertyFragment.setArguments(args);
		return songsFilterBpmPropertyFragment;
	}

    /**
     * Called through View.post, so focus and selection happen after onCreateDialog has set the
     * text. Selecting at the text length puts the cursor after the last character.
     */
    private void moveCursorToMinEnd() {
        bpmMinEditText.requestFocus();
        bpmMinEditText.setSelection(bpmMinEditText.getText().length());
    }

    private void moveCursorToMaxEnd() {
        bpmMaxEditText.requestFocus();
        bpmMaxEditText.setSelection(bpmMaxEditText.getText().length());
    }

    private void onPositiveButtonClicked(DialogInterface dialog, int id) {
        publishBpmFilter();
    }

    private void onNegativeButtonClicked(DialogInterface dialog, int id) {
        dismiss();
    }
	
	/**
	 * Copies both fields' current text, which may be empty strings, into bpmMin and bpmMax, and
	 * then posts them together as one event.
	 */
	protected void publishBpmFilter() {
		if (bpmMaxEditText.getText() != null) {
			bpmMin = bpmMinEditText.getText().toString();
		}
		if (bpmMaxEditText.getText() != null) {
			bpmMax = bpmMaxEditText.getText().toString();
		}
		
		SongsFilterBpmPropertySetEvent bpmPropertySetEvent = new SongsFilterBpmPropertySetEvent(bpmMin, bpmMax);
		// Posted on the scoped bus, so only subscribers on that bus receive the values.
		getScopedBus().post(bpmPropertySetEvent);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the layout inflater
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		
		// Inflated with a null parent because the dialog, not a container, hosts this view.
		// ButterKnife.bind must run before the EditText fields below are used.
		View v = inflater.inflate(R.layout.songs_filter_bpm_property_entry, null);
		ButterKnife.bind(this, v);
		
		// Skipped after recreation so the argument values do not overwrite the text the views
		// restore.
		if (savedInstanceState == null) {
            bpmMinEditText.setText(bpmMin);
            bpmMaxEditText.setText(bpmMax);
            if (type == 0) {
                bpmMinEditText.post(() -> SongsFilterBpmPropertyFragment.this.moveCursorToMinEnd());
            } else if (type == 1) {
                bpmMaxEditText.post(() -> SongsFilterBpmPropertyFragment.this.moveCursorToMaxEnd());
            } else {
                bpmMinEditText.requestFocus();
            }
		}
		
		// Each lambda forwards to a private handler, and neither handler uses the dialog or id
		// argument.
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
		return builder.setTitle("BPM").setView(v)
				.setPositiveButton(R.string.filter_property_entry_positive_label, (dialog, id) -> SongsFilterBpmPropertyFragment.this.onPositiveButtonClicked(dialog, id))
				.setNegativeButton(R.string.filter_property_entry_negative_label, (dialog, id) -> SongsFilterBpmPropertyFragment.this.onNegativeButtonClicked(dialog, id))
				.create();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set, so the fragment has to be created
        // through newInstance.
        bpmMin = requireArguments().getString("bpm_min");
        bpmMax = requireArguments().getString("bpm_max");
        type = requireArguments().getInt("type");
    }

	/**
	 * Adds nothing beyond the superclass call. The BPM fields are rebuilt from the arguments in
	 * onCreate instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
