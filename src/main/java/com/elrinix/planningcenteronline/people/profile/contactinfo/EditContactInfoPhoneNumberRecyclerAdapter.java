/*
 * Displays and edits a list of phone numbers as RecyclerView rows, and writes typed numbers
 * straight back into the shared PhoneNumber objects. onBindViewHolder sets which sections each row
 * shows from its PhoneNumber. The texting section appears only for the "Mobile" location, and the
 * carrier and notification summary only when texting is enabled. The mode picks either the
 * notification container or the current-user instructions. Other interactions go to listeners
 * supplied by the caller; the holder tags the touched view with its current adapter position just
 * before calling them, so callers find the item by reading that tag.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.planningcenteronline.views.ExtendedEditText;

import java.util.List;

public class EditContactInfoPhoneNumberRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the list the caller passed in: PhoneNumberTextWatcher changes its elements in place,
     * and its size drives getItemCount.
     */
    private final List<PhoneNumber> phoneNumbers;
    /**
     * When true, rows show the current-user instructions instead of the notification container.
     */
    private final boolean currentUserMode;
    private final View.OnClickListener onRemoveClickListener;
    private final View.OnFocusChangeListener onFocusChangeListener;
    private final View.OnKeyListener onKeyListener;
    private final View.OnClickListener onLocationClickListener;
    private final View.OnClickListener onPrimaryClickListener;
    private final CompoundButton.OnCheckedChangeListener onTextingCheckedListener;
    private final View.OnClickListener onCarrierClickListener;
    private final View.OnClickListener onNotificationClickListener;

    /**
     * Any click or checked-change listener may be null; notifyClick and notifyCheckedChanged then
     * drop the event.
     */
    public EditContactInfoPhoneNumberRecyclerAdapter(List<PhoneNumber> phoneNumbers,
                                                     boolean currentUserMode,
                                                     View.OnKeyListener onKeyListener,
                                                     View.OnFocusChangeListener onFocusChangeListener,
                                                     View.OnClickListener onRemoveClickListener,
                                                     View.OnClickListener onLocationClickListener,
                                                     CompoundButton.OnCheckedChangeListener onTextingCheckedListener,
                                                     View.OnClickListener onCarrierClickListener,
                                                     View.OnClickListener onNotificationClickListener,
                                                     View.OnClickListener onPrimaryClickListener) {
        this.phoneNumbers = phoneNumbers;
        this.currentUserMode = currentUserMode;
        this.onKeyListener = onKeyListener;
        this.onFocusChangeListener = onFocusChangeListener;
        this.onRemoveClickListener = onRemoveClickListener;
        this.onLocationClickListener = onLocationClickListener;
        this.onTextingCheckedListener = onTextingCheckedListener;
        this.onCarrierClickListener = onCarrierClickListener;
        this.onNotificationClickListener = onNotificationClickListener;
        this.onPrimaryClickListener = onPrimaryClickListener;

    }

    /**
     * Every row uses one layout, so viewType is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.person_edit_phone_number_contact_info_list_row, parent, false);
        return new PhoneNumberViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        PhoneNumberViewHolder holder = (PhoneNumberViewHolder) rawHolder;
        // Only the first row shows the type icon; INVISIBLE rather than GONE keeps the icon's
        // space, so later rows stay aligned with the first.
        if (position == 0) {
            holder.contactInfoTypeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.contactInfoTypeIcon.setVisibility(View.INVISIBLE);
        }

        PhoneNumber phoneNumber = getPhoneNumber(position);
        // Holders are recycled, so both texting sections are reset to hidden before the Mobile
        // check decides whether to show them again; otherwise a row could keep sections from a
        // Mobile number bound to it earlier.
        holder.enableTextingSection.setVisibility(View.GONE);
        holder.additionalTextingOptions.setVisibility(View.GONE);
        if (phoneNumber != null) {
            // These tags hold the bind-time position; notifyClick overwrites them with the
            // click-time position before any listener reads them.
            holder.removeButton.setTag(position);
            holder.locationView.setText(phoneNumber.getLocation());
            holder.locationView.setTag(position);
            holder.phoneNumberEdit.removeTrackedWatchers();
            holder.phoneNumberEdit.setText(phoneNumber.getNumber());
            // The watcher is added after setText, so it fires only for later typing and not for
            // the bound text, and it resolves the row's position when the text changes rather than
            // at bind time.
            holder.phoneNumberEdit.addTextChangedListener(new PhoneNumberTextWatcher(holder));
            // This is an exact, case-sensitive match; any other location leaves the texting
            // sections hidden.
            if (phoneNumber.getLocation().equals("Mobile")) {
                holder.enableTextingSection.setVisibility(View.VISIBLE);
                holder.textingCheckBox.setTag(position);
                // If the recycled checkbox holds a different state, setChecked runs the holder's
                // checked-change listener, which forwards the change to onTextingCheckedListener
                // with this row's position.
                holder.textingCheckBox.setChecked(phoneNumber.isTextEnabled());
                if (phoneNumber.isTextEnabled()) {
                    holder.additionalTextingOptions.setVisibility(View.VISIBLE);
                    // The carrier view is filled only when the text setting has a carrier;
                    // otherwise it is blanked so a recycled row does not keep an old value.
                    if (phoneNumber.getTextSetting().getCarrier() != null) {
                        if (phoneNumber.getCarrierName() != null) {
                            holder.carrierView.setText(phoneNumber.getCarrierName());
                        } else {
                            // fall back to the raw carrier when no carrier name is set
                            holder.carrierView.setText(phoneNumber.getTextSetting().getCarrier());
                        }
                    } else {
                        holder.carrierView.setText("");
                    }
                    holder.carrierView.setTag(position);
                    holder.notificationInfoContainer.setTag(position);
                    showNotificationSummary(holder.notificationInfoView, phoneNumber);
                }
            }
            holder.primarySelector.setTag(position);
            // A single number gives nothing to choose between, so the primary selector is hidden;
            // with two or more numbers it is shown and its selected state mirrors isPrimary.
            if (getItemCount() == 1) {
                holder.primarySelector.setVisibility(View.GONE);
            } else {
                holder.primarySelector.setVisibility(View.VISIBLE);
            }
            holder.primarySelector.setSelected(phoneNumber.isPrimary());
            // This runs for every row, whatever its location or texting state.
            if (currentUserMode) {
                holder.notificationInfoContainer.setVisibility(View.GONE);
                holder.currentUserInstructions.setVisibility(View.VISIBLE);
            } else {
                holder.notificationInfoContainer.setVisibility(View.VISIBLE);
                holder.currentUserInstructions.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return phoneNumbers.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, so callers pass only bound
     * positions.
     */
    private PhoneNumber getPhoneNumber(int position) {
        return phoneNumbers.get(position);
    }


    /**
     * As an inner class it reads the adapter's listener fields; sub-views are looked up and click
     * wiring installed once per holder, not on every bind.
     */
    private class PhoneNumberViewHolder extends RecyclerView.ViewHolder {

        private ImageView removeButton;
        private TextView locationView;
        private ExtendedEditText phoneNumberEdit;
        private View primarySelector;
        private View contactInfoTypeIcon;
        private View enableTextingSection;
        private CheckBox textingCheckBox;
        private View additionalTextingOptions;
        private TextView carrierView;
        private View notificationInfoContainer;
        private TextView notificationInfoView;
        private View currentUserInstructions;

        public PhoneNumberViewHolder(View itemView) {
            super(itemView);
            contactInfoTypeIcon = itemView.findViewById(R.id.contact_info_type_icon);
            removeButton = itemView.findViewById(R.id.remove_item);
            locationView = itemView.findViewById(R.id.location);
            phoneNumberEdit = itemView.findViewById(R.id.phone_number);
            // Key and focus listeners are attached directly without position tagging, so they
            // receive the edit view unchanged.
            phoneNumberEdit.setOnKeyListener(onKeyListener);
            phoneNumberEdit.setOnFocusChangeListener(onFocusChangeListener);
            primarySelector = itemView.findViewById(R.id.primary_selector);
            enableTextingSection = itemView.findViewById(R.id.enable_texting_section);
            textingCheckBox = itemView.findViewById(R.id.enabled_texting_checkbox);
            additionalTextingOptions = itemView.findViewById(R.id.additional_texting_options_section);
            carrierView = (TextView) itemView.findViewById(R.id.carrier);
            notificationInfoContainer = itemView.findViewById(R.id.notification_info_container);
            notificationInfoView = (TextView) itemView.findViewById(R.id.notification_info);
            currentUserInstructions = itemView.findViewById(R.id.current_user_text_notification_instructions_section);
            // Each wrapper resolves the position at click time through notifyClick, since a holder
            // can be rebound to another item after creation.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyClick(view, onRemoveClickListener);
                }
            });
            locationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyClick(view, onLocationClickListener);
                }
            });
            primarySelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyClick(view, onPrimaryClickListener);
                }
            });
            textingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                    notifyCheckedChanged(compoundButton, value, onTextingCheckedListener);
                }
            });
            carrierView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyClick(view, onCarrierClickListener);
                }
            });

            notificationInfoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyClick(view, onNotificationClickListener);
                }
            });
        }

        // Tags the view with the current adapter position before forwarding the click.
        private void notifyClick(View view, View.OnClickListener listener) {
            if (listener != null) {
                // NO_POSITION occurs while the holder is not bound to an item, for example during
                // a pending removal; such clicks are dropped.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    view.setTag(position);
                    listener.onClick(view);
                }
            }
        }

        // Tags the button with the current adapter position before forwarding the change.
        private void notifyCheckedChanged(CompoundButton compoundButton, boolean value, CompoundButton.OnCheckedChangeListener listener) {
            if (listener != null) {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    compoundButton.setTag(position);
                    listener.onCheckedChanged(compoundButton, value);
                }
            }
        }

    }

    /**
     * Formats the number while it is typed. The formatted text is then stored both as the number
     * and as the text setting's display number. When built with a holder, the position is read
     * from the holder's current binding at edit time.
     */
    private class PhoneNumberTextWatcher extends PhoneNumberFormattingTextWatcher {

        /**
         * Used only when holder is null; the holder form takes priority in afterTextChanged.
         */
        private int position;
        private RecyclerView.ViewHolder holder;

        public PhoneNumberTextWatcher(int position) {
            this.position = position;
        }

        public PhoneNumberTextWatcher(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void afterTextChanged(Editable text) {
            super.afterTextChanged(text);
            // Example: a row bound at position 2 that becomes position 1 after an earlier number
            // is removed writes to item 1, because the position is read now.
            int position = holder != null ? holder.getBindingAdapterPosition() : this.position;
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The superclass has already formatted the text, so both the number and the display
            // number receive the formatted string.
            getPhoneNumber(position).setNumber(text.toString());
            getPhoneNumber(position).getTextSetting().setDisplayNumber(text.toString());
        }
    }

    /**
     * Builds a comma-separated list of enabled notification kinds in a fixed order; for example,
     * requests and reminders enabled gives "Requests, Reminders", and none enabled gives "None".
     */
    private void showNotificationSummary(TextView notificationInfoView, PhoneNumber phoneNumber) {
        StringBuilder builder = new StringBuilder();
        if (phoneNumber.getTextSetting().isSchedulingRequestsEnabled()) {
            appendSeparated(builder, "Requests");
        }
        if (phoneNumber.getTextSetting().isSchedulingRepliesEnabled()) {
            appendSeparated(builder, "Replies");
        }
        if (phoneNumber.getTextSetting().isGeneralEmailsEnabled()) {
            appendSeparated(builder, "General");
        }
        if (phoneNumber.getTextSetting().isRemindersEnabled()) {
            appendSeparated(builder, "Reminders");
        }
        if (builder.length() == 0) {
            builder.append("None");
        }
        notificationInfoView.setText(builder.toString());
    }

    /**
     * Adds the separator only after earlier text, so the list has no leading comma.
     */
    private void appendSeparated(StringBuilder builder, String text) {
        if (builder.length() > 0) {
            builder.append(", ");
        }
        builder.append(text);
    }

}
