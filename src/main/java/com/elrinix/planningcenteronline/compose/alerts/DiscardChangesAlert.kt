/*
 * Builds a two-button dialog that asks whether to discard unsaved changes, and takes all its
 * labels and text from the shared lambdas in ComposableSingletonsDiscardChangesAlertKt. Neither
 * callback closes the dialog itself, so it stays on screen until the caller stops composing it.
 */
package com.elrinix.planningcenteronline.compose.alerts

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Shows an alert dialog to confirm that the user wishes to discard any unsaved data
 */
@Composable
fun DiscardChangesAlert(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Tapping outside, pressing back and the cancel button all call onDismiss, so callers get a
    // single cancel path. Only the confirm button, tinted with the primary color, calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.primary
                ),
                content = ComposableSingletonsDiscardChangesAlertKt.proceedPositiveLabel
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = ComposableSingletonsDiscardChangesAlertKt.proceedNegativeLabel
            )
        },
        title = ComposableSingletonsDiscardChangesAlertKt.proceedTitle,
        text = ComposableSingletonsDiscardChangesAlertKt.proceedMessage
    )
}
