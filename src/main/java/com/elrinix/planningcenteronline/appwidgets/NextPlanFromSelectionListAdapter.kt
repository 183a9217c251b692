/*
 * Supplies the popup's list rows. Each row is inflated from the given layout once, and its
 * container and label views are cached in a KeyViewHolder stored as the row's tag, so recycled
 * rows reuse that holder. Every container shares the single click listener passed in. Each bind
 * stamps the row's current position on the container, so that listener can map a click back to an
 * option.
 */
package com.elrinix.planningcenteronline.appwidgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.elrinix.PlanningCenter.R

class NextPlanFromSelectionListAdapter(
        context: Context,
        private val layoutResource: Int,
        textViewResourceId: Int,
        objects: List<NextPlanFromOption>,
        private val optionOnClickListener: View.OnClickListener
) :
        ArrayAdapter<NextPlanFromOption>(context, layoutResource, textViewResourceId, objects) {
    /**
     * Built once from the adapter's context and reused for every inflation.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v = convertView
        val holder: KeyViewHolder
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // click listener set; recycled rows already carry both the holder tag and the listener.
        if (v == null) {
            v = inflater.inflate(layoutResource, parent, false)
            holder = KeyViewHolder(
                    v.findViewById(R.id.container),
                    v.findViewById(com.elrinix.PlanningCenter.R.id.option_name)
            )
            holder.container?.setOnClickListener(optionOnClickListener)
            v?.tag = holder
        } else {
            holder = v.tag as KeyViewHolder
        }
        // The row position is stored on the container so the click listener can look up the option
        holder.container?.tag = position
        val option: NextPlanFromOption? = getItem(position)
        if (option != null) {
            holder.optionName!!.text = option.name
        }
        return v!!
    }

    /**
     * Caches the two looked-up views so that rebinding a recycled row skips findViewById.
     */
    class KeyViewHolder(val container: View?, val optionName: TextView?)
}
