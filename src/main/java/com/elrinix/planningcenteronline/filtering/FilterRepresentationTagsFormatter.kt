/*
 * Turns a custom-field filter into a short label. It gives the field name with Any or None, or a
 * comma list of the selected property names held near twenty characters, followed by +N for the
 * names left out.
 */
package com.elrinix.planningcenteronline.filtering

import com.elrinix.pco.models.filters.FilterCustomField

class FilterRepresentationTagsFormatter {

    companion object {

        private const val LENGTH_THRESHOLD = 20

    }

    private fun truncate(tag: String) : String {
        return if (tag.length > LENGTH_THRESHOLD) {
            // Keeps the first 20 characters and adds an ellipsis, so a 25-character tag becomes 23
            // characters.
            tag.substring(0, LENGTH_THRESHOLD) + "..."
        } else {
            tag
        }
    }

    fun format(filterCustomTag: FilterCustomField) : String {
        val builder = StringBuilder()
        var hidden = 0
        if (filterCustomTag.isPropertySelectedAny) {
            builder.append(filterCustomTag.name).append(": ").append("Any")
        } else if (filterCustomTag.isPropertySelectedNone) {
            builder.append(filterCustomTag.name).append(": ").append("None");
        } else {
            for (tag in filterCustomTag.selectedCustomProperties) {
                tag.name?.let {
                        if (builder.isEmpty()) {
                            builder.append(truncate(it))
                        }
                        else if (builder.length + it.length <= LENGTH_THRESHOLD && hidden <= 0) {
                            builder.append(",").append(it)
                        }
                        else {
                            hidden++
                        }
                    }
            }
            if (hidden > 0) {
                builder.append("+").append(hidden)
            }
        }
        return builder.toString()
    }
}
