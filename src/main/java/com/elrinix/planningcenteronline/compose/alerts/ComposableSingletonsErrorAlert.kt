package com.elrinix.planningcenteronline.compose.alerts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrinix.PlanningCenter.R

// Composable lambdas used by ErrorAlert
internal object ComposableSingletonsErrorAlertKt {
    // TextButton runs its content in a RowScope
    val dismissLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.dismiss))
    }

    /**
     * A literal string stands in for a resource here, and the empty trailing lambda does nothing
     * when it is called.
     */
    val errorAlertPreview: @Composable () -> Unit = {
        ErrorAlert(message = "Something went wrong") {}
    }
}
