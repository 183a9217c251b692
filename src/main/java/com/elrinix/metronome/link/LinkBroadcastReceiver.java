/*
 * Handles the Disable action from LinkService's ongoing notification: a DISABLE_LINK_ACTION
 * broadcast turns the sync setting off through LinkSettingsHelper, and any other action is
 * ignored.
 */
package com.elrinix.metronome.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LinkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("DISABLE_LINK_ACTION".equals(intent.getAction())) {
            LinkSettingsHelper settingsHelper = new LinkSettingsHelper(context);
            settingsHelper.setSyncEnabled(false);
        }
    }
}
