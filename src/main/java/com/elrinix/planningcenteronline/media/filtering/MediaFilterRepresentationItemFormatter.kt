/*
 * Builds short text labels for a media filter summary. Media types are joined within a length
 * budget with a "+N" overflow count, creator and themes get a fixed prefix and truncated text, and
 * tag labels are handed to FilterRepresentationTagsFormatter. Apart from that formatter it keeps
 * no state.
 */
package com.elrinix.planningcenteronline.media.filtering

import com.elrinix.pco.models.filters.FilterCustomField
import com.elrinix.planningcenteronline.filtering.FilterRepresentationTagsFormatter

class MediaFilterRepresentationItemFormatter() {

    private val tagsFormatter = FilterRepresentationTagsFormatter()

    // Types that no longer fit into 20 characters are shown as a "+N" count.
    fun formatTypes(types: List<String>): String {
        // Once one type is counted as extra, every later type is counted too, even a short one.
        // Example: ["Video", "Audio", "Background Image", "Lyrics"] gives "Video,Audio+2". An
        // empty list gives "".
        val typesLabel = StringBuilder()
        var extraTypesCount = 0
        for (mediaType in types) {
            if (typesLabel.isEmpty()) {
                typesLabel.append(mediaType)
            } else if (typesLabel.length + mediaType.length > 20 || extraTypesCount > 0) {
                extraTypesCount++
            } else {
                typesLabel.append(",").append(mediaType)
            }
        }
        if (extraTypesCount > 0) {
            typesLabel.append("+").append(extraTypesCount)
        }
        return typesLabel.toString()
    }

    fun archivedMediaLabel(): String {
        return "Archived Media"
    }

    fun formatCreator(creator: String): String {
        return "Cr: " + truncate(creator)
    }

    fun formatThemes(themes: String): String {
        return "Th: " + truncate(themes)
    }

    fun formatTags(tags: com.elrinix.pco.models.filters.FilterCustomField): String {
        return tagsFormatter.format(tags)
    }

    /**
     * Text longer than 16 characters keeps its first 16 and gets "..." added, so it is at most 19
     * long.
     */
    fun truncate(content: String): String {
        var returnValue = content
        if (content.length > 16) {
            returnValue = content.substring(0, 16)
            returnValue += "..."
        }
        return returnValue
    }

    companion object
}
