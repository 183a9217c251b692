/*
 * Draws the footer of the sequence editor. A full-width divider is laid over the top of a row that
 * centres one ProgressTextButton. The button's label comes from string resources and its text uses
 * the theme's error colour. Its state and click handling come entirely from the caller's
 * arguments.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrinix.PlanningCenter.R
import com.elrinix.planningcenteronline.compose.buttons.ProgressTextButton

/**
 * Reset button shown centred under a divider. onReset defaults to a no-op, so callers that
 * leave it out get a button that does nothing when clicked.
 */
@Composable
fun SequenceFooterSection(
    inProgress: Boolean,
    enabled: Boolean,
    onReset: () -> Unit = {}
) {
    // Box stacks its children rather than placing them in a column. The divider is therefore drawn
    // across the row's top edge, and the row's 16 dp vertical padding keeps the button clear of
    // the line.
    Box {
        HorizontalDivider(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // onClick, enabled and inProgress are passed through unchanged. How ProgressTextButton
            // combines enabled with inProgress is decided inside that component. textButtonColors
            // only overrides the content colour, so the label follows whichever colour scheme
            // MaterialTheme currently provides.
            ProgressTextButton(
                text = stringResource(R.string.song_arrangement_sequence_reset_text),
                onClick = onReset, enabled = enabled, inProgress = inProgress,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
            )
        }
    }
}
