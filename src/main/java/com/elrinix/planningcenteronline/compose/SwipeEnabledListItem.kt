/*
 * Renders a list row whose content slides left over a background slot, revealing it as swipe
 * actions. After layout, the background box's width becomes the End anchor of an
 * AnchoredDraggableState; the Center anchor is zero. Each width change rebuilds the anchors and
 * snaps to the anchor saved for the item in ActionsState. Each change of settled anchor is written
 * back to that state. Setting isOpen to true animates the row back to Center and then clears the
 * flag.
 */
package com.elrinix.planningcenteronline.compose

import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.gestures.snapTo
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun <T> SwipeEnabledListItem(
    item: T,
    state: ActionsState<T>? = null,
    isOpen: MutableState<Boolean> = mutableStateOf(false),
    content: @Composable BoxScope.() -> Unit,
    background: @Composable BoxScope.() -> Unit = {}
) {
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()

    // Width of the background actions; the End anchor sits at this distance.
    val width = remember { mutableFloatStateOf(100f) }

    val anchoredDraggableState = remember {
        AnchoredDraggableState(
            initialValue = DragAnchors.Center,
            anchors = DraggableAnchors {
                DragAnchors.Center at 0f
                DragAnchors.End at width.floatValue
            },
            positionalThreshold = { distance -> distance * 0.5f },
            velocityThreshold = { with(density) { 100.dp.toPx() } },
            snapAnimationSpec = tween(),
            decayAnimationSpec = exponentialDecay(),
        )
    }

    // Runs again whenever measurement changes the width, so the End anchor follows the
    // background's size.
    LaunchedEffect(width.floatValue) {
        anchoredDraggableState.updateAnchors(
            DraggableAnchors {
                DragAnchors.Center at 0f
                DragAnchors.End at width.floatValue
            }
        )
        // Launched in the composition scope, so the snap is not cancelled if this effect restarts
        // for a new width; with no state, the row keeps its current anchor.
        coroutineScope.launch {
            if (state != null) {
                anchoredDraggableState.snapTo(if (state.isItemShowing(item)) DragAnchors.End else DragAnchors.Center)
            }
        }
    }

    LaunchedEffect(isOpen.value) {
        if (isOpen.value) {
            coroutineScope.launch {
                anchoredDraggableState.animateTo(DragAnchors.Center)
            }.invokeOnCompletion {
                isOpen.value = false
            }
        }
    }

    // onDispose fires when the key changes or the row leaves composition, and it reads
    // currentValue at that moment, so the anchor just reached is the one saved.
    DisposableEffect(anchoredDraggableState.currentValue) {
        onDispose {
            state?.setItemShowing(
                anchoredDraggableState.currentValue == DragAnchors.End,
                item
            )
        }
    }

    // Clipping hides the content once it slides past the row's left edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(RectangleShape),
        contentAlignment = Alignment.CenterStart
    ) {
        // Pinned to the end, this box's measured width feeds the width state and so the End
        // anchor.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .onGloballyPositioned { coordinates -> width.floatValue = coordinates.size.width.toFloat() },
            contentAlignment = Alignment.CenterStart
        ) {
            background()
        }

        // Content slides to the left to reveal the background, so the drag direction is reversed.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterStart)
                .offset {
                    // Negating the offset moves the content left: at the End anchor with a 200 px
                    // width, x is -200.
                    IntOffset(
                        x = -anchoredDraggableState
                            .requireOffset()
                            .roundToInt(), y = 0
                    )
                }
                .anchoredDraggable(
                    anchoredDraggableState,
                    reverseDirection = true,
                    orientation = Orientation.Horizontal
                ),
            contentAlignment = Alignment.CenterStart
        ) {
            content()
        }
    }
}
