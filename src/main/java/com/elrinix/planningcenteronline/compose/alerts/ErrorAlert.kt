package com.elrinix.planningcenteronline.compose.alerts

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Shows message in an alert with a single dismiss button. A null message shows nothing, so the
 * caller can always compose this with its current error.
 */
@Composable
fun ErrorAlert(
    message: String?,
    onDismiss: () -> Unit
) {
    if (message != null) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = onDismiss,
                    content = ComposableSingletonsErrorAlertKt.dismissLabel
                )
            },
            text = { Text(text = message) }
        )
    }
}
