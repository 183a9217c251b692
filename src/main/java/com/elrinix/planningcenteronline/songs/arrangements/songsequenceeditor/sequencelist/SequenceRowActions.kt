/*
 * Draws a duplicate button and a delete button, pinned to the right-hand edge and vertically
 * centred inside an enclosing Box. Each button runs its own callback and then onComplete, so the
 * caller hears about any finished action through one hook. The private Action helper gives each
 * button an equal share of the row width on a faint tint of its colour.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.sequencelist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.elrinix.PlanningCenter.R

@Composable
fun BoxScope.SequenceRowActions(
  modifier: Modifier = Modifier,
  onDuplicate: () -> Unit = {},
  onDelete: () -> Unit = {},
  onComplete: () -> Unit = {},
) {
  // align(CenterEnd) relies on the BoxScope receiver, so this row can only be placed inside a Box;
  // IntrinsicSize.Min sizes its height from its children's minimum intrinsic heights.
  Row(
    modifier = modifier
      .height(
        IntrinsicSize.Min
      )
      .align(
        Alignment.CenterEnd
      ),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // onComplete runs after onDuplicate, so if onDuplicate throws, onComplete is skipped.
    Action(
      imageVector = Icons.Default.ContentCopy,
      contentDescription = stringResource(id = R.string.duplicate),
      text = stringResource(id = R.string.duplicate),
      color = MaterialTheme.colorScheme.primary,
      onClick = {
        onDuplicate()
        onComplete()
      }
    )


    // The error colour marks delete as destructive; the callbacks run in the same order as for
    // duplicate.
    Action(
      imageVector = Icons.Default.Delete,
      contentDescription = stringResource(id = R.string.delete),
      text = stringResource(id = R.string.delete),
      color = MaterialTheme.colorScheme.error,
      onClick = {
        onDelete()
        onComplete()
      }
    )
  }
}

@Composable
private fun RowScope.Action(
  modifier: Modifier = Modifier,
  imageVector: ImageVector,
  contentDescription: String? = null,
  text: String = "",
  color: Color,
  onClick: () -> Unit = {}
) {
  // The weight goes on this Box rather than the Button, so the two actions split the width evenly,
  // while the caller's modifier goes to the Button.
  Box(
    modifier = Modifier
      .weight(1f)
      .background(color.copy(alpha = 0.15f)),
    contentAlignment = Alignment.Center
  ) {
    Button(
      onClick = onClick,
      modifier = modifier,
      colors = ButtonDefaults.buttonColors(
        contentColor = color
      )
    ) {
      Column(
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        Icon(
          imageVector = imageVector,
          contentDescription = contentDescription
        )
        // A single line with ellipsis stops a long label from making the button taller.
        Text(
          text = text,
          fontSize = MaterialTheme.typography.labelSmall.fontSize,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1
        )
      }
    }
  }
}
