/*
 * Adapts a list of musical keys for a dropdown. Each row shows the key name, with "m" appended in
 * minor mode, and an indicator whose visibility follows the key's selected flag unless indicators
 * are hidden. Rows reuse a view holder stored as the row's tag, and each row's container carries
 * its current position as a tag so the single shared click listener can tell which key was tapped.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.pco.models.songs.Key;
import com.elrinix.PlanningCenter.R;

import java.util.List;

public class KeySelectionListAdapter extends ArrayAdapter<Key> {

    /**
     * Cached in the row's tag so findViewById runs only when a row is first inflated.
     */
    static class KeyViewHolder {
        View container;
        TextView keyName;
        View includedIndicator;
    }

    private LayoutInflater inflater;
    private int layoutResId;
    private View.OnClickListener rowClickListener;
    private boolean minor;
    private boolean hideSelectedIndicator;

    public KeySelectionListAdapter(Context context, int resource, int textViewResourceId,
                                   List<Key> objects,
                                   View.OnClickListener clickListener, boolean minor,
                                   boolean hideSelectedIndicator) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        layoutResId = resource;
        rowClickListener = clickListener;
        this.minor = minor;
        this.hideSelectedIndicator = hideSelectedIndicator;
    }

    /**
     * For example, a key named "A" shows as "Am" when the adapter was built with minor true, and
     * as "A" otherwise.
     */
    private String formatKeyName(Key key) {
        return key.getName() + (minor ? "m" : "");
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        KeyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new KeyViewHolder();
            holder.container = convertView.findViewById(R.id.container);
            // The listener is attached once, at inflation; because rows are recycled, the position
            // tag set on every bind is what tells it which item was tapped.
            holder.container.setOnClickListener(rowClickListener);
            holder.keyName =
                    (TextView) convertView.findViewById(com.elrinix.PlanningCenter.R.id.key_name);
            holder.includedIndicator =
                    convertView.findViewById(com.elrinix.PlanningCenter.R.id.included_indicator);
            convertView.setTag(holder);
        } else {
            holder = (KeyViewHolder) convertView.getTag();
        }

        // Set outside the inflation branch because a recycled row may now show a different
        // position than when it was created.
        holder.container.setTag(Integer.valueOf(position));

        Key key = getItem(position);
        // With a null item the row keeps whatever text and indicator it showed before.
        if (key != null) {
            holder.keyName.setText(formatKeyName(key));
            // GONE removes the indicator's space for every row, while INVISIBLE on unselected keys
            // keeps the space so names stay aligned with selected ones.
            if (hideSelectedIndicator) {
                holder.includedIndicator.setVisibility(View.GONE);
            } else if (key.isSelected()) {
                holder.includedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.includedIndicator.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }
}
