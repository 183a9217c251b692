/*
 * Binds a list of EmailAddress objects to RecyclerView rows, each with an email field, a location
 * label, a remove button and a primary selector. Each bind attaches a watcher that writes the
 * field's text back into the EmailAddress at the bound position, so edits land in the caller's
 * list. Clicks on remove, location and primary go to caller listeners with the row's live position
 * in the clicked view's tag. The editable flag, set at construction, enables or disables the
 * remove button, location label and email field on every bind.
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
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.planningcenteronline.views.ExtendedEditText;

import java.util.List;

public class EditContactInfoEmailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; the watchers change its elements in place.
     */
    private List<EmailAddress> emailAddresses;
    private View.OnKeyListener keyListener;
    private View.OnFocusChangeListener focusChangeListener;
    private View.OnClickListener removeClickListener;
    private View.OnClickListener locationClickListener;
    private View.OnClickListener primaryClickListener;
    /**
     * Set only in the constructor; it governs remove, location and the email field on every row
     * but leaves the primary selector's enabled state untouched.
     */
    private boolean editable;

    private EmailAddress emailAt(int position) {
        return emailAddresses.get(position);
    }

    public EditContactInfoEmailRecyclerAdapter(List<EmailAddress> emailAddresses,
                                               View.OnKeyListener keyListener,
                                               View.OnFocusChangeListener focusChangeListener,
                                               View.OnClickListener removeClickListener,
                                               View.OnClickListener locationClickListener,
                                               View.OnClickListener primaryClickListener,
                                               boolean editable) {
        this.emailAddresses = emailAddresses;
        this.keyListener = keyListener;
        this.focusChangeListener = focusChangeListener;
        this.removeClickListener = removeClickListener;
        this.locationClickListener = locationClickListener;
        this.primaryClickListener = primaryClickListener;
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        return emailAddresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EmailAddressViewHolder holder = (EmailAddressViewHolder)viewHolder;
        // Only row 0 shows the type icon; INVISIBLE keeps its space in the other rows.
        if (position == 0) {
            holder.typeIconView.setVisibility(View.VISIBLE);
        } else {
            holder.typeIconView.setVisibility(View.INVISIBLE);
        }
        EmailAddress emailAddress = emailAt(position);
        // A null entry skips field binding, but the enabled states below are still applied, since
        // they sit outside this check.
        if (emailAddress != null) {
            holder.locationView.setText(emailAddress.getLocation());
            // The new watcher is added after setText, so loading the stored address is not echoed
            // back through it; it captures this bind's position.
            holder.emailField.removeTrackedWatchers();
            holder.emailField.setText(emailAddress.getAddress());
            holder.emailField.addTextChangedListener(new EmailTextWatcher(position));
            // A single email needs no primary choice, so the selector is removed from layout.
            if (getItemCount() == 1) {
                holder.primarySelector.setVisibility(View.GONE);
            } else {
                holder.primarySelector.setVisibility(View.VISIBLE);
            }
            holder.primarySelector.setSelected(emailAddress.isPrimary());
        }
        holder.removeButton.setEnabled(editable);
        holder.locationView.setEnabled(editable);
        holder.emailField.setEnabled(editable);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View emailAddressView = layoutInflater.inflate(R.layout.person_edit_email_address_contact_info_list_row, parent, false);
        return new EmailAddressViewHolder(emailAddressView);
    }

    /**
     * Listeners are wired once per holder; no tags are set at bind time here, so a clicked view's
     * tag holds a position only once dispatchClick has put it there.
     */
    private class EmailAddressViewHolder extends RecyclerView.ViewHolder {
        private View typeIconView;
        private ImageView removeButton;
        private TextView locationView;
        private ExtendedEditText emailField;
        private View primarySelector;

        EmailAddressViewHolder(View itemView) {
            super (itemView);
            typeIconView = itemView.findViewById(R.id.contact_info_type_icon);
            removeButton = itemView.findViewById(R.id.remove_item);
            locationView = itemView.findViewById(R.id.location);
            emailField = itemView.findViewById(R.id.email_address);
            emailField.setOnKeyListener(keyListener);
            emailField.setOnFocusChangeListener(focusChangeListener);
            primarySelector = itemView.findViewById(R.id.primary_selector);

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
         * Puts the holder's current adapter position in the view's tag before calling the
         * listener; a null listener or NO_POSITION makes the click do nothing.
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

    private class EmailTextWatcher implements TextWatcher {

        private int position;

        public EmailTextWatcher(int position) {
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

        /**
         * Writes without a size check, so the bound position must still be a valid index in
         * emailAddresses when the text changes.
         */
        @Override
        public void afterTextChanged(Editable s) {
            emailAt(position).setAddress(s.toString());
        }
    }
}
