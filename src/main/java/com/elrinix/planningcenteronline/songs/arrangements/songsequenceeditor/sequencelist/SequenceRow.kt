/*
 * Renders one step of a song sequence as a swipeable list row. SequenceRow hands the step to
 * SwipeEnabledListItem, with the title row as the foreground and the duplicate/delete actions as
 * the background. A remembered expanded flag is shared with the swipe item and set true when the
 * actions call onComplete.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.sequencelist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elrinix.planningcenteronline.compose.ActionsState
import com.elrinix.planningcenteronline.compose.SwipeEnabledListItem
import io.SequenceStep

/**
 * Callbacks default to no-ops and state defaults to null, so a caller can pass only the step.
 */
@Composable
fun SequenceRow(sequenceStep: SequenceStep, state:ActionsState<SequenceStep>? = null, onClick : () -> Unit = {}, onDuplicate : () -> Unit = {}, onDelete : () -> Unit = {}) {
  // Whether the reveal actions have been expanded; shared with the swipe item.
  val expanded = remember { mutableStateOf(false) }

  // expanded is passed by position as the third argument, between the named item/state and
  // content.
  SwipeEnabledListItem(
      item = sequenceStep,
      state = state,
      expanded,
    content = { ItemContent(sequenceStep, onClick = onClick) },
    background = {
        val onExpanded = remember { { expanded.value = true; } }
        SequenceRowActions(onDuplicate = onDuplicate, onDelete = onDelete,
            onComplete = onExpanded)
    },
  )

}

@Composable
private fun ItemContent(sequenceStep: SequenceStep, onClick : () -> Unit) {
  // Padding comes last in the chain, so shadow, surface colour and click area span the full width
  // while only the text is inset.
  Box(
    modifier = Modifier
      .shadow(8.dp)
      .background(color = MaterialTheme.colors.surface)
      .fillMaxWidth()
      .clickable(onClick = onClick)
      .padding(horizontal = 16.dp, vertical = 0.dp),
    contentAlignment = Alignment.CenterStart
  ) {
    // Limited to one line; longer titles are cut with an ellipsis.
    Text(
      text = sequenceStep.title,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
    )
  }
}
