/*
 * Settings screen for Link sync that mirrors stored preferences into switches, rows and text, and
 * shows status from a bound Link service. Taps on switches or rows do not change the views
 * directly. They write a preference through LinkSettingsHelper, and onSharedPreferenceChanged then
 * refreshes the cached flags, the switch states and which option rows are enabled or visible. The
 * Link and metronome services are bound in onResume and released in onPause, while the preference
 * listener lives from onCreateView to onDestroyView. Link status callbacks drive the status area,
 * and bus events are posted when sync turns on or the connected app count changes.
 */
package com.elrinix.metronome.link;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elrinix.metronome.ILocalMetronomeServiceBinder;
import com.elrinix.metronome.MetronomeServiceClassFactory;
import com.elrinix.metronome.MetronomeServiceInterface;
import com.elrinix.metronome.MetronomeSettingsHelper;
import com.elrinix.metronome.R;
import com.elrinix.metronome.link.events.ConnectedAppsEvent;
import com.elrinix.metronome.link.events.SyncEnabledEvent;
import com.elrinix.metronome.views.SmarterSwitch;
import com.elrinix.pco.bus.BusProvider;

public class LinkSettingsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Cached copies of stored settings, loaded in onCreate and refreshed only by
     * onSharedPreferenceChanged; the row click handlers toggle from these values rather than from
     * the switch state.
     */
    private boolean syncEnabled;
    private boolean rhythmSyncEnabled;
    private boolean leaderModeEnabled;
    private boolean followerEnabled;
    private int tempoOffset;
    /**
     * Link status values fed by linkStatusListener; they start false or zero until the service
     * reports, so the status area stays hidden until then.
     */
    private boolean linkConnected;
    private long connectedAppCount;
    private boolean linkReady;

    private View statusView;

    private LinkSettingsHelper linkSettings;
    private MetronomeSettingsHelper metronomeSettings;

    private SmarterSwitch syncSwitch;
    private View rhythmRow;
    private View syncOptionsRow;
    private View rhythmOptionsRow;
    private SmarterSwitch rhythmSwitch;
    private View leaderRow;
    private SmarterSwitch leaderSwitch;
    private SmarterSwitch followerSwitch;
    private TextView offsetText;
    private Button resetButton;
    private View warningView;
    private TextView tempoText;
    private TextView connectedAppsText;
    private View leaderOptionsRow;
    private View followerRow;

    public static LinkSettingsFragment newInstance() {
        return new LinkSettingsFragment();
    }

    /**
     * Shows the status area only when sync is on, Link is connected and Link reports ready; for
     * example, connected but not ready keeps it GONE. The count text uses a fixed resource for
     * exactly one app and a formatted resource otherwise, so counts of 0 and 3 both go through the
     * format as "0" or "3".
     */
    private void updateStatusViews() {
        if(syncEnabled && linkConnected && linkReady) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        if (connectedAppCount == 1) {
            connectedAppsText.setText(R.string.c);
        } else {
            connectedAppsText.setText(String.format(getString(R.string.b), String.valueOf(connectedAppCount)));
        }
    }

    /**
     * True when leader mode is off while other apps are connected, e.g. leader off with a count of
     * 2; once leader mode is on this is false, so switching leader mode off is never blocked here.
     */
    private boolean isLinkedToOtherLeader() {
        return !leaderModeEnabled && connectedAppCount != 0;
    }

    // Leader mode may only be turned on once the leader-only preference has been set
    private boolean needsLeaderPrompt() {
        return !leaderModeEnabled && !linkSettings.isLeaderOnlyEnabled();
    }

    private void showLeaderInfoDialog() {
        LinkLeaderInformationDialogFragment.newInstance(connectedAppCount, true).show(getFragmentManager(), LinkLeaderInformationDialogFragment.TAG);
    }

    private void showLeaderInfoDialogFromSwitch() {
        LinkLeaderInformationDialogFragment.newInstance(connectedAppCount, true).show(getFragmentManager(), LinkLeaderInformationDialogFragment.TAG);
    }

    private LinkServiceInterface linkService;
    private MetronomeServiceInterface metronomeService;
    private boolean linkBound;
    private boolean metronomeBound;

    /**
     * Each switch listener only writes the preference; the cached flag and dependent rows change
     * later, when onSharedPreferenceChanged sees the key.
     */
    private CompoundButton.OnCheckedChangeListener syncSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            linkSettings.setSyncEnabled(isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener rhythmSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            linkSettings.setRhythmEnabled(isChecked);
        }
    };

    /**
     * Both gates apply only while leader mode is off, so they can block turning it on but never
     * turning it off.
     */
    private CompoundButton.OnCheckedChangeListener leaderSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Revert the switch and show the information dialog instead of enabling leader mode
            if(needsLeaderPrompt()) {
                // Unchecking keeps the switch in step with the stored value, which this path
                // leaves unchanged.
                leaderSwitch.setCheckedSilent(false);
                showLeaderInfoDialogFromSwitch();
            } else if(isLinkedToOtherLeader()) {
                leaderSwitch.setCheckedSilent(false);
                showLeaderInfoDialog();
            } else {
                // Reached when leader mode is already on, so unchecking always persists, or when
                // turning it on with the leader-only preference set and no apps connected.
                linkSettings.setLeaderEnabled(isChecked);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener followerSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            linkSettings.setFollowerEnabled(isChecked);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers must exist before onCreateView, which builds the switches from the flags
        // read into the fields below.
        linkSettings = new LinkSettingsHelper(getActivity());
        metronomeSettings = new MetronomeSettingsHelper(getActivity());
        syncEnabled = linkSettings.isSyncEnabled();
        rhythmSyncEnabled = linkSettings.isRhythmEnabled();
        leaderModeEnabled = linkSettings.isLeaderEnabled();
        followerEnabled = linkSettings.isFollowerEnabled();
        tempoOffset = linkSettings.getTempoOffset();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.a, container, false);
        // Every setting row reuses the same child ids for its switch, title and subtitle, so
        // children are looked up inside the row rather than in the whole view.
        View row = view.findViewById(R.id.o);
        syncSwitch = (SmarterSwitch)row.findViewById(R.id.Q);
        // The stored state is applied before the listener is attached, so setting the initial
        // value cannot write back to preferences.
        syncSwitch.setCheckedSilent(syncEnabled);
        syncSwitch.setOnCheckedChangeListener(syncSwitchListener);
        // Tapping anywhere on the row toggles from the cached flag, not the switch, and relies on
        // the preference callback to move the switch afterwards.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkSettings.setSyncEnabled(!syncEnabled);
            }
        });
        TextView title = (TextView)row.findViewById(R.id.g0);
        title.setText(R.string.g);
        TextView subtitle = (TextView)row.findViewById(R.id.Y);
        subtitle.setText(R.string.f);

        syncOptionsRow = view.findViewById(R.id.u);
        rhythmRow = view.findViewById(R.id.v);
        rhythmSwitch = (SmarterSwitch)rhythmRow.findViewById(R.id.Q);
        rhythmSwitch.setCheckedSilent(rhythmSyncEnabled);
        rhythmSwitch.setOnCheckedChangeListener(rhythmSwitchListener);
        rhythmRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkSettings.setRhythmEnabled(!rhythmSyncEnabled);
            }
        });
        title = (TextView)rhythmRow.findViewById(R.id.g0);
        title.setText(R.string.w);
        subtitle = (TextView)rhythmRow.findViewById(R.id.Y);
        subtitle.setText(R.string.v);

        rhythmOptionsRow = view.findViewById(R.id.p);

        leaderRow = view.findViewById(R.id.q);
        leaderSwitch = (SmarterSwitch)leaderRow.findViewById(R.id.Q);
        leaderSwitch.setCheckedSilent(leaderModeEnabled);
        leaderSwitch.setOnCheckedChangeListener(leaderSwitchListener);
        // Row taps apply the same two gates as leaderSwitchListener, but the switch was never
        // changed here, so nothing needs reverting.
        leaderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(needsLeaderPrompt()) {
                    showLeaderInfoDialogFromSwitch();
                } else if(isLinkedToOtherLeader()) {
                    showLeaderInfoDialog();
                } else {
                    linkSettings.setLeaderEnabled(!leaderModeEnabled);
                }
            }
        });
        title = (TextView)leaderRow.findViewById(R.id.g0);
        title.setText(R.string.j);
        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a, 0, 0, 0);
        title.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.b));
        subtitle = (TextView)leaderRow.findViewById(R.id.Y);
        subtitle.setText(R.string.i);

        leaderOptionsRow = view.findViewById(R.id.s);

        followerRow = view.findViewById(R.id.r);
        followerSwitch = (SmarterSwitch)followerRow.findViewById(R.id.Q);
        followerSwitch.setCheckedSilent(followerEnabled);
        followerSwitch.setOnCheckedChangeListener(followerSwitchListener);
        followerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkSettings.setFollowerEnabled(!followerEnabled);
            }
        });
        title = (TextView)followerRow.findViewById(R.id.g0);
        title.setText(R.string.t);
        subtitle = (TextView)followerRow.findViewById(R.id.Y);
        subtitle.setText(R.string.s);



        // Reads the stored offset rather than tempoOffset and writes one less; the helper drops
        // values outside -500 to 500, so at -500 a tap changes nothing and no preference event
        // follows.
        View button = view.findViewById(R.id.j);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int offset = linkSettings.getTempoOffset();
                linkSettings.setTempoOffset(offset - 1);
            }
        });
        offsetText = (TextView)view.findViewById(R.id.l);
        offsetText.setText(String.valueOf(tempoOffset));
        // Same as the minus button with one more; at 500 the write is dropped and the text stays.
        button = view.findViewById(R.id.k);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int offset = linkSettings.getTempoOffset();
                linkSettings.setTempoOffset(offset + 1);
            }
        });
        // Latency detection is unavailable while sixteenths are enabled; onSharedPreferenceChanged
        // reapplies the same rule when that setting changes.
        resetButton = (Button)view.findViewById(R.id.L);
        resetButton.setEnabled(!metronomeSettings.isSixteenthsEnabled());
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the metronome service connects, or after it disconnects, do
                // nothing.
                if(metronomeBound) {
                    metronomeService.detectLatency();
                }
            }
        });
        warningView = view.findViewById(R.id.M);
        // INVISIBLE rather than GONE keeps the warning's space in the layout, so the views around
        // it keep their place when it toggles.
        warningView.setVisibility(metronomeSettings.isSixteenthsEnabled() ? View.VISIBLE : View.INVISIBLE);
        tempoText = (TextView)view.findViewById(R.id.b0);
        tempoText.setText(String.valueOf(metronomeSettings.getBeatsPerMinuteMultiplier()));


        statusView = view.findViewById(R.id.t);
        // Starts hidden; only updateStatusViews, called from the Link status callbacks and on sync
        // changes, can show it.
        statusView.setVisibility(View.GONE);
        connectedAppsText = (TextView)view.findViewById(R.id.n);

        // Run only after every view field is assigned, since each of these touches a switch, its
        // row and an option row.
        updateRhythmOptions();
        updateLeaderOptions();
        updateFollowerOptions();


        // Registered here and unregistered in onDestroyView because the handler writes to views
        // that exist only between those two calls.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.registerOnSharedPreferenceChangeListener(this);
        return view;
    }

    /**
     * Follower settings are usable only while leader mode is on, and the leader options row is
     * shown or hidden with the same flag.
     */
    private void updateFollowerOptions() {
        followerSwitch.setEnabled(leaderModeEnabled);
        followerRow.setEnabled(leaderModeEnabled);
        leaderOptionsRow.setVisibility(leaderModeEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The leader switch and row are usable only while sync is on; this method also shows or hides
     * the rhythm options row.
     */
    private void updateLeaderOptions() {
        leaderSwitch.setEnabled(syncEnabled);
        leaderRow.setEnabled(syncEnabled);
        rhythmOptionsRow.setVisibility(syncEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The rhythm switch and row follow sync, together with the sync options row.
     */
    private void updateRhythmOptions() {
        rhythmSwitch.setEnabled(syncEnabled);
        rhythmRow.setEnabled(syncEnabled);
        syncOptionsRow.setVisibility(syncEnabled? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The status listener can only be removed once a connection has set linkService and
        // linkBound.
        if(linkBound) {
            linkService.removeStatusListener(linkStatusListener);
        }
        // onResume always binds, so both bindings are released even before a connection arrived.
        unbindLinkService();
        linkBound = false;
        unbindMetronomeService();
        metronomeBound = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds on every resume, which matches the unconditional unbinds in onPause.
        bindLinkService();
        bindMetronomeService();
    }

    private void unbindLinkService() {
        getActivity().unbindService(linkServiceConnection);
    }

    private void unbindMetronomeService() {
        getActivity().unbindService(metronomeServiceConnection);
    }


    private void bindLinkService() {
        Intent intent = new Intent(getActivity(), LinkService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so binding alone is enough to
        // get a connection callback.
        getActivity().bindService(intent, linkServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void bindMetronomeService() {
        // The metronome service class comes from MetronomeServiceClassFactory rather than being
        // named here.
        getActivity().bindService(
                new Intent(getActivity(), MetronomeServiceClassFactory.getServiceClass()),
                metronomeServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection linkServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The binder is cast directly to the local interface, so the service must hand back
            // that object itself for this to succeed.
            ILocalLinkServiceInterface linkBinder = (ILocalLinkServiceInterface)binder;
            linkService = linkBinder.getService();
            // The listener is added before linkBound is set, and onPause removes it only while
            // linkBound is true.
            linkService.addStatusListener(linkStatusListener);
            linkBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            linkBound = false;
        }
    };

    private LinkStatusListener linkStatusListener = new LinkStatusListener() {
        @Override
        public void onLinkConnectionChanged(boolean connected) {
            linkConnected = connected;
            updateStatusViews();
        }

        @Override
        public void onConnectedAppsChanged(long count) {
            // The event is posted only when the count really changes, compared before the cached
            // value is overwritten; since the count starts at 0, a first report of 0 posts
            // nothing.
            if(connectedAppCount != count) {
                BusProvider.getBus().post(new ConnectedAppsEvent(count));
            }
            connectedAppCount = count;
            updateStatusViews();
        }

        @Override
        public void onReadyStateChanged(boolean ready) {
            linkReady = ready;
            updateStatusViews();
        }
    };

    private ServiceConnection metronomeServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            ILocalMetronomeServiceBinder metronomeBinder = (ILocalMetronomeServiceBinder)binder;
            metronomeService = metronomeBinder.getService();
            metronomeBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            metronomeBound = false;
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each branch compares a helper key with the changed key; String.equals returns false for
        // null, so a null key matches no branch and nothing is refreshed.
        if(linkSettings.getSyncKey().equals(key)) {
            syncEnabled = linkSettings.isSyncEnabled();
            // A sync change refreshes the rhythm and leader rows and the status area; the follower
            // options depend only on leader mode, so they are left alone here.
            syncSwitch.setCheckedSilent(syncEnabled);
            updateRhythmOptions();
            updateLeaderOptions();
            updateStatusViews();
            // The event is posted only when sync turns on, never when it turns off.
            if(syncEnabled) {
                BusProvider.getBus().post(new SyncEnabledEvent());
            }
        } else if(linkSettings.getRhythmKey().equals(key)) {
            rhythmSyncEnabled = linkSettings.isRhythmEnabled();
            rhythmSwitch.setCheckedSilent(rhythmSyncEnabled);
        } else if(linkSettings.getLeaderKey().equals(key)) {
            leaderModeEnabled = linkSettings.isLeaderEnabled();
            leaderSwitch.setCheckedSilent(leaderModeEnabled);
            updateFollowerOptions();
        } else if(linkSettings.getTempoKey().equals(key)) {
            // Offsets outside -500 to 500 never arrive here because the helper drops them before
            // writing.
            tempoOffset = linkSettings.getTempoOffset();
            offsetText.setText(String.valueOf(tempoOffset));
        } else if(metronomeSettings.getSixteenthsKey().equals(key)) {
            resetButton.setEnabled(!metronomeSettings.isSixteenthsEnabled());
            warningView.setVisibility(metronomeSettings.isSixteenthsEnabled() ? View.VISIBLE : View.INVISIBLE);
        } else if(metronomeSettings.getBeatsPerMinuteMultiplierKey().equals(key)) {
            tempoText.setText(String.valueOf(metronomeSettings.getBeatsPerMinuteMultiplier()));
        } else if(linkSettings.getFollowerKey().equals(key)) {
            // Unlike the leader branch, this updates only the switch, because no other view
            // depends on the follower flag.
            followerEnabled = linkSettings.isFollowerEnabled();
            followerSwitch.setCheckedSilent(followerEnabled);
        }
    }
}
