/*
 * Edit text that records every TextWatcher added through it, so removeTrackedWatchers can detach
 * them all at once. It also routes Back and Enter through its own key dispatch before the input
 * method sees them.
 */
package com.elrinix.planningcenteronline.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

public class ExtendedEditText extends AppCompatEditText {

    /**
     * The null initializer runs after the superclass constructor, so watchers added during
     * construction are not tracked.
     */
    private List<TextWatcher> watchers = null;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void removeTrackedWatchers() {
        if (watchers != null) {
            for (TextWatcher watcher : watchers) {
                // Calls the superclass directly because the overridden remove would change the
                // list during this loop.
                super.removeTextChangedListener(watcher);
            }
            watchers.clear();
            watchers = null;
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (watchers == null) {
            watchers = new ArrayList<TextWatcher>();
        }
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) {
            // Removes one entry per call, matched by equals, so a watcher added twice is still
            // tracked once after one removal.
            int i = watchers.indexOf(watcher);
            if (i >= 0) {
                watchers.remove(i);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Back and Enter go through this view's key dispatch first. Back still reaches the IME;
        // Enter is consumed here so it is not delivered a second time.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ||  event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            dispatchKeyEvent(event);
            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
