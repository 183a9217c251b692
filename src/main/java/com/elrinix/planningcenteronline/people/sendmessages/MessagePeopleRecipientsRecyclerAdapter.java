/*
 * Shows message recipients as rows, each with a name and a remove button. The one click listener
 * passed in is attached to every row's remove button, and binding stores the person's id as that
 * button's tag so the listener can tell which row was tapped. calculateDiff compares a new list
 * with the held one, first by id and then by name and thumbnail URL, and returns a DiffUtil
 * result; it does not replace the held list.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;

public class MessagePeopleRecipientsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as given; getItemCount, binding and the diff all read this same list.
     */
    private List<Person> recipients;
    private View.OnClickListener clickListener;

    public MessagePeopleRecipientsRecyclerAdapter(List<Person> recipients, View.OnClickListener clickListener) {
        this.recipients = recipients;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return recipients.size();
    }

    /**
     * The new list goes first and the held list second, matching the callback constructor's (new,
     * old) order. The result describes the change from the current rows to the new ones.
     */
    public DiffUtil.DiffResult calculateDiff(List<Person> newRecipients) {
        return DiffUtil.calculateDiff(new RecipientDiffCallback(newRecipients, recipients));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Person recipient = recipients.get(position);
        PersonViewHolder personViewHolder = (PersonViewHolder)holder;
        personViewHolder.nameView.setText(StringUtils.trimOrEmpty(recipient.getName()));
        // The shared remove listener has no position of its own, so the person's id on the tag is
        // how it learns which recipient to remove.
        personViewHolder.removeButton.setTag(recipient.getId());
    }

    private class RecipientDiffCallback extends DiffUtil.Callback {

        private List<Person> newList;
        private List<Person> oldList;

        RecipientDiffCallback(List<Person> newList, List<Person> oldList) {
            this.newList = newList;
            this.oldList = oldList;
        }

        @Override
        public int getOldListSize() {
            // Reads the adapter's list rather than oldList; calculateDiff passes that same list as
            // oldList, so both give the same size.
            return recipients.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows whose ids match count as the same item even if the name changed;
            // areContentsTheSame then decides whether that row is redrawn.
            return oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // TextUtils.equals treats two nulls as equal. The thumbnail URL is compared even
            // though binding shows only the name.
            return TextUtils.equals(oldList.get(oldItemPosition).getName(),newList.get(newItemPosition).getName())
                    && TextUtils.equals(oldList.get(oldItemPosition).getPhotoThumbnailUrl(),newList.get(newItemPosition).getPhotoThumbnailUrl());
        }

    }

    class PersonViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        View removeButton;

        PersonViewHolder(View itemView) {

            super(itemView);

            nameView = itemView.findViewById(R.id.person_name);
            removeButton = itemView.findViewById(R.id.remove_person_button);
            // Set once when the holder is created, so recycled rows keep the listener and binding
            // only has to refresh the tag.
            removeButton.setOnClickListener(clickListener);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's XML layout params apply.
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_people_recipient_list_row, parent, false);
        return new MessagePeopleRecipientsRecyclerAdapter.PersonViewHolder(rowView);
    }
}
