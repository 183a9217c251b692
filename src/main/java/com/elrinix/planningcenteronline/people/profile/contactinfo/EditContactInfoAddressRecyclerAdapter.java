/*
 * Binds a list of Address objects to editable RecyclerView rows, each with street, city, state and
 * zip fields, a location label, a remove button and a primary selector. Edits flow back into the
 * same list: each bind attaches new text watchers that capture the row's position and write the
 * field's text into the Address at that position. Clicks on remove, location and primary go to
 * listeners supplied by the caller, with the row's current adapter position put in the clicked
 * view's tag. The list is held by reference, so the caller's Address objects are changed in place
 * as the user types.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Address;
import com.elrinix.planningcenteronline.views.ExtendedEditText;

import java.util.List;

public class EditContactInfoAddressRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied; every bind and count reads it, and the watchers change its
     * elements in place.
     */
    private List<Address> addresses;
    /**
     * The key, focus and editor-action listeners are attached once per holder in its constructor
     * and shared by every row; only the zip field gets the editor-action listener.
     */
    private View.OnKeyListener keyListener;
    private TextView.OnEditorActionListener editorActionListener;
    private View.OnFocusChangeListener focusChangeListener;
    private View.OnClickListener removeClickListener;
    private View.OnClickListener locationClickListener;
    private View.OnClickListener primaryClickListener;

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, which is why the watchers
     * compare their position with the count first.
     */
    private Address addressAt(int position) {
        return addresses.get(position);
    }

    public EditContactInfoAddressRecyclerAdapter(List<Address> addresses,
                                                 View.OnKeyListener keyListener,
                                                 TextView.OnEditorActionListener editorActionListener,
                                                 View.OnFocusChangeListener focusChangeListener,
                                                 View.OnClickListener removeClickListener,
                                                 View.OnClickListener locationClickListener,
                                                 View.OnClickListener primaryClickListener) {
        this.addresses = addresses;
        this.keyListener = keyListener;
        this.editorActionListener = editorActionListener;
        this.focusChangeListener = focusChangeListener;
        this.removeClickListener = removeClickListener;
        this.locationClickListener = locationClickListener;
        this.primaryClickListener = primaryClickListener;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates AddressViewHolder instances.
        AddressViewHolder holder = (AddressViewHolder)viewHolder;
        // Only the first row shows the type icon; INVISIBLE rather than GONE keeps the icon's
        // space, so every row lays out the same way.
        if (position == 0) {
            holder.typeIconView.setVisibility(View.VISIBLE);
        } else {
            holder.typeIconView.setVisibility(View.INVISIBLE);
        }
        Address address = addressAt(position);
        // A null entry leaves the fields with whatever they showed before, so only the icon
        // visibility above is updated for it.
        if (address != null) {
            // These tags hold the bind-time position; dispatchClick overwrites them with the live
            // position before any listener runs.
            holder.removeButton.setTag(position);
            holder.locationView.setText(address.getLocation());
            holder.locationView.setTag(position);
            // Order matters: tracked watchers are removed before setText and the new watcher is
            // added after it, so loading the model's text is not written back through the new
            // watcher. Each watcher carries this bind's position, e.g. rebinding this holder at
            // position 2 sends later street edits to addresses.get(2).
            holder.addressField.removeTrackedWatchers();
            holder.addressField.setText(address.getStreet());
            holder.addressField.addTextChangedListener(new AddressTextWatcher(position));
            holder.cityField.removeTrackedWatchers();
            holder.cityField.setText(address.getCity());
            holder.cityField.addTextChangedListener(new CityTextWatcher(position));
            holder.stateField.removeTrackedWatchers();
            holder.stateField.setText(address.getState());
            holder.stateField.addTextChangedListener(new StateTextWatcher(position));
            holder.zipField.removeTrackedWatchers();
            holder.zipField.setText(address.getZip());
            holder.zipField.addTextChangedListener(new ZipTextWatcher(position));
            holder.primarySelector.setTag(position);
            // A single address needs no primary choice, so the selector is taken out of the
            // layout; with two or more it shows and reflects isPrimary.
            if (getItemCount() == 1) {
                holder.primarySelector.setVisibility(View.GONE);
            } else {
                holder.primarySelector.setVisibility(View.VISIBLE);
            }
            holder.primarySelector.setSelected(address.isPrimary());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to itself.
        View addressView = layoutInflater.inflate(R.layout.person_edit_address_contact_info_list_row, parent, false);
        return new AddressViewHolder(addressView);
    }

    /**
     * Views are looked up and listeners wired once per created holder rather than on every bind,
     * so they stay in place across recycling.
     */
    private class AddressViewHolder extends RecyclerView.ViewHolder {
        private View typeIconView;
        private ExtendedEditText addressField;
        private ImageView removeButton;
        private TextView locationView;
        private ExtendedEditText cityField;
        private ExtendedEditText stateField;
        private ExtendedEditText zipField;
        private View primarySelector;

        AddressViewHolder(View itemView) {
            super (itemView);
            typeIconView = itemView.findViewById(R.id.contact_info_type_icon);
            removeButton = itemView.findViewById(R.id.remove_item);
            locationView = itemView.findViewById(R.id.location);
            addressField = itemView.findViewById(R.id.address);
            addressField.setOnKeyListener(keyListener);
            addressField.setOnFocusChangeListener(focusChangeListener);
            primarySelector = itemView.findViewById(R.id.primary_selector);
            cityField = itemView.findViewById(R.id.city);
            cityField.setOnKeyListener(keyListener);
            cityField.setOnFocusChangeListener(focusChangeListener);
            stateField = itemView.findViewById(R.id.state);
            stateField.setOnKeyListener(keyListener);
            stateField.setOnFocusChangeListener(focusChangeListener);
            zipField = itemView.findViewById(R.id.zip);
            zipField.setOnKeyListener(keyListener);
            zipField.setOnEditorActionListener(editorActionListener);
            zipField.setOnFocusChangeListener(focusChangeListener);

            // Each clickable view routes through dispatchClick, so a null caller listener or an
            // unbound holder turns the click into a no-op.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(v, removeClickListener);
                }
            });

            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(v, locationClickListener);
                }
            });

            primarySelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(v, primaryClickListener);
                }
            });
        }

        /**
         * Reads the position at click time, not bind time, so a row that has moved since binding
         * still reports its current index. NO_POSITION, returned when the holder is no longer tied
         * to an item, drops the click; otherwise the listener reads the index from the view's tag.
         */
        private void dispatchClick(View view, View.OnClickListener listener) {
            if (listener != null) {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    view.setTag(position);
                    listener.onClick(view);
                }
            }
        }
    }

    /**
     * Writes city edits into the Address at the position captured when the row was bound; the
     * state, zip and street watchers below follow the same pattern.
     */
    private class CityTextWatcher implements TextWatcher {

        private int position;

        public CityTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // No-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The count check skips writes for a position the list no longer has, e.g. a watcher
            // bound at position 3 after the list shrank to 3 items does nothing.
            int size = getItemCount();
            if (size > 0) {
                if (position < getItemCount()) {
                    addressAt(position).setCity(s.toString());
                }
            }
        }
    }

    /**
     * Writes state edits into the Address at the bound position.
     */
    private class StateTextWatcher implements TextWatcher {

        private int position;

        public StateTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // No-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same guard as the city watcher: no write unless the bound position is still below
            // the item count.
            int size = getItemCount();
            if (size > 0) {
                if (position < getItemCount()) {
                    addressAt(position).setState(s.toString());
                }
            }
        }
    }

    /**
     * Writes zip edits into the Address at the bound position.
     */
    private class ZipTextWatcher implements TextWatcher {

        private int position;

        public ZipTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // No-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips the write when the list has shrunk below the bound position.
            int size = getItemCount();
            if (size > 0) {
                if (position < getItemCount()) {
                    addressAt(position).setZip(s.toString());
                }
            }
        }
    }

    /**
     * Writes street edits, from the field named address, into the Address at the bound position.
     */
    private class AddressTextWatcher implements TextWatcher {

        private int position;

        public AddressTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // No-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same guard as the other watchers, so a stale position after removal is ignored.
            int size = getItemCount();
            if (size > 0) {
                if (position < getItemCount()) {
                    addressAt(position).setStreet(s.toString());
                }
            }
        }
    }
}
