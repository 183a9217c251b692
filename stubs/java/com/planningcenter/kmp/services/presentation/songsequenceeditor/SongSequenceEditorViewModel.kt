// Stand-in for the maker's KMP library (com.planningcenter.kmp, not public): the view model of the
// song-sequence editor. It loads the arrangement's sequence from the API (GET
// /services/v2/songs/{s}/arrangements/{a}), edits it in memory (add, edit, duplicate, delete, move
// steps, custom labels) and saves it back (PATCH of the arrangement's "sequence" attribute), using
// the API host, token and user agent the host app gave to shared.Platform.
package com.planningcenter.kmp.services.presentation.songsequenceeditor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.SequenceStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import labels.SectionLabel
import org.json.JSONArray
import org.json.JSONObject
import shared.Platform
import shared.StringKey
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

class SongSequenceEditorViewModel(
    private val songId: String,
    private val arrangementId: String
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        SongSequenceEditorUiState(labels = SectionLabel.DEFAULT_NAMES, sizes = SIZES)
    )
    val uiState: StateFlow<SongSequenceEditorUiState> = _uiState.asStateFlow()

    /** The sequence as last loaded from or saved to the server. */
    private var savedSequence: List<String> = emptyList()
    private val customLabels = mutableListOf<String>()
    private var nextStepId = 1

    /** Loads the arrangement's sequence. */
    fun start() {
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { fetchSequence() } }
            result.onSuccess { sequence ->
                applyLoadedSequence(sequence)
                _uiState.update { it.copy(isLoading = false, showFooter = true) }
            }.onFailure {
                _uiState.update { state ->
                    state.copy(isLoading = false, error = string(StringKey.GENERIC_ERROR_LOAD_ARRANGEMENT))
                }
            }
        }
    }

    /** Drops the edits and loads the sequence stored on the server again. */
    fun reset() {
        if (_uiState.value.isResetting || _uiState.value.isSaving) return
        _uiState.update { it.copy(isResetting = true, editor = null, error = null) }
        viewModelScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { fetchSequence() } }
            result.onSuccess { sequence ->
                applyLoadedSequence(sequence)
                _uiState.update { it.copy(isResetting = false, showFooter = true) }
            }.onFailure {
                _uiState.update { state ->
                    state.copy(isResetting = false, error = string(StringKey.GENERIC_ERROR_LOAD_ARRANGEMENT))
                }
            }
        }
    }

    /**
     * Saves the edited sequence to the arrangement. onComplete runs after a successful save (or at
     * once when there is nothing to save), while isDirty still tells whether anything was saved.
     */
    fun save(onComplete: () -> Unit) {
        val state = _uiState.value
        if (state.isSaving || state.isResetting) return
        if (!state.isDirty) {
            onComplete()
            return
        }
        val titles = state.sequence.map { it.title }
        _uiState.update { it.copy(isSaving = true, error = null) }
        viewModelScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { patchSequence(titles) } }
            result.onSuccess { stored ->
                savedSequence = stored
                _uiState.update { it.copy(isSaving = false) }
                onComplete()
                _uiState.update { it.copy(isDirty = it.sequence.map { step -> step.title } != savedSequence) }
            }.onFailure {
                _uiState.update { s -> s.copy(isSaving = false, error = string(StringKey.GENERIC_ERROR_SAVE_ARRANGEMENT)) }
            }
        }
    }

    /** Opens the editor on a new step (the first label, no number). */
    fun addStep() {
        val label = SectionLabel(_uiState.value.labels.firstOrNull() ?: SectionLabel.DEFAULT_NAMES.first(), 0)
        _uiState.update { it.copy(editor = SequenceStep(label, label.title, nextStepId++, isNew = true)) }
    }

    /** Opens the editor on a step of the sequence. */
    fun editStep(step: SequenceStep) {
        _uiState.update { it.copy(editor = step) }
    }

    fun cancelEditStep() {
        _uiState.update { it.copy(editor = null) }
    }

    /** Stores the editor's step with the picked label and number: appended when new, else replaced. */
    fun saveStep(label: String, size: Int) {
        val editing = _uiState.value.editor ?: return
        val sectionLabel = SectionLabel(label, size)
        val step = SequenceStep(sectionLabel, sectionLabel.title, editing.id)
        updateSequence(editor = null) { sequence ->
            if (editing.isNew) {
                sequence + step
            } else {
                sequence.map { if (it.id == editing.id) step else it }
            }
        }
    }

    fun delete(step: SequenceStep) {
        val editor = _uiState.value.editor
        updateSequence(editor = if (editor?.id == step.id) null else editor) { sequence ->
            sequence.filterNot { it.id == step.id }
        }
    }

    /** Puts a copy of the step right after it. */
    fun duplicate(step: SequenceStep) {
        updateSequence { sequence ->
            val index = sequence.indexOfFirst { it.id == step.id }
            if (index < 0) {
                sequence
            } else {
                sequence.toMutableList().apply {
                    add(index + 1, SequenceStep(step.sectionLabel, step.title, nextStepId++))
                }
            }
        }
    }

    fun moveSequenceStep(from: Int, to: Int) {
        updateSequence { sequence ->
            if (from !in sequence.indices || to !in sequence.indices || from == to) {
                sequence
            } else {
                sequence.toMutableList().apply { add(to, removeAt(from)) }
            }
        }
    }

    /** Adds a section name of the user's own to the editor's labels. */
    fun addCustomLabel(label: String) {
        val name = label.trim()
        if (name.isEmpty()) return
        if (customLabels.none { it.equals(name, ignoreCase = true) }) {
            customLabels.add(name)
        }
        _uiState.update { it.copy(labels = buildLabels(it.sequence)) }
    }

    fun dismissError() {
        _uiState.update { it.copy(error = null) }
    }

    private fun updateSequence(
        editor: SequenceStep? = _uiState.value.editor,
        change: (List<SequenceStep>) -> List<SequenceStep>
    ) {
        _uiState.update { state ->
            val sequence = change(state.sequence)
            state.copy(
                sequence = sequence,
                editor = editor,
                labels = buildLabels(sequence),
                isDirty = sequence.map { it.title } != savedSequence
            )
        }
    }

    private fun applyLoadedSequence(sequence: List<String>) {
        savedSequence = sequence
        val steps = sequence.map { text ->
            val label = SectionLabel.parse(text)
            SequenceStep(label, label.title, nextStepId++)
        }
        _uiState.update {
            it.copy(sequence = steps, editor = null, labels = buildLabels(steps), isDirty = false)
        }
    }

    private fun buildLabels(sequence: List<SequenceStep>): List<String> {
        val labels = LinkedHashSet<String>()
        labels.addAll(SectionLabel.DEFAULT_NAMES)
        sequence.forEach { labels.add(it.label) }
        labels.addAll(customLabels)
        return labels.toList()
    }

    private fun string(key: StringKey): String =
        if (Platform.isInitialized) Platform.strings.get(key) else key.name

    // --- API -----------------------------------------------------------------------------------

    private fun arrangementUrl(): String =
        ("https://" + Platform.apiInfo.apiHost() + "/services/v2/songs/" + songId + "/arrangements/" + arrangementId)

    private suspend fun fetchSequence(): List<String> {
        val body = request("GET", null)
        return readSequence(body)
    }

    private suspend fun patchSequence(sequence: List<String>): List<String> {
        val attributes = JSONObject().put("sequence", JSONArray(sequence))
        val data = JSONObject()
            .put("type", "Arrangement")
            .put("id", arrangementId)
            .put("attributes", attributes)
        val body = request("PATCH", JSONObject().put("data", data).toString())
        return if (body.isBlank()) sequence else readSequence(body)
    }

    private fun readSequence(body: String): List<String> {
        val attributes = JSONObject(body).getJSONObject("data").optJSONObject("attributes")
        val array = attributes?.optJSONArray("sequence") ?: return emptyList()
        return (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() }
    }

    /** One call; a 401 refreshes the tokens through the host app once and sends the call again. */
    private suspend fun request(method: String, json: String?): String {
        check(Platform.isInitialized) { "shared.Platform is not initialized" }
        var response = send(method, json)
        if (response.first == 401 && refreshTokens()) {
            response = send(method, json)
        }
        if (response.first !in 200..299) {
            throw IOException("HTTP " + response.first + " for " + method + " " + arrangementUrl())
        }
        return response.second
    }

    private suspend fun refreshTokens(): Boolean = suspendCancellableCoroutine { continuation ->
        Platform.apiInfo.hasValidTokens { valid -> if (continuation.isActive) continuation.resume(valid) }
    }

    private fun send(method: String, json: String?): Pair<Int, String> {
        val builder = Request.Builder()
            .url(arrangementUrl())
            .header("Authorization", "Bearer " + Platform.apiInfo.deviceId())
            .header("User-Agent", Platform.apiInfo.userAgentTitle())
            .header("X-PCO-API-Version", "2018-11-01")
            .header("Accept", "application/json")
        if (json != null) {
            builder.method(method, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
        } else {
            builder.method(method, null)
        }
        httpClient.newCall(builder.build()).execute().use { response ->
            return response.code() to (response.body()?.string() ?: "")
        }
    }

    companion object {
        private val SIZES = (0..9).toList()
        private val httpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }
}
