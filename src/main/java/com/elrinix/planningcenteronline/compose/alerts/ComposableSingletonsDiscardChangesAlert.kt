/*
 * Holds the composable lambdas that DiscardChangesAlert passes in as its button labels, title and
 * message, and each one reads its string resource when composed. A preview lambda renders the
 * whole alert with no-op callbacks. Because they are properties of an object, each lambda is
 * created once and the same instance is handed over on every recomposition.
 */
package com.elrinix.planningcenteronline.compose.alerts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrinix.PlanningCenter.R

// Composable lambdas used by DiscardChangesAlert
internal object ComposableSingletonsDiscardChangesAlertKt {
    /**
     * The confirm button represents proceeding with (discarding) the user's changes
     */
    // TextButton runs its content in a RowScope
    val proceedPositiveLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.confirm_dirty_data_proceed_positive_label))
    }

    /**
     * Label for the dismiss button, which declines discarding; its RowScope receiver lets it be
     * passed straight in as TextButton content.
     */
    val proceedNegativeLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.confirm_dirty_data_proceed_negative_label))
    }

    /**
     * No RowScope receiver here, because AlertDialog takes title and text as plain composable
     * slots.
     */
    val proceedTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.confirm_dirty_data_proceed_title))
    }

    val proceedMessage: @Composable () -> Unit = {
        Text(text = stringResource(R.string.confirm_dirty_data_proceed_message))
    }

    /**
     * Preview content: the empty callbacks mean that tapping either button or outside the dialog
     * does nothing.
     */
    val preview: @Composable () -> Unit = {
        DiscardChangesAlert(
            onDismiss = {},
            onConfirm = {}
        )
    }
}
