/*
 * Holds three composable lambdas, each created once as an object field, so every read returns the
 * same instance: a close icon, a Save label for a row, and the header itself drawn inside a
 * fixed-width column. Each is built from a fixed integer key and false.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.bottomsheet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrinix.PlanningCenter.R

// Shared composable lambda instances for the sequence editor sheet header.
object ComposableSingletonsSequenceEditorSheetHeaderKt {
    /**
     * Takes no scope, unlike lambda-2, so it fits a plain composable content slot.
     */
    @JvmField
    val `lambda-1` = composableLambdaInstance(
        -470377999,
        false
    ) @Composable {
        // The dismiss string becomes the icon's accessibility description.
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.dismiss)
        )
    }

    /**
     * Receives a RowScope it ignores, matching content laid out in a row.
     */
    @JvmField
    val `lambda-2` = composableLambdaInstance(
        -931331105,
        false
    ) @Composable { _: RowScope ->
        Text(
            text = stringResource(R.string.save),
        )
    }

    @JvmField
    val `lambda-3` = composableLambdaInstance(
        -1528350016,
        false
    ) @Composable {
        // The 320.dp width bounds how wide the header can lay out.
        Column(
            modifier = Modifier.width(320.dp)
        ) {
            SequenceEditorSheetHeader(
                title = "Title"
            )
        }
    }
}
