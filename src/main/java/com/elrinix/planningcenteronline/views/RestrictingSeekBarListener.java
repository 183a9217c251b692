package com.elrinix.planningcenteronline.views;

import android.widget.SeekBar;

/**
 * Passes a loop bar's events on to its listener. The release sets the progress from the touch, so
 * the bar's restriction runs before the listener reads the final position.
 */
class RestrictingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar.OnSeekBarChangeListener listener;
    private final Runnable restriction;

    RestrictingSeekBarListener(SeekBar.OnSeekBarChangeListener listener, Runnable restriction) {
        this.listener = listener;
        this.restriction = restriction;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        listener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        listener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        restriction.run();
        listener.onStopTrackingTouch(seekBar);
    }
}
