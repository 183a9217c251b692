/*
 * Edit text that requests focus and shows the soft keyboard, but waits for the window to gain
 * focus. requestFocusAndShowKeyboard sets a pending flag, and a later window focus change
 * completes the request.
 */
package com.elrinix.planningcenteronline.views

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

class FixedKeyboardEditText(ctx: Context, attrs: AttributeSet?) : AppCompatEditText(ctx, attrs) {

    // Used by requestFocusAndShowKeyboard()
    private var pendingFocus = false

    private fun showKeyboardWhenFocused() {
        // The flag clears once the window has focus, even if this view lost focus meanwhile, so no
        // stale keyboard appears later.
        if (hasWindowFocus() && pendingFocus) {
            if (isFocused) {
                // Posted, so the keyboard request runs on a later pass of the message queue rather
                // than inside this call.
                post { showSoftKeyboard(this@FixedKeyboardEditText) }
            }
            pendingFocus = false
        }
    }

    private fun showSoftKeyboard(editText: FixedKeyboardEditText) {
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT requests the keyboard without forcing it open.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Requests the focus and shows the soft keyboard once the window has focus.
     */
    fun requestFocusAndShowKeyboard() {
        requestFocus()
        pendingFocus = true
        showKeyboardWhenFocused()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        showKeyboardWhenFocused()
    }
}
