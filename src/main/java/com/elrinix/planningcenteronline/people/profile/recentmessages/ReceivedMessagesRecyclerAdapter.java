/*
 * RecyclerView adapter over a message list that the caller owns. The constructor builds one date
 * pattern from the clock and date style settings. Each bind formats the sent time in the
 * organization's time zone into the header string, and switches between the dated and undated
 * subject views. It then tags the row with its position so the shared click listener can find the
 * message.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.people.Message;

import java.util.List;
import java.util.Locale;

/**
 * Lists received messages. Each row shows a header with the date and the sender, plus the
 * subject; unread messages show their subject in bold. A message without a send date shows only
 * its subject. All rows share one click listener, which finds the message by the row position
 * stored as the row's tag.
 */
public class ReceivedMessagesRecyclerAdapter extends RecyclerView.Adapter<ReceivedMessagesRecyclerAdapter.MessagesViewHolder> {

    /**
     * Kept by reference, not copied. The owner must call a notify method after changing it,
     * because getItemCount and onBindViewHolder read it directly.
     */
    private final List<Message> messages;
    /**
     * A format string that takes two arguments in order: the formatted sent time, then the sender.
     */
    private final String headerFormat;
    /**
     * Not final only because the constructor appends the time part to it after choosing the date
     * part.
     */
    private String dateFormat;
    private final String timeZone;
    private final boolean isCurrentUser;
    private final View.OnClickListener itemClickListener;

    /**
     * dateStyle 2 puts the day before the month, as in SentMessagesRecyclerAdapter.
     */
    public ReceivedMessagesRecyclerAdapter(Context context, List<Message> messages, boolean use24HourClock, int dateStyle,
                                           String organizationTimezone, boolean isCurrentUser, View.OnClickListener itemClickListener) {
        this.messages = messages;
        this.timeZone = organizationTimezone;
        this.isCurrentUser = isCurrentUser;
        this.itemClickListener = itemClickListener;
        headerFormat = context.getResources().getString(R.string.person_received_messages_header_string);
        // Example: dateStyle 2 with a 24-hour clock gives "EEE dd MMM, HH:mm". Any other style
        // with a 12-hour clock gives "EEE MMM dd, h:mm a".
        dateFormat = "EEE MMM dd";
        if (dateStyle == 2) {
            dateFormat = "EEE dd MMM";
        }
        if (use24HourClock) {
            dateFormat += ", HH:mm";
        } else {
            dateFormat += ", h:mm a";
        }
    }

    @Override
    public MessagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.person_recent_messages_list_row, viewGroup, false);
        return new MessagesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessagesViewHolder holder, int position) {
        Message item = messages.get(position);
        String subject = item.getSubject();
        // Both null and empty sent dates take this branch, because TextUtils.isEmpty is true for
        // both.
        if (TextUtils.isEmpty(item.getSentAt())) {
            holder.headerDataView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the subject view's space in the layout while the
            // undated subject shows instead.
            holder.subjectView.setVisibility(View.INVISIBLE);
            holder.subjectNoDateView.setVisibility(View.VISIBLE);
            holder.subjectNoDateView.setText(subject);
        } else {
            // Falls back to the address when the name is null or empty. If the address is null
            // too, an empty string is used, so the header never shows "null".
            String from = TextUtils.isEmpty(item.getFromName()) ? item.getFromAddress() : item.getFromName();
            holder.headerDataView.setVisibility(View.VISIBLE);
            // Both the header format and the date call are given Locale.US rather than the device
            // locale.
            holder.headerDataView.setText(String.format(Locale.US, headerFormat,
                    ApiDateUtils.formatDateWithZone(item.getSentAt(), dateFormat, Locale.US, true, timeZone),
                    from == null ? "" : from));
            holder.subjectView.setVisibility(View.VISIBLE);
            holder.subjectView.setText(subject);
            holder.subjectNoDateView.setVisibility(View.INVISIBLE);
        }
        // Read state is shown only on the person's own messages.
        boolean unread = isCurrentUser && !item.isRead();
        // Both subject views get a typeface on every bind. Otherwise a recycled row would keep the
        // bold style from an earlier message.
        holder.subjectView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        holder.subjectNoDateView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        // The tag is the position at bind time. Clicks rely on it still matching the list index,
        // which holds only until the list changes without a rebind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds the three text views, found once per inflated row, so binding does not search the view
     * hierarchy again.
     */
    static class MessagesViewHolder extends RecyclerView.ViewHolder {
        TextView headerDataView;
        TextView subjectView;
        TextView subjectNoDateView;

        public MessagesViewHolder(View parent) {
            super(parent);
            headerDataView = (TextView) parent.findViewById(R.id.message_header_data);
            subjectView = (TextView) parent.findViewById(R.id.message_subject);
            subjectNoDateView = (TextView) parent.findViewById(R.id.message_subject_no_date);
        }
    }
}
