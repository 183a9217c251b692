/*
 * Base dialog for picking one repeat option for a blockout. A subclass calls setRepeatArguments
 * when it creates the fragment. onCreate copies the title, the parallel value and label arrays and
 * the preselected index back out of the arguments, and onCreateDialog shows the labels as a list
 * with a check on the preselected row. Tapping a row passes the matching raw value, not its label,
 * to the subclass's onRepeatSelected and then dismisses. The neutral button dismisses without any
 * callback.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public abstract class BaseBlockoutRepeatSelectionFragment
        extends PlanningCenterOnlineBaseDialogFragment implements AdapterView.OnItemClickListener {

    @BindView(android.R.id.list)
    protected ListView selectionsListView;

    private String title;
    protected String[] repeatValues;
    protected String[] repeatDisplayValues;
    /**
     * Index into repeatValues; a value outside 0 to length minus 1, such as -1, leaves every row
     * unchecked.
     */
    protected int selectedItemIndex;

    private void onCancelClicked(DialogInterface dialog, int whichButton) {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null root because the dialog builder takes the view through setView
        // below.
        final View view = getActivity().getLayoutInflater()
                .inflate(R.layout.blockout_repeat_selection, null);
        ButterKnife.bind(this, view);

        // Both resource ids are 0 because getView inflates its own row layout and never uses
        // ArrayAdapter's default row.
        BlockoutRepeatSelectionListAdapter blockoutTimeListAdapter = new BlockoutRepeatSelectionListAdapter(
                getActivity(), 0, 0, buildRepeatEntries(selectedItemIndex));

        selectionsListView.setAdapter(blockoutTimeListAdapter);
        selectionsListView.setOnItemClickListener(this);

        return new MaterialAlertDialogBuilder(getActivity())
                .setTitle(title)
                .setView(view)
                .setNeutralButton(R.string.blockout_repeat_selection_cancel_label,
                        (dialog, whichButton) -> {
                            onCancelClicked(dialog, whichButton);
                        }
                )
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getArguments().getString("title");
        repeatValues = getArguments().getStringArray("repeat_values");
        repeatDisplayValues = getArguments().getStringArray("repeat_display_values");
        // Bundle.getInt returns 0 when the key is absent, so arguments set without an index would
        // check the first row.
        selectedItemIndex = getArguments().getInt("selected_item_index");
    }

    protected static void setRepeatArguments(Fragment fragment, String title,
                                             String [] repeatValues, String[] displayValues, int selectedItemIndex) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("repeat_values", repeatValues);
        args.putStringArray("repeat_display_values", displayValues);
        args.putInt("selected_item_index", selectedItemIndex);
        fragment.setArguments(args);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are built one per value in array order, so position is a direct index, and tapping
        // row 1 passes repeatValues[1].
        onRepeatSelected(repeatValues[position]);
        // The callback runs before dismiss, while the dialog is still showing.
        dismiss();
    }

    protected abstract void onRepeatSelected(String repeat);

    /**
     * Loops over repeatValues and indexes repeatDisplayValues with the same i, so the label array
     * must be at least as long. Example: three values and selectedItemIndex 1 give entries marked
     * false, true, false.
     */
    protected List<RepeatEntry> buildRepeatEntries(int selectedItemIndex) {
        List<RepeatEntry> repeatEntries = new ArrayList<>();
        for (int i=0; i < repeatValues.length; i++) {
            repeatEntries.add(new RepeatEntry(repeatValues[i], repeatDisplayValues[i], i == selectedItemIndex));
        }
        return repeatEntries;
    }

    /**
     * One immutable list row: the raw value, its label and whether it starts checked.
     */
    protected static class RepeatEntry {
        public final String value;
        public final String displayValue;
        public final boolean selected;
        public RepeatEntry(String value, String displayValue, boolean selected) {
            this.value = value;
            this.displayValue = displayValue;
            this.selected = selected;
        }
    }

    protected static class BlockoutRepeatSelectionListAdapter extends ArrayAdapter<RepeatEntry> {

        private final LayoutInflater inflater;

        public BlockoutRepeatSelectionListAdapter(Context context, int resource, int textViewResourceId,
                                               List<RepeatEntry> objects) {
            super(context, resource, textViewResourceId, objects);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // A new row is inflated only when there is no recycled view; its ViewHolder is stored
            // in the tag so reused rows skip the findViewById calls.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.blockout_repeat_selection_list_row, parent, false);

                holder = new ViewHolder();
                holder.displayValueView = (TextView) convertView.findViewById(R.id.display_value);
                holder.selectedCheckView = (ImageView) convertView.findViewById(R.id.selected_check_box);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RepeatEntry entry = getItem(position);
            holder.displayValueView.setText(entry.displayValue);
            // Both branches set visibility because a recycled row may still show the check from
            // its previous item.
            if (entry.selected) {
                holder.selectedCheckView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the check's space, so labels line up across
                // checked and unchecked rows.
                holder.selectedCheckView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        static class ViewHolder {
            TextView displayValueView;
            ImageView selectedCheckView;
        }
    }
}
