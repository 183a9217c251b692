// Stand-in for the maker's KMP library (com.planningcenter.kmp, not public): one step of an
// arrangement's section sequence, as shown in the sequence list and edited in the bottom sheet.
package io

import labels.SectionLabel

class SequenceStep(
    val sectionLabel: SectionLabel,
    val title: String,
    val id: Int,
    /** True for the step the editor opens on addStep, before it is saved into the sequence. */
    val isNew: Boolean = false
) {
    /** The section name ("Verse"). */
    val label: String
        get() = sectionLabel.name

    /** The section number (2 for "Verse 2", 0 for none). */
    val stepNumber: Int
        get() = sectionLabel.number

    /** The step's name, or null for a step that is not in the sequence yet. */
    val name: String?
        get() = if (isNew) null else title

    /** Only steps already in the sequence can be deleted. */
    val isDeletable: Boolean
        get() = !isNew

    override fun equals(other: Any?): Boolean =
        other is SequenceStep && other.id == id && other.sectionLabel == sectionLabel &&
            other.title == title && other.isNew == isNew

    override fun hashCode(): Int = id

    override fun toString(): String = "SequenceStep(id=$id, title=$title)"
}
