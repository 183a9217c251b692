/*
 * Renders the sheet body for adding or editing one step of a song sequence: a header, two
 * side-by-side pickers for the step's label and number, a divider and a footer. The chosen label
 * and number live in local state seeded from the given step. The pickers' change callbacks update
 * that state, and it is handed to onSave only when the header's save action fires. Close, delete
 * and create-label actions go straight through to the header and footer callbacks.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.bottomsheet

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrinix.PlanningCenter.R
import com.elrinix.planningcenteronline.compose.pickers.ListPicker
import io.SequenceStep

@Composable
fun SequenceEditorBottomSheetContent(
    sequenceStep: SequenceStep,
    stepLabels: List<String>,
    stepNumbers: List<Int>,
    onClose: () -> Unit,
    onSave: (label: String, stepNumber: Int) -> Unit,
    onDelete: () -> Unit,
    onCreateLabel: () -> Unit
) {
    // Both values are remembered without keys, so they are seeded from sequenceStep only on first
    // composition; a different step passed in later keeps the old picks until this composable
    // leaves composition.
    val sectionName = remember { mutableStateOf(sequenceStep.label) }
    val stepNumber = remember { mutableIntStateOf(sequenceStep.stepNumber) }
    // A null name gives the add title; otherwise the name is formatted into the edit title.
    val title = sequenceStep.name?.let {
        stringResource(R.string.song_arrangement_sequence_edit_section_title, it)
    } ?: stringResource(R.string.song_arrangement_sequence_add_section_title)
    Column(horizontalAlignment = Alignment.Start) {
        // The save lambda reads the state when it runs, so it sends the latest picks rather than
        // the values from when the header was composed.
        SequenceEditorSheetHeader(
            title = title,
            onClose = onClose,
            onSave = {
                onSave(sectionName.value, stepNumber.intValue)
            }
        )
        // Label and step number pickers sit side by side, their selection shapes joined in the middle
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 36.dp)
        ) {
            // Each picker takes weight 1f, so the two split the row's width equally, and each
            // one's content padding sits on the inner edge where the two meet.
            ListPicker(
                value = sectionName.value,
                values = stepLabels,
                onValueChange = { sectionName.value = it },
                modifier = Modifier.weight(1f),
                initialIndex = 1,
                textStyle = MaterialTheme.typography.bodyLarge.copy(),
                horizontalAlignment = Alignment.End,
                contentPadding = PaddingValues(end = 16.dp),
                itemPadding = 4.dp,
                shape = RoundedCornerShape(topStart = 6.dp, bottomStart = 6.dp)
            )
            ListPicker(
                value = stepNumber.intValue,
                values = stepNumbers,
                onValueChange = { stepNumber.intValue = it },
                modifier = Modifier.weight(1f),
                initialIndex = 1,
                textStyle = MaterialTheme.typography.bodyLarge,
                horizontalAlignment = Alignment.Start,
                contentPadding = PaddingValues(start = 16.dp),
                itemPadding = 4.dp,
                shape = RoundedCornerShape(topEnd = 6.dp, bottomEnd = 6.dp)
            )
        }
        HorizontalDivider()
        // Whether delete is offered comes from the step passed in, not from local state.
        SequenceEditorSheetFooter(sequenceStep.isDeletable, onDelete, onCreateLabel)
    }

}
