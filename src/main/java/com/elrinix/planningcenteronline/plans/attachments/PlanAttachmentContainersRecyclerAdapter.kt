/*
 * Shows attachment containers in a RecyclerView with two row types: headers, which show only a
 * name, and standard rows, which show a name and a downloading indicator and pass clicks to one
 * shared listener. setContainers copies the given list and submits it to an AsyncListDiffer, which
 * computes the changes off the main thread and then notifies this adapter. Every position lookup
 * reads the differ's current list. View type 0 means a header and 1 means a standard row, and
 * onCreateViewHolder and onBindViewHolder must follow the same mapping as getItemViewType.
 */
package com.elrinix.planningcenteronline.plans.attachments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.AttachmentContainer

class PlanAttachmentContainersRecyclerAdapter(
    private val attachmentOnClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val TAG = PlanAttachmentContainersRecyclerAdapter::class.simpleName
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val downloadingIndicator: View = itemView.findViewById(R.id.downloading_indicator)

        fun bind(attachmentContainer: AttachmentContainer, attachmentOnClickListener: View.OnClickListener) {
            titleView.text = attachmentContainer.containerName
            // The && short-circuits, so the attachment is read only for containers that are not
            // headers.
            if (!attachmentContainer.isHeaderContainer && attachmentContainer.attachment.isDownloading) {
                downloadingIndicator.visibility = View.VISIBLE
            } else {
                downloadingIndicator.visibility = View.GONE
            }
            // The shared listener receives only the clicked View, so the tag is where that row's
            // container can be found.
            itemView.tag = attachmentContainer
            itemView.setOnClickListener(attachmentOnClickListener)
        }
    }

    class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.title)

        fun bind(attachmentContainer: AttachmentContainer) {
            titleView.text = attachmentContainer.containerName
        }
    }

    private val differCallback = object: DiffUtil.ItemCallback<AttachmentContainer>() {
        override fun areContentsTheSame(
            oldItem: AttachmentContainer,
            newItem: AttachmentContainer
        ): Boolean {
            // Compares only the name and the downloading state, the two things the rows display,
            // so a change to any other field causes no rebind. Example: same name, with
            // downloading going from false to true, returns false, so the row rebinds and shows
            // the indicator. The safe calls make two null attachments compare equal.
            return oldItem.containerName == newItem.containerName &&
                    oldItem.attachment?.isDownloading == newItem.attachment?.isDownloading
        }

        /**
         * Items match by unique identifier and by container type, so a header
         * never matches a standard item
         */
        override fun areItemsTheSame(
            oldItem: AttachmentContainer,
            newItem: AttachmentContainer
        ): Boolean {
            // Example: a header and a standard item with the same identifier count as different
            // items, so one is removed and the other inserted instead of being rebound into the
            // wrong holder type.
            return oldItem.uniqueIdentifier == newItem.uniqueIdentifier &&
                    oldItem.isHeaderContainer == newItem.isHeaderContainer
        }
    }

    /**
     * Passing this adapter lets the differ send insert, remove, move and change notifications
     * straight to it after each diff.
     */
    private val differ = AsyncListDiffer(this, differCallback)

    fun getContainer(position: Int): AttachmentContainer {
        return differ.currentList[position]
    }

    /**
     * Counts the list the differ last applied, not a list that was submitted but is still being
     * diffed.
     */
    override fun getItemCount() = differ.currentList.size

    override fun getItemViewType(position: Int): Int {
        val attachmentContainer = differ.currentList[position]
        return if (attachmentContainer.isHeaderContainer) {
            0
        } else {
            1
        }
    }

    /**
     * A fresh copy keeps later edits to the caller's list out of the differ's comparison.
     * AsyncListDiffer also skips diffing when it is given the same list instance again.
     */
    fun setContainers(list: List<AttachmentContainer>) {
        val containers: MutableList<AttachmentContainer> = mutableListOf()
        containers.addAll(list)
        differ.submitList(containers)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val attachmentContainer = getContainer(position)
        // Both casts rely on onCreateViewHolder having built the holder for this same view type. A
        // mismatch would throw ClassCastException.
        if (getItemViewType(position) == 0) {
            val headerViewHolder = holder as HeaderViewHolder
            headerViewHolder.bind(attachmentContainer)
        } else {
            val normalViewHolder = holder as ViewHolder
            normalViewHolder.bind(attachmentContainer, attachmentOnClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.plan_attachments_list_header_row, parent, false)
            holder = HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.plan_attachments_list_row, parent, false)
            holder = PlanAttachmentContainersRecyclerAdapter.ViewHolder(view)
        }
        return holder
    }

}
