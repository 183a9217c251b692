/*
 * Binds a list of custom fields to RecyclerView rows, each row showing the field name, a
 * comma-joined summary of its selected options, and a chip group of all its options. Which rows
 * are expanded is held in selectedFieldIds, a list shared by reference with whoever built the
 * adapter, and tapping a row's header toggles that field's id there and rebinds the row. Selection
 * itself lives on the Option objects: the adapter only reads isSelected and hands chip and Clear
 * All clicks to the two caller-supplied listeners, tagging each view with the Option or
 * CustomField it stands for so those listeners can tell which was tapped.
 */
package com.elrinix.planningcenteronline.filtering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.List;

public class FilterCustomPropertiesRecyclerAdapter extends RecyclerView.Adapter<FilterCustomPropertiesRecyclerAdapter.FilterCustomPropertiesViewHolder> {

    private LayoutInflater inflater;
    private List<CustomField> customFields;
    /**
     * Holds each expanded field id at most once, since toggling removes an id that is present and
     * adds one only when it is absent.
     */
    private List<Integer> selectedFieldIds;
    /* Listener for the option chips */
    private View.OnClickListener optionClickListener;


    /* Listener for the Clear All button */
    private View.OnClickListener clearAllListener;

    public FilterCustomPropertiesRecyclerAdapter (List<CustomField> customFields, List<Integer> selectedFieldIds, View.OnClickListener clearAllListener, View.OnClickListener optionClickListener, Context context) {
        this.customFields = customFields;
        this.selectedFieldIds = selectedFieldIds;
        this.clearAllListener = clearAllListener;
        this.optionClickListener = optionClickListener;
        // Kept for building chips in addOptionChips; onCreateViewHolder inflates through the
        // parent's context instead.
        inflater = LayoutInflater.from(context);
        // Item ids come from getItemId, which returns the field id, so field ids are expected to
        // be unique within customFields.
        setHasStableIds(true);
    }

