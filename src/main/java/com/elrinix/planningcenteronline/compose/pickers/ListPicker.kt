/*
 * Renders a scrollable wheel that centres one item from a list in a highlighted slot, with blank
 * or wrapped-around neighbours above and below. The LazyColumn holds a leading pad, the values
 * repeated one or more times, and a trailing pad. A snapshot flow watches the first visible index
 * and maps it back to a value for onValueChange. Scrolling snaps item by item, and the top and
 * bottom edges fade through an offscreen blend. The sp-to-dp helpers size each slot from the text
 * style's font size.
 */
package com.elrinix.planningcenteronline.compose.pickers

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import kotlinx.coroutines.flow.collectLatest

/**
 * A list picker component.
 *
 * Arranges values in a vertical arrangement where only one element is viewable
 */
@Composable
fun <E : Any?> ListPicker(
    value: E,
    values: List<E>,
    onValueChange: (E) -> Unit,
    modifier: Modifier = Modifier,
    infiniteScroll: Boolean = false,
    toText: (E) -> String = { it.toString() },
    initialIndex: Int = 1,
    // Style
    textStyle: TextStyle = LocalTextStyle.current,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    contentPadding: PaddingValues = PaddingValues(),
    itemPadding: Dp = 16.dp,
    shape: Shape = RoundedCornerShape(4.dp),
    textColor: Color = MaterialTheme.colors.onSurface,
    selectionAlpha: Float = .2f,
) {
    // Number of items shown above (and below) the selected one
    val sideItemCount = initialIndex.coerceIn(0, values.size / 2)
    // The result is always odd. With 5 values, initialIndex 1 gives 1 side item and 3 visible,
    // while initialIndex 10 is coerced to 2 and gives 5.
    val itemsVisible = (sideItemCount * 2) + 1 // Round to the nearest odd number
    // Dividing what is left of Int.MAX_VALUE by values.size keeps the total item count 2*side +
    // size*repetitions within an Int.
    val scrollRepetitionCount =
        if (!infiniteScroll) 1 else remember(sideItemCount, values.size) {
            (Int.MAX_VALUE - (sideItemCount * 2)) / values.size
        }

    // Each integer is an index in the LazyColumn
    val itemsPartition = remember(sideItemCount, scrollRepetitionCount, values.size) {
        // These are the boundaries of the leading pad, the repeated values and the trailing pad.
        // With side 1, 5 values and no infinite scroll the list is [0, 1, 6, 7].
        listOf(
            0,
            sideItemCount,
            sideItemCount + values.size * scrollRepetitionCount,
            sideItemCount * 2 + values.size * scrollRepetitionCount
        )
    }

    // Delegate the LazyColumn index to the picker values list index
    val scrollIndex = remember(values.size, scrollRepetitionCount) {
        { index: Int -> index + values.size * (scrollRepetitionCount / 2) }
    }
    // indexOf matches by equals, so a duplicated value maps to its first position, and a value not
    // in the list gives null.
    val scrollIndexOf = { item: E -> values.indexOf(item).takeIf { it != -1 }?.let(scrollIndex) }
    // rememberLazyListState only reads this index when the state is first created, so a later
    // change of value does not move the list.
    val initialScrollIndex = remember(value, values.size, scrollRepetitionCount) { scrollIndexOf(value) ?: 0 }
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = initialScrollIndex)

    LaunchedEffect(key1 = values) {
        // The centred item is the first visible index plus sideItemCount, and it shows
        // values[(first + side - side) % size]. So the first visible index modulo size is the
        // selected value. collectLatest also emits the starting index, which reports the initial
        // value once.
        snapshotFlow { listState.firstVisibleItemIndex }.collectLatest {
            onValueChange(values[it % values.size])
        }
    }

    // The flag tells the first run of the effect below apart from later restarts caused by a new
    // values list.
    var awaitingOnValueChangeInitialization by remember { mutableStateOf(false) }

    // Skipped on the first launch; when the values change later, scroll to the last index of the new list
    LaunchedEffect(key1 = values) {
        // The scroll target is a raw LazyColumn index, not one mapped through scrollIndex.
        if (awaitingOnValueChangeInitialization) {
            listState.animateScrollToItem(values.size - 1)
        } else {
            awaitingOnValueChangeInitialization = true
        }
    }


    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // At font scale 1, 16sp with the default 16.dp padding gives 16 + 32 = 48dp per slot.
        val itemHeight: Dp = textStyle.fontSize.toDp() + (itemPadding * 2f)

        // The mask is opaque in the middle and transparent at both ends, so items fade toward the
        // top and bottom.
        val alphas = remember {
            Brush.verticalGradient(
                0f to Color.Transparent,
                0.5f to Color.Black,
                1f to Color.Transparent
            )
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPadding)
                .height(itemHeight * itemsVisible)
                .fadingEdge(alphas),
            state = listState,
            horizontalAlignment = horizontalAlignment,
            flingBehavior = rememberSnapFlingBehavior(listState)
        ) {
            // Integer keys tie each slot to its position in the LazyColumn.
            items(itemsPartition.last(), key = { it }) { index ->
                val itemModifier = Modifier.padding(vertical = itemPadding)
                // Every index below itemsPartition.last() falls in exactly one of these ranges.
                when (index) {
                    in itemsPartition[0] until itemsPartition[1] -> {
                        // In infinite mode the leading slots wrap to the end of the list. With
                        // side 1 and 5 values, index 0 shows values[4]. Adding values.size keeps
                        // the index non-negative, because side is at most size/2.
                        Text(
                            if (!infiniteScroll) ""
                            else toText(values[(index - sideItemCount + values.size) % values.size]),
                            modifier = itemModifier,
                            color = textColor,
                            style = textStyle,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    in itemsPartition[1] until itemsPartition[2] -> {
                        // Shifting by sideItemCount makes the middle region start at values[0] for
                        // each repetition.
                        Text(
                            toText(values[(index - sideItemCount) % values.size]),
                            modifier = itemModifier,
                            color = textColor,
                            style = textStyle,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    in itemsPartition[2] until itemsPartition[3] -> {
                        // The trailing pad continues the same cycle, which shows the start of the
                        // list again when scrolling is infinite.
                        Text(
                            if (!infiniteScroll) ""
                            else toText(values[(index - sideItemCount) % values.size]),
                            modifier = itemModifier,
                            color = textColor,
                            style = textStyle,
                            maxLines = 1,
                            softWrap = false,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }

        // This box is drawn after the list and centred by the parent, so it tints the middle slot.
        Box(
            Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .background(textColor.copy(alpha = selectionAlpha), shape)
        )
    }
}

/**
 * Offscreen compositing confines the DstIn blend to this layer's own pixels, so the mask does not
 * erase what lies beneath.
 */
fun Modifier.fadingEdge(brush: Brush) = this
    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    .drawWithContent {
        drawContent()
        // DstIn keeps the drawn content scaled by the brush's alpha at each point.
        drawRect(brush = brush, blendMode = BlendMode.DstIn)
    }

/**
 * An unspecified size stays unspecified instead of being converted.
 */
fun Density.spToDp(sp: TextUnit): Dp =
    if (!sp.isUnspecified) sp.toDp() else Dp.Unspecified

/**
 * This reads the density from the composition, so it can only be called from composable code.
 */
@Composable
fun TextUnit.toDp(): Dp = LocalDensity.current.spToDp(this)
