/*
 * Shows sent message summaries in a RecyclerView, one row per message, with a header line and the
 * message group's subject. The constructor builds one date pattern from the clock and date-style
 * choices and reads the single and multiple header strings from resources. Binding picks one of
 * the two header strings by the group count and fills it with the send time in the organization's
 * time zone. Every row shares one click listener, and each row view carries its adapter position
 * as its tag.
 */
package com.elrinix.planningcenteronline.people.profile.recentmessages;

import android.content.Context;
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

public class SentMessagesRecyclerAdapter extends RecyclerView.Adapter<SentMessagesRecyclerAdapter.MessagesViewHolder> {

    /**
     * The constructor stores this list as given, and binding and counting read it directly, so a
     * caller that changes it must notify the adapter.
     */
    private List<Message> messages;
    private String singleHeaderFormat;
    private String multipleHeaderFormat;
    private String dateFormat;
    private String timeZone;
    private View.OnClickListener itemClickListener;

    public SentMessagesRecyclerAdapter(Context context, List<Message> messages, boolean use24HourClock, int dateStyle, String organizationTimezone, View.OnClickListener itemClickListener) {
        this.messages = messages;
        this.timeZone = organizationTimezone;
        this.itemClickListener = itemClickListener;
        singleHeaderFormat = context.getResources().getString(R.string.person_sent_messages_header_single_string);
        multipleHeaderFormat = context.getResources().getString(R.string.person_sent_messages_header_multiple_string);
        // Example patterns: dateStyle 2 with the 24-hour clock gives "EEE dd MMM, HH:mm", and any
        // other style with the 12-hour clock gives "EEE MMM dd, h:mm a".
        dateFormat = "EEE MMM dd";
        // style 2 puts the day before the month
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
        String format = singleHeaderFormat;
        // Any count other than 1, including 0, selects the multiple-header string; either string
        // gets the formatted date as its first argument and the count as its second.
        if (item.getMessageGroupCount() != 1) {
            format = multipleHeaderFormat;
        }
        holder.headerDataView.setText(String.format(Locale.US, format, ApiDateUtils.formatDateWithZone(item.getSentAt(), dateFormat, Locale.US, true, timeZone), item.getMessageGroupCount()));
        holder.subjectView.setText(item.getMessageGroupSubject());
        // INVISIBLE rather than GONE, so the unused view still takes up its space in the row
        // layout.
        holder.subjectNoDateView.setVisibility(View.INVISIBLE);
        // The tag is the position at bind time, so a listener that reads it gets the index into
        // this adapter's list.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }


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
