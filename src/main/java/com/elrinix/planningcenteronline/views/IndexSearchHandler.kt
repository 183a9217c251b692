package com.elrinix.planningcenteronline.views

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.elrinix.PlanningCenter.R

/**
 * Utility for handling clear of the search text based on user input (clear button)
 * as well as tracking text changes for use with client filtering.
 */
class IndexSearchHandler(
    private val context: Context,
    private val listener: IndexSearchListener,
    currentQuery: String?,
    searchView: View) {

    /**
     * Whether searching is triggered by the keyboard action instead of every text change
     */
    private var imeEnabled = false
    private val clearButton: View
    private val searchEditText: EditText

    /**
     * The current search query
     */
    private var query: String? = null

    /**
     * This text watcher tracks text changes for clearing the clear
     * "button" and for searching
     */
    private val searchTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Kotlin's toString on a null s gives "null", so query is never null here and the !!
            // below cannot throw.
            query = s.toString()
            updateClearVisibility(query)
            // Report every change unless IME search is enabled; always report clearing
            if (!imeEnabled || TextUtils.isEmpty(s)) {
                notifyListener(query!!)
            }
        }
    }

    private fun onClearClicked(v: View) {
        // The watcher reports the clear when setText runs, with or without IME search.
        searchEditText.setText("")
    }

    private fun notifyListener(text: String) {
        listener.onIndexSearch(text)
    }

    private fun updateClearVisibility(text: String?) {
        if (text != null && text.isNotEmpty()) {
            clearButton.visibility = View.VISIBLE

        } else {
            // INVISIBLE keeps the button's space, so the text field does not shift as it toggles.
            clearButton.visibility = View.INVISIBLE
        }
    }

    private fun setTextWithoutNotify(text: String?) {
        // Detaching the watcher keeps this programmatic text from reaching the listener. It is
        // re-attached afterwards.
        searchEditText.removeTextChangedListener(searchTextWatcher)
        searchEditText.setText(text)
        updateClearVisibility(text)
        searchEditText.addTextChangedListener(searchTextWatcher)
    }

    /**
     * Enables search via the keyboard "enter" or search button
     */
    fun enableImeSearch() {
        imeEnabled = true
        searchEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || KeyEvent.KEYCODE_ENTER == event?.keyCode
            ) {
                // Sends the last text the watcher saw, once per key press. This is null if nothing
                // was typed or set yet.
                if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                    listener.onIndexSearch(query)
                }
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * Sets the search field to enabled/disabled.
     */
    fun setSearchEnabled(enabled: Boolean) {
        searchEditText.isEnabled = enabled
    }

    /**
     * Sets the current query, without triggering callback
     */
    fun setQuery(newQuery: String?) {
        // Skips equal values and the case where both are null or empty, so null and "" count as
        // the same query.
        if (!TextUtils.equals(query, newQuery) && (!TextUtils.isEmpty(query) || !TextUtils.isEmpty(newQuery))) {
            query = newQuery
            setTextWithoutNotify(query)
        }
    }

    companion object {
        private val logTag = IndexSearchHandler::class.simpleName
    }

    init {

        /* Clear button */clearButton = searchView.findViewById<View>(R.id.index_clear_search)!!
        clearButton.setOnClickListener { v: View -> onClearClicked(v) }

        /* Search text */searchEditText = searchView.findViewById<EditText>(R.id.index_search_text)!!


        // setTextWithoutNotify below relies on the watcher being attached, since it removes and
        // re-adds it.
        searchEditText.addTextChangedListener(searchTextWatcher)

        // Show search hint (if any)
        if (currentQuery != null && currentQuery.isNotEmpty()) {
            // currentQuery only shapes the hint. The field text comes from query.
            searchEditText.hint = context.getString(R.string.default_search_hint) + " " + currentQuery
        }
        // query is still null here, so this empties the field and hides the clear button without
        // notifying.
        setTextWithoutNotify(query)
    }
}
