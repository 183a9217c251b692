/*
 * Shows signup sheets in a RecyclerView as a mix of header rows and selectable position rows.
 * submitList copies the caller's list into an AsyncListDiffer, which diffs it off the main thread
 * and then replaces currentList. The item count, view type lookups and binding all read that same
 * currentList. The isHeader flag picks the header or row layout. Each row tags its checkbox and
 * buttons with its adapter position, so the listeners shared by all rows can look the sheet up
 * again through getSignupSheet.
 */
package com.elrinix.planningcenteronline.plans.signupsheets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.plans.SignupSheet

class SignupSheetsRecyclerAdapter(private val signupSheetSelectedOnCheckedChangedListener: CompoundButton.OnCheckedChangeListener,
                                  private val signupSheetOnClickListener: View.OnClickListener,
                                  private val context: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder branch on.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    private val differCallback = object : DiffUtil.ItemCallback<SignupSheet>() {

        // Only header rows with equal ids count as the same item
        override fun areItemsTheSame(oldItem: SignupSheet, newItem: SignupSheet): Boolean {
            return oldItem.id == newItem.id && oldItem.isHeader && newItem.isHeader
        }

        // A row shows only the number of conflicts, so the conflict lists are compared by size
        // rather than by their elements.
        override fun areContentsTheSame(oldItem: SignupSheet, newItem: SignupSheet): Boolean {
            return oldItem.isSelected == newItem.isSelected &&
                    oldItem.positionName == newItem.positionName &&
                    oldItem.categoryName == newItem.categoryName &&
                    oldItem.displayTimes == newItem.displayTimes &&
                    oldItem.uniqueConflicts?.size == newItem.uniqueConflicts?.size
        }
    }

    /**
     * The differ owns the current list and sends insert, remove and change notifications to this
     * adapter once each diff finishes.
     */
    private val differ = AsyncListDiffer<SignupSheet>(this, differCallback)

    /**
     * The position must lie within the differ's current list, or the lookup throws
     * IndexOutOfBoundsException.
     */
    fun getSignupSheet(position: Int): SignupSheet {
        return differ.currentList[position]
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (differ.currentList[position].isHeader) TYPE_HEADER else TYPE_ITEM
    }

    /**
     * Uses the same isHeader test as getItemViewType, so callers can tell headers apart without
     * knowing the view type codes.
     */
    fun isHeaderAt(position: Int): Boolean {
        return differ.currentList[position].isHeader
    }

    /**
     * AsyncListDiffer ignores a submission that is the same list object it already holds. Copying
     * into a new ArrayList means a caller can change and resubmit its own list and still get a
     * diff.
     */
    fun submitList(list: List<SignupSheet>) {
        val newList = ArrayList<SignupSheet>()
        newList.addAll(list)
        differ.submitList(newList)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView= itemView.findViewById(R.id.title)

        fun bind(signupSheet: SignupSheet) {
            titleView.text = signupSheet.title
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rowView: View = itemView.findViewById(R.id.signup_sheet_row)
        private var selectedCheckBox: CheckBox = itemView.findViewById(R.id.selected)
        private var positionView: TextView= itemView.findViewById(R.id.position)
        private var categoryView: TextView = itemView.findViewById(R.id.category)
        private var conflictsButton: Button = itemView.findViewById(R.id.view_conflicts)
        private var timesButton: Button = itemView.findViewById(R.id.view_times)

        fun bind(signupSheet: SignupSheet,
                 signupSheetSelectedOnCheckedChangedListener: CompoundButton.OnCheckedChangeListener,
                 signupSheetOnClickListener: View.OnClickListener,
                 position: Int, context: Context) {
            positionView.text = signupSheet.positionName
            categoryView.text = signupSheet.categoryName
            // Times are appended only when present and non-empty. For example, category "Music"
            // with times "9:00" becomes "Music - 9:00".
            if (signupSheet.displayTimes != null && signupSheet.displayTimes != "") {
                categoryView.text = "${categoryView.text} - ${signupSheet.displayTimes}"
            }
            val quantity = signupSheet.uniqueConflicts.size
            val conflictsButtonText: String
            // A count of 1 uses the singular string. Counts of 0 or 2 and more use the plural
            // string, and both strings are formatted with the count.
            if (quantity == 1) {
                val text = context.getString(R.string.signup_sheets_view_conflicts_text_single)
                conflictsButtonText = String.format(text, quantity)
            } else {
                val text = context.getString(R.string.signup_sheets_view_conflicts_text_plural)
                conflictsButtonText = String.format(text, quantity)
            }
            conflictsButton.text = conflictsButtonText
            // Exactly one of the two buttons is visible: conflicts when the count is above 0,
            // times when it is 0.
            conflictsButton.visibility = if (quantity > 0) View.VISIBLE else View.GONE
            // The tag stores the bound position so the shared click listener can tell which row
            // was tapped.
            conflictsButton.tag = position

            timesButton.visibility = if (quantity == 0) View.VISIBLE else View.GONE
            timesButton.tag = position

            // The listener is detached before isChecked is restored. Otherwise, setting the
            // checked state on a recycled view would fire the shared listener as if the user had
            // toggled it.
            selectedCheckBox.setOnCheckedChangeListener(null)
            selectedCheckBox.isChecked = signupSheet.isSelected
            selectedCheckBox.tag = position

            selectedCheckBox.setOnCheckedChangeListener(signupSheetSelectedOnCheckedChangedListener)
            conflictsButton.setOnClickListener(signupSheetOnClickListener)
            timesButton.setOnClickListener(signupSheetOnClickListener)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.signup_sheets_list_header, parent, false)
            holder =  HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.signup_sheets_list_row, parent, false)
            holder = ViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val signupSheet = getSignupSheet(position)
        // The cast matches the holder type that onCreateViewHolder built for this same view type.
        if (getItemViewType(position) == TYPE_HEADER) {
            holder as HeaderViewHolder
            holder.bind(signupSheet)
        } else {
            holder as ViewHolder
            holder.bind(signupSheet, signupSheetSelectedOnCheckedChangedListener, signupSheetOnClickListener, position, context)
        }
    }
}
