/*
 * Maps message rows between the content provider's received-message and sent-message tables and
 * Message objects, and rewrites those tables from fresh lists. Reads select by person or group,
 * skip rows whose deleted_ind is 'Y', walk the cursor from first row to after-last, convert each
 * row with one of three readers, and close the cursor before returning. Writes build one batch: a
 * soft-delete of the person's current rows comes first, then one update per incoming message, so
 * messages still in the list come back with deleted_ind 'N' and the rest stay hidden. Marking a
 * message read sets read_at, and the unread queries test read_at for null or empty.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.loaders.SentMessagesForGroupLoader;
import com.elrinix.pco.content.people.loaders.UnreadMessagesLoader;
import com.elrinix.pco.models.people.Message;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

/**
 * Holds no state apart from the log tag, so one instance can serve every caller;
 * PeopleDataHelperFactory keeps a single instance.
 */
public class ContentProviderMessagesDataHelper extends BaseContentProviderDataHelper implements MessagesDataHelper {

    private static final String logTag = ContentProviderMessagesDataHelper.class.getSimpleName();

    /**
     * Copies every column of the cursor's current row into a new Message without moving the
     * cursor, so the caller drives iteration. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is absent, so the query's projection must contain all
     * twenty columns read here. The column reject_notification_sent_at feeds
     * setRejectionNotificationSentAt.
     */
    public Message readReceivedMessage(Cursor receivedMessageDataCursor) {

        Message receivedMessage = new Message();

        receivedMessage.setId(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("id")));
        receivedMessage.setPersonId(receivedMessageDataCursor.getInt(receivedMessageDataCursor.getColumnIndexOrThrow("person_id")));
        receivedMessage.setMessageGroupId(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("message_group_id")));
        receivedMessage.setMessageGroupCount(receivedMessageDataCursor.getInt(receivedMessageDataCursor.getColumnIndexOrThrow("message_group_count")));
        receivedMessage.setMessageGroupSubject(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("message_group_subject")));
        receivedMessage.setAppName(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("app_name")));
        receivedMessage.setBouncedAt(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("bounced_at")));
        receivedMessage.setCreatedAt(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("created_at")));
        receivedMessage.setDeliveryStatus(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("delivery_status")));
        receivedMessage.setFileUrl(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("file_url")));
        receivedMessage.setFromAddress(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("from_address")));
        receivedMessage.setFromName(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("from_name")));
        receivedMessage.setKind(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("kind")));
        receivedMessage.setReadAt(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("read_at")));
        receivedMessage.setRejectReason(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("reject_reason")));
        receivedMessage.setRejectionNotificationSentAt(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("reject_notification_sent_at")));
        receivedMessage.setSentAt(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("sent_at")));
        receivedMessage.setSubject(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("subject")));
        receivedMessage.setToAddresses(receivedMessageDataCursor.getString(receivedMessageDataCursor.getColumnIndexOrThrow("to_addresses")));
        receivedMessage.setToPersonId(receivedMessageDataCursor.getInt(receivedMessageDataCursor.getColumnIndexOrThrow("to_person_id")));

        return receivedMessage;
    }

    /**
     * Applies the same twenty-column mapping as readReceivedMessage to a sent-message row.
     * getSentMessagesForGroup uses it because it needs full messages rather than group summaries.
     */
    private Message readSentMessage(Cursor sentMessageDataCursor) {

        Message sentMessage = new Message();
        sentMessage.setId(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("id")));
        sentMessage.setPersonId(sentMessageDataCursor.getInt(sentMessageDataCursor.getColumnIndexOrThrow("person_id")));
        sentMessage.setMessageGroupId(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("message_group_id")));
        sentMessage.setMessageGroupCount(sentMessageDataCursor.getInt(sentMessageDataCursor.getColumnIndexOrThrow("message_group_count")));
        sentMessage.setMessageGroupSubject(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("message_group_subject")));
        sentMessage.setAppName(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("app_name")));
        sentMessage.setBouncedAt(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("bounced_at")));
        sentMessage.setCreatedAt(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("created_at")));
        sentMessage.setDeliveryStatus(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("delivery_status")));
        sentMessage.setFileUrl(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("file_url")));
        sentMessage.setFromAddress(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("from_address")));
        sentMessage.setFromName(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("from_name")));
        sentMessage.setKind(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("kind")));
        sentMessage.setReadAt(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("read_at")));
        sentMessage.setRejectReason(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("reject_reason")));
        sentMessage.setRejectionNotificationSentAt(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("reject_notification_sent_at")));
        sentMessage.setSentAt(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("sent_at")));
        sentMessage.setSubject(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("subject")));
        sentMessage.setToAddresses(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("to_addresses")));
        sentMessage.setToPersonId(sentMessageDataCursor.getInt(sentMessageDataCursor.getColumnIndexOrThrow("to_person_id")));
        return sentMessage;
    }

    /**
     * Reads only the five columns that a message-group row carries, leaving every other field of
     * the Message unset, including id, person ids, subject and addresses. getSentMessages uses it,
     * so each entry stands for one group: message_group_count gives how many messages the group
     * holds and message_group_subject labels it.
     */
    public Message readSentMessageSummary(Cursor sentMessageDataCursor) {

        Message sentMessage = new Message();

        sentMessage.setMessageGroupId(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("message_group_id")));
        sentMessage.setMessageGroupCount(sentMessageDataCursor.getInt(sentMessageDataCursor.getColumnIndexOrThrow("message_group_count")));
        sentMessage.setSentAt(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("sent_at")));
        sentMessage.setMessageGroupSubject(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("message_group_subject")));
        sentMessage.setReadAt(sentMessageDataCursor.getString(sentMessageDataCursor.getColumnIndexOrThrow("read_at")));

        return sentMessage;
    }

    /**
     * Builds the full column set for one received message plus two bookkeeping columns.
     * sort_order_index is the message's position in the incoming list, so a list of three gets 0,
     * 1 and 2, and readers that order by it ascending return the messages in that same order.
     * deleted_ind 'N' revives a row that the soft-delete earlier in the same batch marked 'Y'.
     */
    private ContentValues buildReceivedMessageValues(Message message, int index) {

        ContentValues values = new ContentValues();

        values.put("id", message.getId());
        values.put("person_id", message.getPersonId());
        values.put("message_group_id", message.getMessageGroupId());
        values.put("message_group_count", message.getMessageGroupCount());
        values.put("message_group_subject", message.getMessageGroupSubject());
        values.put("app_name", message.getAppName());
        values.put("bounced_at", message.getBouncedAt());
        values.put("created_at", message.getCreatedAt());
        values.put("delivery_status", message.getDeliveryStatus());
        values.put("file_url", message.getFileUrl());
        values.put("from_address", message.getFromAddress());
        values.put("from_name", message.getFromName());
        values.put("kind", message.getKind());
        values.put("read_at", message.getReadAt());
        values.put("reject_reason", message.getRejectReason());
        values.put("reject_notification_sent_at", message.getRejectionNotificationSentAt());
        values.put("sent_at", message.getSentAt());
        values.put("subject", message.getSubject());
        values.put("to_addresses", message.getToAddresses());
        values.put("to_person_id", message.getToPersonId());
        values.put("sort_order_index", index);
        values.put("deleted_ind", "N");

        return values;
    }

    /**
     * Counts the person's received rows that are not soft-deleted and whose read_at is null or
     * empty. The count(*) projection makes the provider return a single row. The fifth query
     * argument is the sort order, and null is passed. If the cursor cannot be moved to a first
     * row, the result stays 0.
     */
    @Override
    public int countUnreadMessages(int personId, Context context) {
        String groupByClause = null;

        String[] projection = new String[] { "count(*) AS count" };

        String strPersonId = Integer.toString(personId);
        String selection = "person_id=? AND deleted_ind='N' AND (read_at is null OR read_at ='')";
        String[] selectionArgs = new String[] { strPersonId };
        Cursor countCursor = context.getContentResolver().query(PCOContentProvider.ReceivedMessages.CONTENT_URI, projection, selection, selectionArgs, groupByClause);
        int unreadMessageCount = 0;
        if (moveCursorToFirst(countCursor)) {
            unreadMessageCount = readCount(countCursor);
        }
        closeCursor(countCursor);
        return unreadMessageCount;
    }

    /**
     * Reads the integer under the "count" alias that countUnreadMessages puts in its projection;
     * the cursor must already be positioned on that row.
     */
    public int readCount(Cursor countCursor) {
        return countCursor.getInt(countCursor.getColumnIndexOrThrow("count"));
    }

    /**
     * Builds the same column set as buildReceivedMessageValues, for the sent-message table.
     * sort_order_index again records the list position, and deleted_ind 'N' undoes the soft-delete
     * at the start of the batch.
     */
    private ContentValues buildSentMessageValues(Message message, int index) {

        ContentValues values = new ContentValues();

        values.put("id", message.getId());
        values.put("person_id", message.getPersonId());
        values.put("message_group_id", message.getMessageGroupId());
        values.put("message_group_count", message.getMessageGroupCount());
        values.put("message_group_subject", message.getMessageGroupSubject());
        values.put("app_name", message.getAppName());
        values.put("bounced_at", message.getBouncedAt());
        values.put("created_at", message.getCreatedAt());
        values.put("delivery_status", message.getDeliveryStatus());
        values.put("file_url", message.getFileUrl());
        values.put("from_address", message.getFromAddress());
        values.put("from_name", message.getFromName());
        values.put("kind", message.getKind());
        values.put("read_at", message.getReadAt());
        values.put("reject_reason", message.getRejectReason());
        values.put("reject_notification_sent_at", message.getRejectionNotificationSentAt());
        values.put("sent_at", message.getSentAt());
        values.put("subject", message.getSubject());
        values.put("to_addresses", message.getToAddresses());
        values.put("to_person_id", message.getToPersonId());
        values.put("sort_order_index", index);
        values.put("deleted_ind", "N");

        return values;
    }

    /**
     * Returns the person's received messages that are not soft-deleted, ordered by
     * sort_order_index so the order saved by replaceReceivedMessages is kept. When no row matches,
     * the result is null rather than an empty list, so callers must check for null.
     */
    @Override
    public List<Message> getReceivedMessages(int personId, Context context) {

        List<Message> receivedMessages = null;
        String strPersonId = Integer.toString(personId);
        String selection = "person_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[] { strPersonId };
        String orderBy = "sort_order_index ASC";
        Cursor receivedMessageCursor = context.getContentResolver().query(PCOContentProvider.ReceivedMessages.CONTENT_URI, PCOContentProvider.ReceivedMessages.PROJECTION, selection, selectionArgs, orderBy);

        if (moveCursorToFirst(receivedMessageCursor)) {

            receivedMessages = new ArrayList<>();

            while (!receivedMessageCursor.isAfterLast()) {
                receivedMessages.add(readReceivedMessage(receivedMessageCursor));
                receivedMessageCursor.moveToNext();
            }
        }
        closeCursor(receivedMessageCursor);

        return receivedMessages;
    }

    /**
     * Queries the message-groups view of sent messages rather than the sent-message rows, so each
     * entry is a group summary built by readSentMessageSummary. Like getReceivedMessages, it
     * returns null, not an empty list, when nothing matches.
     */
    @Override
    public List<Message> getSentMessages(int personId, Context context) {

        List<Message> sentMessages = null;
        String strPersonId = Integer.toString(personId);
        String selection = "person_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[] { strPersonId };
        String orderBy = "sort_order_index ASC";
        Cursor sentMessageCursor = context.getContentResolver().query(PCOContentProvider.SentMessages.MESSAGE_GROUPS_CONTENT_URI, PCOContentProvider.SentMessages.MESSAGE_GROUPS_PROJECTION, selection, selectionArgs, orderBy);

        if (moveCursorToFirst(sentMessageCursor)) {

            sentMessages = new ArrayList<>();

            while (!sentMessageCursor.isAfterLast()) {
                sentMessages.add(readSentMessageSummary(sentMessageCursor));
                sentMessageCursor.moveToNext();
            }
        }
        closeCursor(sentMessageCursor);

        return sentMessages;
    }

    /**
     * Returns the full sent messages of one group, selected by message_group_id alone, so the rows
     * are not limited to any one person. The list starts empty and stays empty when nothing
     * matches, unlike getSentMessages.
     */
    @Override
    public List<Message> getSentMessagesForGroup(String groupId, Context context) {

        List<Message> sentMessages = new ArrayList<>();
        String selection = "message_group_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[] { groupId };
        String orderBy = "sort_order_index ASC";
        Cursor sentMessageCursor = context.getContentResolver().query(PCOContentProvider.SentMessages.CONTENT_URI, PCOContentProvider.SentMessages.PROJECTION, selection, selectionArgs, orderBy);

        if (moveCursorToFirst(sentMessageCursor)) {
            while (!sentMessageCursor.isAfterLast()) {
                sentMessages.add(readSentMessage(sentMessageCursor));
                sentMessageCursor.moveToNext();
            }
        }
        closeCursor(sentMessageCursor);

        return sentMessages;
    }

    /**
     * Uses the same filter as countUnreadMessages but returns the rows themselves, in
     * sort_order_index order. It never returns null; an empty list means nothing is unread.
     */
    @Override
    public List<Message> getUnreadMessages(int personId, Context context) {
        List<Message> unreadMessages = new ArrayList<>();
        String strPersonId = Integer.toString(personId);
        String selection = "person_id=? AND deleted_ind='N' AND (read_at is null OR read_at ='')";
        String[] selectionArgs = new String[] { strPersonId };
        String orderBy = "sort_order_index ASC";
        Cursor unreadMessageCursor = context.getContentResolver().query(PCOContentProvider.ReceivedMessages.CONTENT_URI, PCOContentProvider.ReceivedMessages.PROJECTION, selection, selectionArgs, orderBy);

        if (moveCursorToFirst(unreadMessageCursor)) {

            while (!unreadMessageCursor.isAfterLast()) {
                unreadMessages.add(readReceivedMessage(unreadMessageCursor));
                unreadMessageCursor.moveToNext();
            }
        }
        closeCursor(unreadMessageCursor);

        return unreadMessages;
    }

    /**
     * Sets read_at on all of the person's non-deleted received messages that are still unread. The
     * selection leaves out rows that already have a read_at, so their earlier read time is kept.
     * The number of updated rows is not returned.
     */
    @Override
    public void markReceivedMessagesRead(int personId, String isoReadDate, Context context) {

        String strPersonId = Integer.toString(personId);

        String selection = "person_id=? AND deleted_ind='N' AND (read_at is null OR read_at ='')";
        String[] selectionArgs = new String[] { strPersonId };

        ContentValues values = new ContentValues();
        values.put("read_at", isoReadDate);
        context.getContentResolver().update(PCOContentProvider.ReceivedMessages.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Sets read_at on the received-message row with this id. The selection uses the id alone, so
     * the update applies whether or not the row is soft-deleted and overwrites any read_at already
     * stored.
     */
    @Override
    public void markReceivedMessageRead(String messageId, String isoReadDate, Context context) {
        String selection = "id=?";
        String[] selectionArgs = new String[] { messageId };
        ContentValues values = new ContentValues();
        values.put("read_at", isoReadDate);
        context.getContentResolver().update(PCOContentProvider.ReceivedMessages.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Replaces the person's stored sent messages with the given list in one applyBatch call. A
     * null list changes nothing. An empty list still runs the soft-delete, which hides every
     * current row.
     */
    @Override
    public void replaceSentMessages(List<Message> sentMessages, int personId, Context context) {
        if (sentMessages != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            String strPersonId = Integer.toString(personId);

            // Mark existing non-deleted rows as deleted
            String placeholderSelection = "person_id=? AND deleted_ind='N'";
            String[] placeholderSelectionArgs = new String[] { strPersonId };
            ContentValues placeholderValues = new ContentValues();
            placeholderValues.put("deleted_ind", "Y");
            // This soft-delete must be the first operation. applyBatch runs operations in list
            // order, and the per-message updates that follow set deleted_ind back to 'N' for rows
            // still present. If it came after them, it would hide the messages just saved.
            addUpdateOperation(ops, PCOContentProvider.SentMessages.CONTENT_URI, placeholderSelection, placeholderSelectionArgs, placeholderValues);

            if (sentMessages.size() > 0) {

                // Each message gets an update keyed by its id alone, with the insert_if_needed_key
                // flag added to its values for the provider to read alongside the row. If the list
                // holds the same id twice, both updates target one row, and the later entry's
                // values and index are applied last.
                for (int i = 0, len = sentMessages.size(); i < len; i++) {

                    ContentValues values = buildSentMessageValues(sentMessages.get(i), i);                      // Values for insert OR update
                    values.put("sent_messages.insert_if_needed_key", true);
                    String selection = "id=?";
                    String[] selectionArgs = new String[] { sentMessages.get(i).getId() };
                    addUpdateOperation(ops, PCOContentProvider.SentMessages.CONTENT_URI, selection, selectionArgs, values);
                }
            }

            // Failures are only logged and the method returns normally, so callers cannot tell
            // whether the save happened.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(logTag, "Error saving sent messages", e);
            } catch (OperationApplicationException e) {
                Log.e(logTag, "Error saving sent messages", e);
            }
        }
    }

    /**
     * Follows the same replace flow as replaceSentMessages against the received-message table. A
     * null list leaves the table untouched, an empty list hides all of the person's rows, and each
     * message is updated by id with its list position as sort_order_index.
     */
    @Override
    public void replaceReceivedMessages(List<Message> receivedMessages, int personId, Context context) {
        if (receivedMessages != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            String strPersonId = Integer.toString(personId);

            // Mark existing non-deleted rows as deleted
            String placeholderSelection = "person_id=? AND deleted_ind='N'";
            String[] placeholderSelectionArgs = new String[] { strPersonId };
            ContentValues placeholderValues = new ContentValues();
            placeholderValues.put("deleted_ind", "Y");
            addUpdateOperation(ops, PCOContentProvider.ReceivedMessages.CONTENT_URI, placeholderSelection, placeholderSelectionArgs, placeholderValues);

            if (receivedMessages.size() > 0) {

                for (int i = 0, len = receivedMessages.size(); i < len; i++) {

                    ContentValues values = buildReceivedMessageValues(receivedMessages.get(i), i);                      // Values for insert OR update
                    values.put("received_messages.insert_if_needed_key", true);
                    String selection = "id=?";
                    String[] selectionArgs = new String[] { receivedMessages.get(i).getId() };
                    addUpdateOperation(ops, PCOContentProvider.ReceivedMessages.CONTENT_URI, selection, selectionArgs, values);
                }
            }

            // Errors are logged and swallowed here too; the caller gets no signal of a failed
            // save.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(logTag, "Error saving received messages", e);
            } catch (OperationApplicationException e) {
                Log.e(logTag, "Error saving received messages", e);
            }
        }
    }



    /**
     * Passes this helper and the person id into the loader, which queries through them; no query
     * runs here.
     */
    @Override
    public Loader<List<Message>> createUnreadMessagesLoader(int personId, Context context) {
        return new UnreadMessagesLoader(context, personId, this);
    }

    /**
     * Besides this helper, the group loader also gets the caller's people helper; the person id
     * and message group id are passed through unchanged.
     */
    @Override
    public Loader<List<Message>> createSentMessagesForGroupLoader(int personId, String messageGroupId, PeopleDataHelper peopleDataHelper,
                                                               Context context) {
        return new SentMessagesForGroupLoader(context, personId, messageGroupId, this, peopleDataHelper);
    }

}
