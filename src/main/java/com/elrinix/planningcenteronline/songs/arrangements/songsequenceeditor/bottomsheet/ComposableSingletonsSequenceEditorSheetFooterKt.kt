package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.bottomsheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrinix.PlanningCenter.R

// Shared composable lambda instances for the sequence editor sheet footer.
object ComposableSingletonsSequenceEditorSheetFooterKt {
    /**
     * Delete button content. The icon carries its own content description because the visible
     * label is separate text beside it.
     */
    @JvmField
    val `lambda-1` = composableLambdaInstance(
        1968532827,
        false
    ) @Composable { _: RowScope ->
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(R.string.song_arrangement_sequence_delete_content_desc),
        )
        // The 8dp gap between icon and label matches the add button below, so both footer buttons
        // lay out the same way.
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.delete),
        )
    }

    @JvmField
    val `lambda-2` = composableLambdaInstance(
        -1161716458,
        false
    ) @Composable { _: RowScope ->
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = stringResource(R.string.song_arrangement_sequence_new_label_content_desc),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.song_arrangement_sequence_new_label),
        )
    }

    /**
     * Both footer states are covered by this and the next instance. This one passes
     * showDelete = true, and its empty callbacks make clicks do nothing.
     */
    @JvmField
    val `lambda-3` = composableLambdaInstance(
        1909877296,
        false
    ) @Composable {
        SequenceEditorSheetFooter(
            showDelete = true,
            onDelete = {},
            onCreateLabel = {}
        )
    }

    /**
     * Same as above with showDelete = false, showing the footer with the delete option
     * turned off.
     */
    @JvmField
    val `lambda-4` = composableLambdaInstance(
        1012839429,
        false
    ) @Composable {
        SequenceEditorSheetFooter(
            showDelete = false,
            onDelete = {},
            onCreateLabel = {}
        )
    }
}
