// Stand-in for the maker's KMP library (com.planningcenter.kmp, not public): the label of a song
// section in an arrangement's sequence, e.g. "Verse" with number 2 ("Verse 2"); number 0 means the
// section has no number ("Chorus").
package labels

data class SectionLabel(val name: String, val number: Int) {

    /** The text the API keeps in the arrangement's sequence. */
    val title: String
        get() = if (number > 0) "$name $number" else name

    companion object {
        private val NUMBERED = Regex("^(.*\\S)\\s+(\\d+)$")

        /** The default section names offered by the editor. */
        val DEFAULT_NAMES = listOf(
            "Intro", "Verse", "Pre-Chorus", "Chorus", "Bridge", "Instrumental",
            "Interlude", "Tag", "Vamp", "Breakdown", "Turnaround", "Ending", "Outro"
        )

        /** Reads one entry of the API's sequence ("Verse 2" -> Verse, 2; "Chorus" -> Chorus, 0). */
        fun parse(text: String): SectionLabel {
            val trimmed = text.trim()
            val match = NUMBERED.matchEntire(trimmed) ?: return SectionLabel(trimmed, 0)
            return SectionLabel(match.groupValues[1], match.groupValues[2].toIntOrNull() ?: 0)
        }
    }
}
