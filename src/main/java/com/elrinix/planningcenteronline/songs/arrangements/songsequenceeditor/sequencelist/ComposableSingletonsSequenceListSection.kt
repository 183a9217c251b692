/*
 * Keeps two composable lambdas as single shared values: a divider meant for lazy list items, and a
 * preview of SequenceListSection fed with two verse steps.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.sequencelist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import io.SequenceStep
import labels.SectionLabel

internal object ComposableSingletonsSequenceListSectionKt {
    /**
     * The LazyItemScope receiver lets this lambda be passed wherever lazy item content is
     * expected.
     */
    val divider: @Composable LazyItemScope.() -> Unit = {
        Divider()
    }

    // Sample content showing a section list with two verse steps
    val sequenceListSectionPreview: @Composable () -> Unit = {
        SequenceListSection(
            listOf(
                SequenceStep(SectionLabel("Verse", 1), "Verse 1", 1),
                SequenceStep(SectionLabel("Verse", 2), "Verse 2", 2),
            ),
        )
    }
}
