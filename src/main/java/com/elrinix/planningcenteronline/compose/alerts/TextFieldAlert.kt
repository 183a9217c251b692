/*
 * Shows a dialog whose only state of its own is the typed text; the title, placeholder and confirm
 * label come from the caller. Cancel, a tap outside and confirm all end in onDismiss, so the
 * caller closes the dialog in one place.
 */
package com.elrinix.planningcenteronline.compose.alerts

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.elrinix.PlanningCenter.R

/**
 * Alert that asks for one line of text, at most maxLength characters. Confirm (enabled once the
 * text is not blank) hands the trimmed text to onConfirm and then closes through onDismiss.
 */
@Composable
fun textFieldAlert(
    title: String,
    placeholder: String,
    confirmText: String,
    maxLength: Int,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // rememberSaveable keeps the typed text through recreation. It starts empty, so confirm starts
    // disabled.
    var text by rememberSaveable { mutableStateOf("") }
    // Every edit passes through take(maxLength) before it is stored; a 30-character paste with
    // maxLength 20 keeps only its first 20 characters.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = title) },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it.take(maxLength) },
                placeholder = { Text(text = placeholder) },
                singleLine = true
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(text.trim())
                    onDismiss()
                },
                enabled = text.isNotBlank()
            ) {
                Text(text = confirmText)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // The cancel label comes from the app's string resources, not from the caller.
                Text(text = stringResource(R.string.cancel))
            }
        }
    )
}
