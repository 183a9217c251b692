/*
 * Abstract dialog that lets the user type one text value for a filter property and hands it, with
 * the property type it was opened for, to the subclass through onValueEntered. onCreate reads the
 * type, starting text and title from the required arguments; onCreateDialog then inflates the
 * entry view, fills it with either the text saved across a recreation or the starting text, and
 * builds a two-button Material alert dialog. The typed text is written back to propertyText both
 * when the positive button is pressed and when instance state is saved.
 */
package com.elrinix.planningcenteronline.filtering;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public abstract class FilterSinglePropertyEntryFragment extends PlanningCenterOnlineBaseDialogFragment {

    @BindView(R.id.property_value)
    protected EditText propertyValue;

    /**
     * Type code from the arguments, passed back unchanged to onValueEntered.
     */
    protected int propertyType;
    @BindView(R.id.clear_value)
    protected View clearValue;
    protected String title;
    protected String propertyText;

    private final View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            propertyValue.setText("");
        }
    };

    private void moveCursorToEnd(){
        propertyValue.setSelection(propertyValue.getText().length());
    }

    private void showKeyboard() {
        showKeyboard(propertyValue);
    }

    private void onPositiveClicked(DialogInterface dialog, int which) {
       saveEnteredValue();
    }


    private void onNegativeClicked(DialogInterface dialog, int which) {
          dismiss();
    }

    protected void saveEnteredValue() {
        // A null Editable is treated as an empty string, so subclasses never receive null from
        // this path.
        if (propertyValue.getText() == null) {
            propertyText = "";
        } else {
            propertyText = propertyValue.getText().toString();
        }
        onValueEntered(propertyType, propertyText);
    }

    protected abstract void onValueEntered(int type, String value);


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = requireActivity().getLayoutInflater().inflate(R.layout.filter_single_property_entry, null);
        ButterKnife.bind(this, view);
        clearValue.setOnClickListener(clearListener);

        // Saved text wins over the argument text, so edits survive a configuration change instead
        // of resetting to the initial value.
        if (savedInstanceState != null) {
            propertyValue.setText(savedInstanceState.getString("saved_property"));
        } else {
            propertyValue.setText(propertyText);
        }
        if (propertyValue.getText() != null && propertyValue.getText().length() > 0) {
            // Posting defers the cursor move, and below the keyboard request, until the view's
            // message queue runs them after this method returns.
            propertyValue.post(() -> moveCursorToEnd());
        }

        propertyValue.post(() -> showKeyboard());

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.filter_property_entry_positive_label, (dialogInterface, i) -> onPositiveClicked(dialogInterface, i))
                .setNegativeButton(R.string.filter_property_entry_negative_label, (dialogInterface, i) -> onNegativeClicked(dialogInterface, i))
                .create();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requireArguments throws if the fragment was created without arguments; a missing
        // "property" key gives null, which setText shows as empty text.
        Bundle args = requireArguments();

        propertyType = args.getInt("type");
        propertyText = args.getString("property");
        title = args.getString("title");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (propertyValue.getText() == null) {
            propertyText = "";
        } else {
            propertyText = propertyValue.getText().toString();
        }
        // Stored under the key that onCreateDialog reads back on recreation.
        outState.putString("saved_property", propertyText);
    }


}
