/*
 * Turns each part of a songs filter into a short display string. Most results are a fixed prefix
 * plus the value cut down by truncate. Key labels use SongsFilter for the base key name and the
 * minor check, and tags go to a FilterRepresentationTagsFormatter held by the instance. The
 * methods hold no other state and can be called in any order.
 */
package com.elrinix.planningcenteronline.songs

import com.elrinix.pco.models.filters.FilterCustomField
import com.elrinix.pco.models.songs.SongsFilter
import com.elrinix.planningcenteronline.filtering.FilterRepresentationTagsFormatter

class SongsFilterRepresentationItemFormatter {

    companion object

    private val tagsFormatter = FilterRepresentationTagsFormatter()

    fun formatArrangement(arrangementTitle: String) : String {
        return "Arr: ${truncate(arrangementTitle)}"
    }

    fun formatAuthor(author: String): String {
        return "Au: ${truncate(author)}"
    }

    /**
     * Examples: ("90", "120") gives "90-120bpm", ("90", null) gives ">90bpm", and (null, "120")
     * gives "<120bpm". When both are null or empty the result is just "bpm".
     */
    fun formatBpm(minBpm: String?, maxBpm: String?): String {
        val sb = StringBuilder()
        if (!minBpm.isNullOrEmpty() && !maxBpm.isNullOrEmpty()) {
            sb.append(minBpm)
            sb.append("-")
            sb.append(maxBpm)
        } else if (!minBpm.isNullOrEmpty()) {
            sb.append(">")
            sb.append(minBpm)
        } else if (!maxBpm.isNullOrEmpty()){
            sb.append("<")
            sb.append(maxBpm)
        }
        sb.append("bpm")
        return sb.toString()
    }

    /**
     * The base key name comes from SongsFilter, and "m" is appended only when SongsFilter reports
     * the key as minor.
     */
    fun formatEndKey(key: String): String {
        val sb = StringBuilder()
        sb.append("End: ")
        sb.append(SongsFilter.getBaseKeyName(key))
        if (SongsFilter.isKeyMinor(key)) {
            sb.append("m")
        }
        return sb.toString()
    }

    fun formatKey(keyDescription: String): String {
        return "Key: $keyDescription"
    }

    fun formatLyrics(lyrics: String): String {
        return "Ly: ${truncate(lyrics)}"
    }

    fun formatMeter(meter: String): String {
        return meter
    }

    fun formatServiceType(serviceTypeName: String): String {
        // The name is returned truncated, with no prefix.
        return "" + truncate(serviceTypeName)
    }

    fun formatArchivedSongs(): String {
        return "Archived Songs"
    }

    /**
     * Built the same way as formatEndKey, with only the prefix differing.
     */
    fun formatStartKey(key: String): String {
        val sb = StringBuilder()
        sb.append("Start: ")
        sb.append(SongsFilter.getBaseKeyName(key))
        if (SongsFilter.isKeyMinor(key)) {
            sb.append("m")
        }
        return sb.toString()
    }

    fun formatTags(tags: FilterCustomField) : String {
        return tagsFormatter.format(tags)
    }

    fun formatThemes(themes: String): String {
        return "Th: ${truncate(themes)}"
    }

    // Cuts content longer than 16 characters and appends an ellipsis.
    fun truncate(content: String) : String {
        // A 20-character value becomes its first 16 characters plus "...", 19 in all. A value of
        // exactly 16 characters is returned unchanged.
        return if (content.length > 16) "${content.substring(0, 16)}..." else content
    }
}
