package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.bottomsheet

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import io.Section
import io.SequenceItem
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SequenceEditorBottomSheet(
    item: SequenceItem?,
    sectionNames: List<String> = emptyList(),
    stepNumbers: List<Int> = emptyList(),
    onDismiss: () -> Unit = {},
    onSave: (String, Int) -> Unit,
    onSelect: (Section) -> Unit = {},
    onDelete: () -> Unit = {}
) {
    // The sheet is only ever hidden or fully expanded, never half open.
    val modalSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val coroutineScope = rememberCoroutineScope()
    // A null item composes no sheet.
    if (item != null) {
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = modalSheetState
        ) {
            // Cancel, save and select animate the sheet closed first, then call onDismiss when the
            // hide job completes, even if cancelled, so the caller clears the item only after the
            // slide-out. onDelete is passed straight through and does not hide the sheet.
            SequenceEditorBottomSheetContent(
                item,
                sectionNames,
                stepNumbers,
                onCancel = {
                    coroutineScope.launch { modalSheetState.hide() }.invokeOnCompletion { onDismiss() }
                },
                onSave = { sectionName, stepNumber ->
                    onSave(sectionName, stepNumber)
                    coroutineScope.launch { modalSheetState.hide() }.invokeOnCompletion { onDismiss() }
                },
                onSelect = {
                    onSelect(item.section)
                    coroutineScope.launch { modalSheetState.hide() }.invokeOnCompletion { onDismiss() }
                },
                onDelete = onDelete
            )
        }
    }
}
