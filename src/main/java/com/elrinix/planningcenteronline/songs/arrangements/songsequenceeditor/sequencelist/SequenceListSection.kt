/*
 * Drag reordering runs on state shared by all rows: draggingId marks the row drawn raised and
 * shifted, dragOffset is its shift in pixels since the last reported move, and rowHeight sets how
 * far a drag must go for a move. Crossing half a row reports one move and takes a full row off the
 * offset. The next move is counted from the row's new index once the caller has reordered items.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.sequencelist

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import io.SequenceStep

/**
 * The arrangement's sequence, one swipeable row per step with a divider under each. Tapping a row
 * edits the step; the swipe actions duplicate or delete it; a long press drags the row to a new
 * place, reported through onMove(from, to) one position at a time. fabPadding is added below the
 * list so the floating button does not cover the last row.
 */
@Composable
fun SequenceListSection(
    items: List<SequenceStep>,
    onEdit: (SequenceStep) -> Unit = {},
    onDuplicate: (SequenceStep) -> Unit = {},
    onDelete: (SequenceStep) -> Unit = {},
    onMove: (Int, Int) -> Unit = { _, _ -> },
    fabPadding: Dp = 0.dp
) {
    // Swipe-action state shared by every row and saved across recreation; it is given the current
    // steps on each recomposition, before the rows read it.
    val actionsState = rememberSaveable(saver = SequenceListActionsState.Saver) { SequenceListActionsState() }
    actionsState.updateSequenceSteps(items)

    // pointerInput is keyed only by step.id, so the drag callbacks are not restarted when items or
    // onMove change; these holders let them read the latest list and callback, so the index after
    // a move is not taken from a stale list.
    val currentItems by rememberUpdatedState(items)
    val currentOnMove by rememberUpdatedState(onMove)
    var draggingId by remember { mutableStateOf<Int?>(null) }
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // Every row writes its height here, so it holds the row laid out last; the threshold assumes
    // rows of about equal height.
    var rowHeight by remember { mutableIntStateOf(0) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = rememberLazyListState(),
        contentPadding = PaddingValues(bottom = fabPadding + 16.dp)
    ) {
        // Keyed by step id, so a row's state and its running drag follow the step when the list is
        // reordered.
        itemsIndexed(items, key = { _, step -> step.id }) { _, step ->
            val dragging = draggingId == step.id
            Box(
                modifier = Modifier
                    .zIndex(if (dragging) 1f else 0f)
                    .graphicsLayer { translationY = if (dragging) dragOffset else 0f }
                    .onGloballyPositioned { rowHeight = it.size.height }
                    .pointerInput(step.id) {
                        detectDragGesturesAfterLongPress(
                            onDragStart = {
                                draggingId = step.id
                                dragOffset = 0f
                            },
                            onDrag = { change, amount ->
                                change.consume()
                                dragOffset += amount.y
                                val index = currentItems.indexOfFirst { it.id == step.id }
                                val threshold = rowHeight.coerceAtLeast(1).toFloat()
                                if (dragOffset > threshold / 2 && index in 0 until currentItems.lastIndex) {
                                    // With rows of 100 px, a 60 px downward drag on index 2 of
                                    // five steps passes 50 px, reports (2, 3) and leaves -40 px,
                                    // which keeps the row under the finger; the last row and a
                                    // step not found (index -1) never move down.
                                    currentOnMove(index, index + 1)
                                    dragOffset -= threshold
                                } else if (dragOffset < -threshold / 2 && index > 0) {
                                    // Moves up mirror this, never from index 0; at most one move
                                    // is reported per drag event, and the rest carries over in the
                                    // offset.
                                    currentOnMove(index, index - 1)
                                    dragOffset += threshold
                                }
                            },
                            onDragEnd = {
                                draggingId = null
                                dragOffset = 0f
                            },
                            onDragCancel = {
                                draggingId = null
                                dragOffset = 0f
                            }
                        )
                    }
            ) {
                SequenceRow(
                    sequenceStep = step,
                    state = actionsState,
                    onClick = { onEdit(step) },
                    onDuplicate = { onDuplicate(step) },
                    onDelete = { onDelete(step) }
                )
            }
            // The divider is outside the shifted Box, so it stays in place while its row is
            // dragged.
            ComposableSingletonsSequenceListSectionKt.divider(this)
        }
    }
}
