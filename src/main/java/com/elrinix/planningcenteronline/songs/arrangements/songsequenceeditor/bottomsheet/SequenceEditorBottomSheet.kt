package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.bottomsheet

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import io.SequenceStep
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SequenceEditorBottomSheet(
    state: SequenceStep?,
    labels: List<String> = emptyList(),
    sizes: List<Int> = emptyList(),
    onCancel: () -> Unit = {},
    onSave: (String, Int) -> Unit,
    onDelete: (SequenceStep) -> Unit = {},
    onShowAddLabel: () -> Unit = {}
) {
    // The sheet is only ever hidden or fully expanded, never half open.
    val modalSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val coroutineScope = rememberCoroutineScope()
    // A null item composes no sheet.
    val item = state
    if (item != null) {
        ModalBottomSheet(
            onDismissRequest = onCancel,
            sheetState = modalSheetState
        ) {
            // Close and save animate the sheet closed first, then call onCancel when the hide job
            // completes, even if cancelled, so the caller clears the item only after the
            // slide-out. onDelete is passed straight through and does not hide the sheet.
            SequenceEditorBottomSheetContent(
                item,
                labels,
                sizes,
                onClose = {
                    coroutineScope.launch { modalSheetState.hide() }.invokeOnCompletion { onCancel() }
                },
                onSave = { sectionName, stepNumber ->
                    onSave(sectionName, stepNumber)
                    coroutineScope.launch { modalSheetState.hide() }.invokeOnCompletion { onCancel() }
                },
                onDelete = { onDelete(item) },
                onCreateLabel = onShowAddLabel
            )
        }
    }
}
