// Stand-in for the maker's KMP library (com.planningcenter.kmp, not public): the state that
// SongSequenceEditorViewModel exposes to the Compose screen (SongSequenceEditorScreen).
package com.planningcenter.kmp.services.presentation.songsequenceeditor

import io.SequenceStep

data class SongSequenceEditorUiState(
    /** The arrangement's sequence as currently edited. */
    val sequence: List<SequenceStep> = emptyList(),
    /** The step open in the editor sheet (a new one after addStep), or null when the sheet is closed. */
    val editor: SequenceStep? = null,
    /** Section names offered by the editor (defaults, those of the sequence, custom ones). */
    val labels: List<String> = emptyList(),
    /** Section numbers offered by the editor (0 = no number). */
    val sizes: List<Int> = emptyList(),
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isResetting: Boolean = false,
    /** True when the sequence differs from the one last loaded from or saved to the server. */
    val isDirty: Boolean = false,
    /** The reset footer shows once the arrangement has loaded. */
    val showFooter: Boolean = false,
    /** Message of the last error, shown until dismissError. */
    val error: String? = null
)
