/*
 * Keeps an ordered list of back-stack tags and publishes through LiveData whether it is empty, so
 * the UI can enable or disable controls. Only calls that actually change the list publish, so the
 * LiveData holds no value until the first real change.
 */
package com.elrinix.planningcenteronline.activities

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elrinix.planningcenteronline.application.BaseViewModel

/**
 * ViewModel for managing the back stack to drive UI elements enable/disable states as well as
 * behavior
 *
 */

class NavigationViewModel(application: Application) : BaseViewModel(application) {

    companion object {
        private val logTag = NavigationViewModel::class.simpleName
    }

    private val backStack: MutableList<String> = ArrayList()
    private val emptyState = MutableLiveData<Boolean>()

    private fun updateEmptyState() {
        val newEmptyState = backStack.size == 0
        emptyState.value = newEmptyState
    }

    fun addTag(tag: String) {
        // Duplicates are refused, so adding "a" twice leaves one entry and a single removeTag("a")
        // empties the list.
        if (!backStack.contains(tag)) {
            backStack.add(tag)
            updateEmptyState()
        }
    }

    fun clearTags() {
        if (backStack.size > 0) {
            backStack.clear()
            updateEmptyState()
        }
    }

    fun getEmptyState(): LiveData<Boolean> {
        return emptyState
    }

    fun removeTag(tag: String) {
        val removed = backStack.remove(tag)
        if (removed) {
            updateEmptyState()
        }
    }
}
