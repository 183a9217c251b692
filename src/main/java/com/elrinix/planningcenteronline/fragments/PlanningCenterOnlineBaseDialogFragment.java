/*
 * Base dialog fragment that owns a ScopedBus and offers keyboard helpers. The bus is paused in
 * onPause and resumed in onResume, and subclasses reach it through getScopedBus. The keyboard
 * helpers work through the activity's InputMethodManager.
 */
package com.elrinix.planningcenteronline.fragments;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;

import com.elrinix.pco.bus.ScopedBus;
import com.elrinix.planningcenteronline.views.FixedKeyboardEditText;

public class PlanningCenterOnlineBaseDialogFragment extends DialogFragment {

    private final ScopedBus bus = new ScopedBus();

    protected ScopedBus getScopedBus() {
        return bus;
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.resume();
    }

    /**
     * Does nothing when the fragment is detached or no view has focus. The focused view's window
     * token selects the window whose keyboard is hidden.
     */
    protected void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    protected void showKeyboard(View v) {
        // A FixedKeyboardEditText is asked to take focus and show the keyboard itself. Other views
        // get an implicit show request, but only while the fragment is attached.
        if (v instanceof FixedKeyboardEditText) {
            ((FixedKeyboardEditText) v).requestFocusAndShowKeyboard();
        } else {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }
}
