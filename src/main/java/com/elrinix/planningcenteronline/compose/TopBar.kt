/*
 * Draws the top app bar shared by the Compose screens. The caller supplies the title text, the
 * back handler and an optional actions slot. The slot defaults to an empty lambda, so screens
 * without actions add nothing at the end of the bar.
 */
package com.elrinix.planningcenteronline.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrinix.PlanningCenter.R

/**
 * App bar of the Compose screens: a back arrow that calls onBackClick, the title, and the
 * screen's actions at the end.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(
    title: String,
    onBackClick: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {}
) {
    TopAppBar(
        title = { Text(text = title) },
        navigationIcon = {
            IconButton(onClick = onBackClick) {
                // The arrow's content description comes from a string resource, so screen readers
                // announce it.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.navigate_up)
                )
            }
        },
        actions = actions
    )
}
