/*
 * Draws the top bar of the sequence editor sheet: a close icon, the title and a Done button in one
 * full-width, 8dp-padded row. Both callbacks default to empty lambdas, so a caller that omits them
 * gets buttons that do nothing when tapped.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.bottomsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SequenceEditorSheetHeader(
    title: String,
    onClose: () -> Unit = {},
    onSave: () -> Unit = {}
) {
    // SpaceBetween puts the close icon at the start, Done at the end and the title in between with
    // equal gaps, so the title is centered only when both buttons have the same width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            onClick = onClose
        ) {
            Icon(Icons.Default.Close, contentDescription = "Close dialog")
        }
        Text(text = title, color = MaterialTheme.colorScheme.onSurface)
        TextButton(
            onClick = onSave
        ) {
            Text(text = "Done")
        }
    }
}