    @Override
    public FilterCustomPropertiesRecyclerAdapter.FilterCustomPropertiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View filterCustomPropertiesListItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_custom_properties_list_row, parent, false);
        return new FilterCustomPropertiesRecyclerAdapter.FilterCustomPropertiesViewHolder(filterCustomPropertiesListItem);
    }

    /**
     * Replaces the contents of the group with one chip per option.
     */

    private void addOptionChips (List<Option> optionList, ViewGroup optionChipGroup) {
        // Clearing first matters because holders are recycled: without it a rebound row would keep
        // the previous field's chips alongside the new ones.
        optionChipGroup.removeAllViews();
        if (optionList != null && optionList.size() > 0) {
            for (Option option : optionList) {
                Chip oChip = (Chip)inflater.inflate(R.layout.filter_custom_property_selection_option, optionChipGroup, false);
                oChip.setOnClickListener(optionClickListener);
                oChip.setText(ViewUtils.padForDisplay(option.getName()));
                // The tag lets optionClickListener recover which Option a clicked chip stands for.
                oChip.setTag(option);
                // Only selected options are checked explicitly; any other chip keeps whatever
                // checked state the inflated layout gives it.
                if (option.isSelected()) {
                    oChip.setChecked(true);
                }
                optionChipGroup.addView(oChip);
            }
        }
    }

    /**
     * This is called from the onClickListener that we add to the wrapper View for the header field and its selected options.
     * Toggling the field means displaying its editable options area (that's done as the toggling passes through onBindViewHolder).
     */
    private void toggleFieldSelection(CustomField selectedItem, int position, View view) {
        if (selectedFieldIds.contains(selectedItem.getId())) {
            // Boxing to Integer picks List.remove(Object); passing the int would call remove(int
            // index) and drop whatever entry sits at that position instead.
            selectedFieldIds.remove(Integer.valueOf(selectedItem.getId()));
        } else {
            selectedFieldIds.add(Integer.valueOf(selectedItem.getId()));
        }
        notifyItemChanged(position);
    }


    @Override
    public void onBindViewHolder(FilterCustomPropertiesViewHolder holder, int position) {
        CustomField currentCustomField = customFields.get(position);
        // The summary joins selected option names with a comma and space, adding the separator
        // only before the second and later names: with options A, B, C and A and C selected it
        // reads "A, C". A null or empty option list leaves it empty and anyOptionSelected false.
        StringBuilder summaryBuilder = new StringBuilder();
        boolean anyOptionSelected = false;
        if (currentCustomField.getOptions() != null && currentCustomField.getOptions().size() > 0) {
            for (Option option : currentCustomField.getOptions()) {
                if (option.isSelected()) {
                    if (summaryBuilder.length() > 0) {
                        summaryBuilder.append(", ");
                    }
                    summaryBuilder.append(option.getName());
                    anyOptionSelected = true;
                }
            }
        }

        holder.optionsSummary.setText(summaryBuilder.toString());
        holder.noOptionsTitle.setText(currentCustomField.getName());
        holder.fieldTitle.setText(currentCustomField.getName());

        /* Show/hide display according to whether the field has any selected options */
        if (anyOptionSelected) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
            holder.clearAllButton.setVisibility(View.VISIBLE);
            holder.rightPadding.setVisibility(View.GONE);
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
            holder.clearAllButton.setVisibility(View.GONE);
            holder.rightPadding.setVisibility(View.VISIBLE);
        }
        // One listener serves every row; the CustomField tag tells it which field to clear.
        holder.clearAllButton.setOnClickListener(clearAllListener);
        holder.clearAllButton.setTag(currentCustomField);

        /* Build a chip for each Option of the field */
        addOptionChips(currentCustomField.getOptions(), holder.optionsContainer);
        holder.optionsContainer.setTag(currentCustomField);
        /* Set the display of the header view and the option selection view */
        if (selectedFieldIds.contains(currentCustomField.getId())) {
            holder.optionsContainer.setVisibility(View.VISIBLE);
            holder.optionsSection.setVisibility(View.INVISIBLE);
            holder.noOptionsTitle.setVisibility(View.VISIBLE);

        } else {
            holder.optionsContainer.setVisibility(View.GONE);
            if (anyOptionSelected) {
                holder.optionsSection.setVisibility(View.VISIBLE);
                holder.noOptionsTitle.setVisibility(View.INVISIBLE);
            } else {
                holder.optionsSection.setVisibility(View.INVISIBLE);
                holder.noOptionsTitle.setVisibility(View.VISIBLE);
            }

        }

        holder.fieldSection.setTag(currentCustomField);

        // The lambda captures this bind's field and position, which toggleFieldSelection uses for
        // the id lookup and the notifyItemChanged call.
        holder.fieldSection.setOnClickListener(view -> toggleFieldSelection(currentCustomField, position, view));

    }

    @Override
    public int getItemCount() {
        return customFields.size();
    }

    @Override
    public long getItemId(int i) {
        // The field id widened to long is the stable id enabled in the constructor.
        return customFields.get(i).getId();
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets text,
     * visibility, tags and listeners.
     */
    static class FilterCustomPropertiesViewHolder extends RecyclerView.ViewHolder {
        View fieldSection, selectedIndicator;
        TextView fieldTitle;
        TextView noOptionsTitle;
        TextView optionsSummary;
        ViewGroup optionsContainer;
        View optionsSection;
        View rightPadding;
        View clearAllButton;

        public FilterCustomPropertiesViewHolder(View itemView) {
            super(itemView);
            fieldSection = itemView.findViewById(R.id.custom_field_section);
            selectedIndicator = itemView.findViewById(R.id.selected_indicator);
            noOptionsTitle = (TextView) itemView.findViewById(R.id.custom_field_title_no_options);
            optionsSection = itemView.findViewById(R.id.field_with_options_section);
            fieldTitle = (TextView) itemView.findViewById(R.id.custom_field_title);
            optionsSummary = (TextView) itemView.findViewById(R.id.options_data);
            clearAllButton = itemView.findViewById(R.id.clear_all_selections_button);
            rightPadding = itemView.findViewById(R.id.right_padding);
            optionsContainer = (ViewGroup)itemView.findViewById(R.id.selection_options_container);

        }

    }
}
