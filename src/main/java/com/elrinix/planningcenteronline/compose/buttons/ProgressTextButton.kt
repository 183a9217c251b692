package com.elrinix.planningcenteronline.compose.buttons

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

/**
 * Text button that shows a small spinner over its label while inProgress; it cannot be clicked
 * while in progress.
 */
@Composable
fun ProgressTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    inProgress: Boolean = false,
    colors: ButtonColors = ButtonDefaults.textButtonColors()
) {
    TextButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled && !inProgress,
        colors = colors
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The label keeps its place while hidden, so the button does not change size.
            Text(text = text, modifier = Modifier.alpha(if (inProgress) 0f else 1f))
            if (inProgress) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = LocalContentColor.current,
                    strokeWidth = 2.dp
                )
            }
        }
    }
}
