/*
 * Loads the attachments linked to one object, identified by id and type, on a background executor
 * and publishes the list as live data. The base class supplies the context, observer, executor and
 * postValueAsync. This subclass only chooses the URI to watch and the query to run.
 */
package com.elrinix.pco.content.attachments.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.models.Attachment;

import java.util.List;

public class AttachmentsLiveData extends BaseContentLiveData<List<Attachment>> {

    private final AttachmentsDataHelper dataHelper;
    private final int linkedObjectId;
    private final String linkedObjectType;

    public AttachmentsLiveData(
            Context context,
            int linkedObjectId,
            String linkedObjectType,
            AttachmentsDataHelper dataHelper
    ) {
        super(context);
        this.linkedObjectId = linkedObjectId;
        this.linkedObjectType = linkedObjectType;
        this.dataHelper = dataHelper;
    }

    @Override
    protected void registerObserver() {
        // Passing true for notifyForDescendants means changes to any row URI under the attachments
        // URI also reach the observer, not only changes to the table URI itself.
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.Attachments.CONTENT_URI, true, observer
        );
    }

    @Override
    protected void refreshData() {
        // The query runs on the executor, off the calling thread. Its result comes back through
        // postValueAsync in queryAttachments.
        executor.execute(this::queryAttachments);
    }

    @Override
    protected void cancelRefresh() {
        // Undoes the registration made in registerObserver, so the same observer instance must be
        // used in both places.
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void queryAttachments() {
        List<Attachment> attachments = dataHelper.getAttachments(
            linkedObjectId,
            linkedObjectType,
            context
        );
        postValueAsync(attachments);
    }

}
