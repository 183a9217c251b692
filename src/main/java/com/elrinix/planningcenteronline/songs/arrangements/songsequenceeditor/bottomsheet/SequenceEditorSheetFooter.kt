/*
 * Lays out the action row at the bottom of the sequence editor sheet: a full-width, 8dp-padded row
 * whose text buttons are packed from the start edge and centered vertically. Each button only
 * forwards its click to the caller's lambda, so all the behavior lives with the caller.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.bottomsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SequenceEditorSheetFooter(
    showDelete: Boolean,
    onDelete: () -> Unit,
    onCreateLabel: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Delete appears only when showDelete is true and uses the theme's error color; when it is
        // hidden, New Label moves to the start of the row.
        if (showDelete) {
            TextButton(
                onClick = onDelete,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.error
                )
            ) {
                Text(text = "Delete")
            }
        }
        TextButton(
            onClick = onCreateLabel,
        ) {
            Text(text="New Label")
        }
    }
}
