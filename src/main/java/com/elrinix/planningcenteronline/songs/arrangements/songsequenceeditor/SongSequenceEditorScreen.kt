/*
 * Compose screen for editing an arrangement's song sequence. It gets a view model keyed by the
 * song and arrangement ids, collects its UI state, and draws the sequence list, a loading bar or
 * an empty-state message from that state. List, FAB, footer and bottom-sheet actions are forwarded
 * to the view model, while three dialog flags are kept locally. Back navigation, from both the
 * system button and the top bar, goes through one dirty check that may open a discard dialog. The
 * view model's start() is called once per saved screen state.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elrinix.PlanningCenter.R
import com.elrinix.planningcenteronline.compose.TopBar
import com.elrinix.planningcenteronline.compose.alerts.DiscardChangesAlert
import com.elrinix.planningcenteronline.compose.alerts.ErrorAlert
import com.elrinix.planningcenteronline.compose.alerts.textFieldAlert
import com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.bottomsheet.SequenceEditorBottomSheet
import com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.sequencelist.SequenceListSection
import com.planningcenter.kmp.services.presentation.songsequenceeditor.SongSequenceEditorViewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun SongSequenceEditorScreen(
    songId: String,
    arrangementId: String,
    onBackClick: () -> Unit,
    onDiscardConfirmed: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // songId and arrangementId are handed to Koin as injection parameters for the view model.
    val viewModel: SongSequenceEditorViewModel = koinViewModel {
        parametersOf(songId, arrangementId)
    }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // rememberSaveable keeps this flag across configuration changes, so start() is not called
    // again when the screen is recreated.
    var viewModelActivated by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so an open discard dialog is not restored after recreation.
    var showDiscardDialog by remember { mutableStateOf(false) }
    // System back and the top-bar back both use this lambda. If isDirty is true, it only opens the
    // discard dialog; otherwise it navigates at once.
    val attemptBack: () -> Unit = {
        if (uiState.isDirty) {
            showDiscardDialog = true
        } else {
            onBackClick()
        }
    }
    // FAB width in px, converted to dp for the sequence list
    var fabHorizontalPadding by remember { mutableIntStateOf(0) }
    var showAddLabelDialog by remember { mutableStateOf(false) }

    // Keyed on the view model instance; the saved flag stops a second start() if the effect is
    // launched again for the same screen state.
    LaunchedEffect(viewModel) {
        if (!viewModelActivated) {
            viewModelActivated = true
            viewModel.start()
        }
    }

    // Intercepts the system back press so unsaved changes reach the same discard check as the
    // top-bar button.
    BackHandler(onBack = attemptBack)

    Scaffold(
        modifier = modifier,
        topBar = {
                 TopBar(
                     title = stringResource(R.string.song_arrangement_sequence_title),
                     onBackClick = attemptBack
                 ) {
                     // The lambda passed to save() reads uiState when it runs, not when the button
                     // is clicked. onDiscardConfirmed fires only if the state still reports dirty
                     // at that moment, and onBackClick always follows.
                     IconButton(
                         onClick = {
                             viewModel.save {
                                 if (uiState.isDirty) {
                                     onDiscardConfirmed()
                                 }
                                 onBackClick()
                             }
                         },
                         enabled = !uiState.isSaving && !uiState.isResetting
                     ) {
                         // While saving, a 24dp spinner replaces the save icon, and the button is
                         // disabled during both saving and resetting.
                         if (uiState.isSaving) {
                             CircularProgressIndicator(
                                 modifier = Modifier.size(24.dp),
                                 strokeWidth = 3.dp
                             )
                         } else {
                             Icon(
                                 painter = painterResource(R.drawable.ic_action_save),
                                 contentDescription = stringResource(R.string.save)
                             )
                         }
                     }
                 }
             },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { viewModel.addStep() },
                modifier = Modifier.onGloballyPositioned { coordinates ->
                    fabHorizontalPadding = coordinates.size.width
                },
                shape = CircleShape
            ) {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = null
                )
            }
        },
        bottomBar = {
            if (uiState.showFooter) {
                // Shown only when showFooter is set; reset is disabled while a save is in
                // progress.
                SequenceFooterSection(
                    uiState.isResetting,
                    enabled = !uiState.isSaving,
                    onReset = { viewModel.reset() }
                )
            }
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            if (uiState.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // The empty message requires loading to be finished, so it never shows together with
            // the progress bar. The list is still composed in both cases.
            if (uiState.sequence.isEmpty() && !uiState.isLoading) {
                Text(
                    text = stringResource(R.string.song_arrangement_sequence_empty_state),
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            // The last argument converts the FAB width with the current density; for example,
            // 168px at density 3 becomes 56.dp.
            SequenceListSection(
                items = uiState.sequence,
                onEdit = { viewModel.editStep(it) },
                onDuplicate = { viewModel.duplicate(it) },
                onDelete = { viewModel.delete(it) },
                onMove = { from, to -> viewModel.moveSequenceStep(from, to) },
                with(LocalDensity.current) { fabHorizontalPadding.toDp() }
            )
        }
        // Labels are capped at 25 characters. Only onDismiss clears showAddLabelDialog, while
        // onConfirm just forwards the text to the view model.
        if (showAddLabelDialog) {
            textFieldAlert(
                title = stringResource(R.string.song_arrangement_sequence_add_label_title),
                placeholder = stringResource(R.string.song_arrangement_sequence_add_label_placeholder),
                confirmText = stringResource(R.string.add),
                maxLength = 25,
                onConfirm = { viewModel.addCustomLabel(it) },
                onDismiss = { showAddLabelDialog = false }
            )
        }
        // Confirming calls onBackClick directly, without saving and without calling
        // onDiscardConfirmed.
        if (showDiscardDialog) {
            DiscardChangesAlert(
                onDismiss = { showDiscardDialog = false },
                onConfirm = onBackClick
            )
        }
        // Composed on every pass with the current uiState.error. Dismissal is handled by the view
        // model, not by a local flag.
        ErrorAlert(
            message = uiState.error,
            onDismiss = { viewModel.dismissError() }
        )
        // Visibility and contents come from uiState.editor. The only local effect is
        // onShowAddLabel, which opens the label dialog above; every other action goes to the view
        // model.
        SequenceEditorBottomSheet(
            state = uiState.editor,
            labels = uiState.labels,
            sizes = uiState.sizes,
            onCancel = { viewModel.cancelEditStep() },
            onSave = { label, size -> viewModel.saveStep(label, size) },
            onDelete = { viewModel.delete(it) },
            onShowAddLabel = { showAddLabelDialog = true }
        )
    }
}
