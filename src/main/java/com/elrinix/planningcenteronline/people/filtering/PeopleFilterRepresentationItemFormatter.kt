/*
 * Builds short display strings that summarize a people filter: fixed labels, an "At Least"
 * permission phrase, tag text delegated to FilterRepresentationTagsFormatter, and comma-separated
 * team or position lists held to a length budget. Names are cut to 40 characters with an ellipsis,
 * and team and service type names are reduced to initials. List entries that would exceed the
 * budget are only counted and shown as a trailing "+N".
 */
package com.elrinix.planningcenteronline.people.filtering

import com.elrinix.pco.models.filters.FilterCustomField
import com.elrinix.pco.models.people.PeopleFilterSelectedPosition
import com.elrinix.pco.models.people.PeopleFilterSelectedTeam
import com.elrinix.planningcenteronline.filtering.FilterRepresentationTagsFormatter

class PeopleFilterRepresentationItemFormatter {
    private val tagsFormatter: FilterRepresentationTagsFormatter

    constructor() {
        tagsFormatter = FilterRepresentationTagsFormatter()
    }

    private fun abbreviateWords(text: String): String {
        // Returns the first character of each word (chars preceded by a space or '/' char),
        // ie "Greeting Team" becomes "GT", "Adult/College" becomes "AC".
        val sb = StringBuilder()
        // Splitting on each single space or slash leaves empty pieces for runs such as " / ", and
        // these are skipped. So "Adult / College" splits into "Adult", "", "", "College" and gives
        // "AC".
        for (word in text.split("(\\s|/)".toRegex())) {
            if (word.isNotEmpty()) {
                sb.append(word[0])
            }
        }
        return sb.toString()
    }

    /**
     * Keeps at most 40 characters and appends "…" only when something was cut, so a 45-character
     * name becomes 41 characters. Empty input gives an empty string.
     */
    private fun truncateName(text: String): String {
        val sb = StringBuilder()
        if (text.isNotEmpty()) {
            sb.append(text.substring(0, Math.min(40, text.length)))
            if (text.length > 40) {
                sb.append("\u2026")
            }
        }
        return sb.toString()
    }

    fun getAllTeamsLabel() : String {
        return "All Teams"
    }

    fun getTeamsILeadLabel(): String {
        return "Teams I Lead"
    }

    fun getMyTeamsLabel(): String {
        return "My Teams"
    }

    fun formatAtLeast(permissionsHighest: String): String {
        return "At Least $permissionsHighest"
    }

    /**
     * The first position is always added, whatever its length. Each later one is added only while
     * the running length plus its parts stays within 51 and nothing has been skipped yet. Once one
     * entry is skipped, every later entry is counted too, so list order decides which appear. For
     * example, three positions where the second does not fit give "Positions: Usher-GT-SA+2". An
     * empty list returns just "Positions: ".
     */
    fun formatPositions(selectedPositions: List<PeopleFilterSelectedPosition>): String {
        val sb = StringBuilder()
        var exceededMax = 0
        var first = true

        sb.append("Positions: ")
        for (posFilter in selectedPositions) {
            // Positions that no longer fit are only counted and shown as "+N"
            if (first || sb.length +
                    truncateName(posFilter.positionName).length + 1 +
                    abbreviateWords(posFilter.teamName).length + 1 +
                    abbreviateWords(posFilter.serviceTypeName).length <= 51 &&
                    exceededMax == 0) {
                if (first) {
                    first = false
                } else {
                    sb.append(",")
                }
                sb.append(truncateName(posFilter.positionName))
                sb.append("-")
                sb.append(abbreviateWords(posFilter.teamName))
                sb.append("-")
                sb.append(abbreviateWords(posFilter.serviceTypeName))
            } else {
                exceededMax++
            }
        }
        if (exceededMax > 0) {
            sb.append("+").append(exceededMax)
        }
        return sb.toString()
    }

    fun getArchivedPeopleLabel(): String {
        return "Archived People"
    }

    fun formatTags(tags: FilterCustomField): String {
        return tagsFormatter.format(tags)
    }

    /**
     * Same scheme as formatPositions, with a 47-character budget. Team names are truncated but
     * kept whole, and only the service type is reduced to initials, so "Greeting Team" under
     * "Sunday AM" becomes "Greeting Team-SA". An empty list returns "Teams: ".
     */
    fun formatTeams(selectedTeams: List<PeopleFilterSelectedTeam>): String {
        val sb = StringBuilder()
        var exceededMax = 0
        var first = true
        sb.append("Teams: ")
        for (teamFilter in selectedTeams) {
            // Teams that no longer fit are only counted and shown as "+N"
            if (first ||
                    sb.length + truncateName(teamFilter.teamName).length + 1 +
                    abbreviateWords(teamFilter.serviceTypeName).length <= 47 && exceededMax == 0
            ) {
                if (first) {
                    first = false
                } else {
                    sb.append(",")
                }
                sb.append(truncateName(teamFilter.teamName))
                sb.append("-")
                sb.append(abbreviateWords(teamFilter.serviceTypeName))
            } else {
                exceededMax++
            }
        }
        if (exceededMax > 0) {
            sb.append("+").append(exceededMax)
        }
        return sb.toString()
    }

    companion object
}
