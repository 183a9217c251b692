/*
 * Drives the full-screen metronome page: it starts and binds the metronome service, sends button,
 * knob, tap and seek-bar input to it as calls on MetronomeServiceInterface, and redraws views when
 * the service calls back through MetronomeServiceCallbacks. Binding runs from onStart to onStop,
 * and input reaches the service only while serviceBound, which onServiceConnected sets. The sync,
 * rhythm and leader preferences are read in onCreate and tracked by a shared-preference listener
 * held for the view's lifetime. Together they decide which tempo controls are usable and which
 * beat layouts are inflated. A ViewFlipper shows a main page at index 0 and two panels at 1 and 2,
 * and the shown page survives recreation through the saved state.
 */
package com.elrinix.metronome.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elrinix.metronome.ILocalMetronomeServiceBinder;
import com.elrinix.metronome.MetronomeServiceCallbacks;
import com.elrinix.metronome.MetronomeServiceClassFactory;
import com.elrinix.metronome.MetronomeServiceInterface;
import com.elrinix.metronome.R;
import com.elrinix.metronome.events.FullMetronomeUIHiddenEvent;
import com.elrinix.metronome.events.FullMetronomeUIShowingEvent;
import com.elrinix.metronome.events.StartMetronomeErrorEvent;
import com.elrinix.metronome.fragments.BusAwareFragment;
import com.elrinix.metronome.fragments.MetronomeAlertDialogFragment;
import com.elrinix.metronome.link.LinkSettingsHelper;
import com.elrinix.metronome.persistence.MetronomeDataHelperFactory;
import com.elrinix.metronome.persistence.currentvalues.MetronomeCurrentValuesDataHelper;
import com.elrinix.metronome.sync.SyncSettingsActivity;
import com.elrinix.metronome.views.RotaryKnobView;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.utils.MediaUtils;
import com.elrinix.pco.utils.UserAlertUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import com.squareup.otto.Subscribe;

/**
 * Service callbacks write straight into views created in onCreateView. The fragment is registered
 * for them only from onServiceConnected until onStop.
 */
public class FullMetronomeFragment extends BusAwareFragment implements MetronomeServiceCallbacks, SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = FullMetronomeFragment.class.getSimpleName();

    /**
     * Bundle key for the ViewFlipper page. onSaveInstanceState writes it and onCreateView reads it
     * back, falling back to page 0.
     */
    private static final String SAVED_VIEW_FLIPPER_INDEX = "saved_view_flipper_index";

    /**
     * LinkedList that keeps only the newest maxSize elements. With maxSize 10, the eleventh add
     * removes the first element. Only add trims, so the bound holds for elements that enter
     * through add.
     */
    public static class LimitedQueue<E> extends LinkedList<E> {

        private final int maxSize;

        public LimitedQueue(int maxSize) {
            this.maxSize = maxSize;
        }

        @Override
        public boolean add(E e) {
            boolean added = super.add(e);
            // The added check leaves the list alone when the append reports false. super.remove()
            // takes the head, which is the oldest element.
            while (added && size() > maxSize) {
                super.remove();
            }
            return added;
        }
    }

    private ViewFlipper viewFlipper;

    private CompoundButton startToggle;
    private CompoundButton soundToggle;
    private View stopButton;
    private View loadingIndicator;

    private TextView bpmText;
    private View tapTarget;
    private View beatPulseView;
    private View tapTempoButton;
    private SeekBar positionSeekBar;
    private SeekBar volumeSeekBar;
    private LinearLayout beatContainer;
    private ImageView playButtonImage;
    private RotaryKnobView tempoKnob;

    private View menuButton;
    private View advancedButton;
    private TextView subtitleText;
    private TextView arrangementNameText;
    private TextView detailsText;
    private View editButton;
    private View resetButton;
    private View overrideIndicator;
    private View bpmSetIndicator;

    // Mode
    private ListView modeList;
    private SettingItemsAdapter modeAdapter;
    private String[] modeNames;

    // Sound
    private ListView soundList;
    private SettingItemsAdapter soundAdapter;
    private String[] soundNames;

    private View linkToggle;
    private View linkedIndicator;
    private View countInIndicator;


    private Animation beatAnimation;
    private Animation pageOutAnimation;
    private Animation pageInAnimation;
    private Animation backOutAnimation;
    private Animation backInAnimation;
    private Animation pulseEndAnimation;

    /**
     * Beats per measure as last reported by the service. rebuildBeatViews creates one indicator
     * per beat.
     */
    private int beatCount;
    private String detailsFormat;
    /**
     * These cached fields let onArrangementModified redraw the details text only when the bpm or
     * meter change. A bpm of 0 counts as not yet set.
     */
    private String arrangementName;
    private float arrangementBpm;
    private String arrangementMeter;
    /**
     * Snapshots of the sync, rhythm and leader settings from LinkSettingsHelper. They are read in
     * onCreate and refreshed in onSharedPreferenceChanged only when the stored value differs.
     */
    private boolean linkEnabled;
    private boolean flashEnabled;
    private boolean countInEnabled;

    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected and onStop.
     * metronomeService keeps its reference after a disconnect, so every call into it is guarded by
     * this flag instead.
     */
    private boolean serviceBound = false;

    /**
     * lastTapTime is the System.nanoTime of the previous tap, and 0 means no tap sequence is
     * running. tapCount counts the one-second timeout polls since the last tap.
     */
    private long lastTapTime;
    private int tapCount;
    /**
     * Arrangement id read in onCreate. showArrangementInfo shows the bpm-set indicator for 0 or
     * more and the arrangement name otherwise.
     */
    private int lastSetting;

    /**
     * Per-tap bpm values for the ten most recent intervals, averaged by tapTempo.
     */
    private final LimitedQueue<Float> tapIntervals = new LimitedQueue<>(10);
    /**
     * Runs the one-second tap timeout polls. new Handler() uses the Looper of the thread that
     * constructs the fragment.
     */
    private final Handler handler = new Handler();

    private MetronomeServiceInterface metronomeService;

    private LinkSettingsHelper linkSettings;

    /**
     * Knob rotation adds up here until it reaches 15 in either direction. Then one tempo step is
     * sent and the sum restarts at 0. knobFineMode picks the step size and lasts until the next
     * touch.
     */
    private float knobAccumulator = 0;
    private boolean knobFineMode = false;

    private final Map<Integer, ImageView> beatIndicators = new HashMap<>();

    private final MetronomeCurrentValuesDataHelper currentValuesHelper = MetronomeDataHelperFactory.getInstance().getCurrentValuesDataHelper();

    /**
     * Attached to tempoKnob only in onServiceConnected, so rotations before the connection are not
     * seen.
     */
    private final RotaryKnobView.RotaryKnobListener knobListener = new RotaryKnobView.RotaryKnobListener() {

        @Override
        public void onKnobTouched() {
            // A touch calls resetState on the service and clears fine mode, so each gesture starts
            // with big steps.
            endTempoChange();
            knobFineMode = false;
        }

        @Override
        public void onKnobRotated(float dx, float dy) {

            knobAccumulator += dx;

            // A single move of 9 or more switches to small steps for the rest of the gesture.
            // Example: dx 10 gives 10 with fine mode on; a following dx 6 reaches 16 and sends
            // increaseTempo(false). Four slow moves of 4 instead reach 16 and send
            // increaseTempo(true).
            if (knobFineMode || Math.abs(dx) >= 9) {
                knobFineMode = true;
                if (Math.abs(knobAccumulator) >= 15) {
                    if (knobAccumulator > 0) {
                        increaseTempo(false);
                    } else {
                        decreaseTempo(false);
                    }
                    knobAccumulator = 0;
                }
            } else if (Math.abs(knobAccumulator) >= 15) {
                if (knobAccumulator > 0) {
                    increaseTempo(true);
                } else {
                    decreaseTempo(true);
                }
                knobAccumulator = 0;
            }
        }

        @Override
        public void onKnobReleased() {
            // A release calls saveCurrentSettings on the service, so saving happens once per
            // gesture rather than once per step.
            beginTempoChange();
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The connection can arrive after the fragment is detached or while it is being
            // removed. In that case nothing is registered and serviceBound stays false, while
            // onStop still unbinds.
            if (isAdded() && !isRemoving()) {
                // The binder must implement ILocalMetronomeServiceBinder, or this cast throws
                // ClassCastException.
                ILocalMetronomeServiceBinder binder = (ILocalMetronomeServiceBinder) service;

                metronomeService = binder.getService();
                serviceBound = true;

                // register us as a callback with the service
                metronomeService.addCallbacks(FullMetronomeFragment.this);

                // The knob listener and enabled controls are set up only now, so earlier input
                // cannot reach metronomeService.
                bindKnobListener();
                updateControlsEnabled();

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared here, and that is enough to stop further calls into the old
            // metronomeService reference.
            serviceBound = false;
        }
    };

    @Override
    protected void onFirstCreate() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here. showArrangementInfo uses it for the whole life of the fragment.
        lastSetting = currentValuesHelper.getCurrentArrangementId(getActivity());

        // The forward and back animation pairs are put on the ViewFlipper by useForwardAnimations
        // and useBackAnimations before each page change.
        backOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.e);
        pageOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.c);

        backInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.d);
        pageInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.b);

        // Repeating pulse played while tapping. onTempoChanged sets its duration from the tempo.
        beatAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.f);

        // Closing pulse. setBeatAnimating(false) starts it after the last repeat, and its end
        // hides beatPulseView.
        pulseEndAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.a);
        pulseEndAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                beatPulseView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The settings are read before onCreateView, so the first layout already reflects sync,
        // rhythm and leader.
        linkSettings = new LinkSettingsHelper(getActivity());
        linkEnabled = linkSettings.isSyncEnabled();
        flashEnabled = linkSettings.isRhythmEnabled();
        countInEnabled = linkSettings.isLeaderEnabled();
        // Registering here lets onMetronomeInitializationError receive posted
        // StartMetronomeErrorEvents.
        getBus().register(FullMetronomeFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h, container, false);
        view.findViewById(R.id.i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        beatContainer = (LinearLayout) view.findViewById(R.id.f);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.D);
        // Starts on the main page; a saved page index may replace it near the end of this method.
        viewFlipper.setDisplayedChild(0);

        // Most controls start disabled. updateControlsEnabled turns them on once the service
        // connects or a watched preference changes.
        startToggle = (CompoundButton) view.findViewById(R.id.U);
        startToggle.setEnabled(false);
        // Through startMetronome this toggles the downbeat accent on the service.
        // onDownbeatAccentChanged sets the checked state back.
        startToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMetronome();
            }
        });

        soundToggle = (CompoundButton) view.findViewById(R.id.i0);
        soundToggle.setEnabled(false);
        // Hidden while sync is on; onSharedPreferenceChanged keeps this in step.
        soundToggle.setVisibility(linkEnabled ? View.INVISIBLE : View.VISIBLE);
        // Through pauseMetronome this toggles sixteenth clicks. onSixteenthClicksChanged reports
        // the state back.
        soundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseMetronome();
            }
        });

        stopButton = view.findViewById(R.id.b);
        stopButton.setEnabled(false);
        // Through stopMetronome this toggles double time. onDoubleTimeChanged then shows or hides
        // loadingIndicator.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMetronome();
            }
        });
        loadingIndicator = view.findViewById(R.id.a);
        loadingIndicator.setVisibility(View.INVISIBLE);


        bpmText = (TextView) view.findViewById(R.id.h);

        linkedIndicator = view.findViewById(R.id.c0);
        linkedIndicator.setVisibility(View.INVISIBLE);

        tapTarget = view.findViewById(R.id.e0);
        tapTarget.setEnabled(false);

        beatPulseView = view.findViewById(R.id.f0);
        beatPulseView.setVisibility(View.INVISIBLE);

        tapTempoButton = view.findViewById(R.id.g);
        tapTempoButton.setEnabled(false);
        tapTempoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tapTempo();
            }
        });

        tempoKnob = (RotaryKnobView) view.findViewById(R.id.d0);
        tempoKnob.setEnabled(false);

        playButtonImage = (ImageView) view.findViewById(R.id.H);
        playButtonImage.setEnabled(false);
        // Toggles play and pause on the service. onPlaybackPaused and onPlaybackStarted swap the
        // image.
        playButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        menuButton = view.findViewById(R.id.V);
        menuButton.setEnabled(false);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModePanel();
            }
        });
        subtitleText = (TextView) view.findViewById(R.id.x);

        advancedButton = view.findViewById(R.id.z);
        advancedButton.setEnabled(false);
        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedPanel();
            }
        });

        settingsVisibilityView = view.findViewById(R.id.m);
        // Shown only when isControlsEnabled, and recomputed when the sync or leader setting
        // changes.
        settingsVisibilityView.setVisibility(isControlsEnabled() ? View.VISIBLE : View.GONE);

        arrangementNameText = (TextView) view.findViewById(R.id.c);
        arrangementNameText.setVisibility(View.INVISIBLE);

        editButton = view.findViewById(R.id.N);
        editButton.setVisibility(View.INVISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editArrangementSettings();
            }
        });

        resetButton = view.findViewById(R.id.O);
        resetButton.setVisibility(View.INVISIBLE);
        overrideIndicator = view.findViewById(R.id.J);
        overrideIndicator.setVisibility(View.INVISIBLE);
        // Returns the service to the arrangement's settings and resets the knob rotation. The
        // rotation is reset even when the service is not bound.
        overrideIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTempoKnob();
            }
        });

        detailsText = (TextView) view.findViewById(R.id.K);
        // The format takes two string arguments, the bpm and then the meter, filled in by
        // onArrangementModified.
        detailsFormat = getString(R.string.z);

        bpmSetIndicator = view.findViewById(R.id.C);
        bpmSetIndicator.setVisibility(View.GONE);

        view.findViewById(R.id.W).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back animations must be set before the page changes, or the transition would
                // use whichever pair was set last.
                useBackAnimations();
                viewFlipper.setDisplayedChild(0);
            }
        });

        positionSeekBar = (SeekBar) view.findViewById(R.id.E);
        positionSeekBar.setEnabled(false);
        positionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so onMetronomeVolumeChanged moving the bar from the
                // service does not send the same position back.
                if (fromUser) {
                    // Progress becomes a fraction of the bar's max, so 50 of 100 gives 0.5, which
                    // is passed to the service's setVolume.
                    float position = (float) progress / (float) seekBar.getMax();
                    seekPosition(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        volumeSeekBar = (SeekBar) view.findViewById(R.id.w);
        volumeSeekBar.setEnabled(false);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float volume = 0;
                    // Full progress maps to exactly 1; anything else scales, so 25 of 100 gives
                    // 0.25. The value goes to MediaUtils.setVolume on the activity.
                    if (progress >= seekBar.getMax()) {
                        volume = 1;
                    } else {
                        volume = (float) progress / (float) seekBar.getMax();
                    }
                    setVolume(volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        modeList = (ListView) view.findViewById(R.id.X);
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int selection, long l) {
                if (serviceBound) {
                    // clampMode maps positions outside 1 to 6 to 0. Unlike the sound list, this
                    // panel stays open after a selection.
                    metronomeService.setClickSound(clampMode(selection));
                }
            }
        });

        view.findViewById(R.id.y).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useBackAnimations();
                viewFlipper.setDisplayedChild(0);
            }
        });

        soundList = (ListView) view.findViewById(R.id.A);
        soundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int selection, long l) {
                if (serviceBound) {
                    // The chosen string from soundNames is sent as the meter, and then the main
                    // page comes back.
                    metronomeService.changeMeter(soundNames[selection]);
                }
                useBackAnimations();
                viewFlipper.setDisplayedChild(0);
            }
        });

        linkToggle = view.findViewById(R.id.a0);
        linkToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSyncSettings();
            }
        });

        countInIndicator = view.findViewById(R.id.Z);


        // initial settings

        showArrangementInfo();
        // Initial state comes from lastSetting and from the preference snapshots taken in
        // onCreate.
        updateLinkIndicator();
        updateFlashIndicator();
        updateCountInIndicator();

        if (savedInstanceState != null) {
            int index = savedInstanceState.getInt(SAVED_VIEW_FLIPPER_INDEX, 0);
            // Restores the page saved by onSaveInstanceState.
            viewFlipper.setDisplayedChild(index);
        }

        // Registered here and unregistered in onDestroyView, matching the lifetime of the views
        // the handler touches.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The name arrays are kept so callbacks can map an index or a string back to an adapter
        // selection. The adapters are built from the same resource arrays.
        modeNames = getResources().getStringArray(R.array.b);
        soundNames = getResources().getStringArray(R.array.a);
        modeAdapter = new SettingItemsAdapter(getActivity(), R.layout.i, Arrays.asList(getResources().getStringArray(R.array.b)), null);
        modeList.setAdapter(modeAdapter);
        soundAdapter = new SettingItemsAdapter(getActivity(), R.layout.i, Arrays.asList(getResources().getStringArray(R.array.a)), null);
        soundList.setAdapter(soundAdapter);

        // The service is started from here
        Intent serviceIntent = new Intent(getActivity(), MetronomeServiceClassFactory.getServiceClass());
        // A started service runs until it is stopped, so it outlives the unbind in onStop.
        getActivity().startService(serviceIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Subscribe
    public void onMetronomeInitializationError(StartMetronomeErrorEvent startMetronomeErrorEvent) {
        // Alerts the user when the bus delivers a start error.
        UserAlertUtils.showAlert(getActivity(), getString(R.string.D), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With a repeat count of 0, the tap pulse finishes its current cycle instead of running on
        // while paused.
        beatAnimation.setRepeatCount(0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SAVED_VIEW_FLIPPER_INDEX, viewFlipper.getDisplayedChild());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is compared against LinkSettingsHelper's key names. Each branch acts only when
        // the new value differs from the snapshot.
        if (linkSettings.getSyncKey().equals(key)) {
            boolean newEnabled = linkSettings.isSyncEnabled();
            if (linkEnabled != newEnabled) {
                linkEnabled = newEnabled;
                updateLinkIndicator();
                soundToggle.setVisibility(linkEnabled ? View.INVISIBLE : View.VISIBLE);
                // A sync change resets the knob and re-evaluates the controls. It also rebuilds
                // the beat views, since their layouts differ with sync on. rebuildBeatViews does
                // nothing while unbound.
                tempoKnob.resetRotation();

                settingsVisibilityView.setVisibility(isControlsEnabled() ? View.VISIBLE : View.GONE);
                updateControlsEnabled();
                updateFlashIndicator();

                rebuildBeatViews();
            }
        } else if (linkSettings.getRhythmKey().equals(key)) {
            boolean newEnabled = linkSettings.isRhythmEnabled();
            if (flashEnabled != newEnabled) {
                flashEnabled = newEnabled;
                updateFlashIndicator();
            }
        } else if (linkSettings.getLeaderKey().equals(key)) {
            boolean newEnabled = linkSettings.isLeaderEnabled();
            if (countInEnabled != newEnabled) {
                countInEnabled = newEnabled;
                updateCountInIndicator();

                // The leader setting also feeds isControlsEnabled, so the settings area and
                // controls are recomputed.
                settingsVisibilityView.setVisibility(isControlsEnabled() ? View.VISIBLE : View.GONE);
                updateControlsEnabled();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts the showing event and binds. onStop posts the hidden event and unbinds, so each
        // start is paired with one stop.
        BusProvider.getBus().post(new FullMetronomeUIShowingEvent());
        bindMetronomeService();
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getBus().post(new FullMetronomeUIHiddenEvent());
        // Callbacks are only removed when a connection was accepted, since serviceBound is only
        // set in onServiceConnected; the binding made in onStart is always released.
        if (serviceBound) {
            metronomeService.removeCallbacks(this);
        }
        serviceBound = false;
        unbindMetronomeService();
    }

    @Override
    public void onArrangementModified(boolean isModified, Arrangement arrangement) {
        // A change of name alone updates the name text but does not set changed. The details line
        // is redrawn only when the bpm or meter change.
        if (arrangement != null) {

            boolean changed = false;
            if (arrangementName == null || !arrangementName.equals(arrangement.getName())) {
                arrangementName = arrangement.getName();
                arrangementNameText.setText(arrangementName);
            }

            // The check for 0 makes the first arrangement always fill in the details.
            // Float.toString turns 120 into "120.0" for the format.
            if (arrangementBpm == 0 || arrangementBpm != arrangement.getBpm()) {
                changed = true;
                arrangementBpm = arrangement.getBpm();
            }

            if (arrangementMeter == null || !arrangementMeter.equals(arrangement.getMeter())) {
                changed = true;
                arrangementMeter = arrangement.getMeter();
            }

            if (changed) {
                detailsText.setText(String.format(detailsFormat, Float.toString(arrangementBpm), arrangementMeter));
            }
        }

        // When modified, the arrangement details are hidden and the edit, reset and override controls
        // follow the arrangement. Otherwise those controls are hidden and the arrangement info is
        // shown.
        if (isModified && arrangement != null) {
            hideArrangementDetails();

            if (arrangement.isEditable()) {
                resetButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
            } else {
                resetButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
            }

            // Non-default settings show overrideIndicator. Default settings hide reset and
            // override, and a non-editable arrangement then shows its info again.
            if (!arrangement.isMetronomeSettingsDefault()) {
                overrideIndicator.setVisibility(View.VISIBLE);
            } else {
                resetButton.setVisibility(View.GONE);
                overrideIndicator.setVisibility(View.GONE);
                if (!arrangement.isEditable()) {
                    showArrangementInfo();
                }
            }
        } else {
            editButton.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
            overrideIndicator.setVisibility(View.INVISIBLE);
            showArrangementInfo();
        }
    }

    @Override
    public void onDoubleTimeChanged(boolean doubleTime) {
        if (doubleTime) {
            // loadingIndicator follows the double-time state reported by the service.
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDownbeatAccentChanged(boolean checked) {
        startToggle.setChecked(checked);
    }

    @Override
    public void onSixteenthClicksChanged(boolean checked) {
        soundToggle.setChecked(checked);
    }

    @Override
    public void onClickSoundChanged(int selection) {
        // selection indexes modeNames directly, so it must lie within that array.
        modeAdapter.setSelectedItem(modeNames[selection]);
    }

    @Override
    public void onMeterChanged(String text) {
        subtitleText.setText(text);
        // The meter text is both the subtitle and the selected item of the sound list, matching
        // the strings changeMeter is given.
        soundAdapter.setSelectedItem(text);
    }

    /**
     * The host calls this on back; true means the press was consumed. An open panel is closed
     * first, and otherwise handleBack decides.
     */
    public boolean handleBackPress() {
        if (viewFlipper.getDisplayedChild() != 0) {
            useBackAnimations();
            viewFlipper.setDisplayedChild(0);
            return true;
        } else {
            return handleBack();
        }
    }

    @Override
    public void onBeatsPerMeasureChanged(int beatCount) {
        this.beatCount = beatCount;
        rebuildBeatViews();
    }

    @Override
    public void onMetronomeVolumeChanged(float progress) {
        // Example: 0.5 with a max of 100 sets progress 50.
        positionSeekBar.setProgress((int) ((float) positionSeekBar.getMax() * progress));
    }

    @Override
    public void onPlaybackPaused() {
        playButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.d));
    }

    @Override
    public void onPlaybackStarted() {
        playButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.e));
    }

    @Override
    public void onSystemVolumeChanged(float progress) {
        // Values of 1 or more pin the bar to its max; others scale, so 0.3 with a max of 15 gives
        // (int) 4.5, which is 4.
        int _progress = 0;
        if (progress >= 1) {
            _progress = volumeSeekBar.getMax();
        } else {
            _progress = (int) ((float) volumeSeekBar.getMax() * progress);
        }
        volumeSeekBar.setProgress(_progress);
    }

    @Override
    public void onBeat(int beatIndex, final boolean accented, int delayMs) {

        // beatIndex is 1-based, so beat 1 looks up key 0. Beats with no built indicator are
        // skipped.
        final ImageView beatView = beatIndicators.get(beatIndex - 1);
        if (beatView != null) {
            // Runs after delayMs on the view's queue. startTransition(0) jumps to the second layer
            // at once, and reverseTransition fades back over 450 ms for accents and 350 ms
            // otherwise. The drawable must be a TransitionDrawable, or the cast throws.
            beatView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((TransitionDrawable) beatView.getDrawable()).startTransition(0);
                    if (accented) {
                        ((TransitionDrawable) beatView.getDrawable()).reverseTransition(450);
                    } else {
                        ((TransitionDrawable) beatView.getDrawable()).reverseTransition(350);
                    }
                }
            }, delayMs);

        }
    }

    @Override
    public void onLatencyUpdate(int latencyMS, boolean firstTime, int latencyPercent) {
        // the measured latency is shown on the sync settings screen
    }

    @Override
    public void onTempoChanged(double tempo) {
        // new BigDecimal(double) holds the exact binary value, and HALF_UP rounds it to one
        // decimal. For example, 119.96 shows as "120.0", and toPlainString never uses an exponent.
        final BigDecimal numberRoundedAfterDecimal = new BigDecimal(tempo);
        final BigDecimal roundedNumber = numberRoundedAfterDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        bpmText.setText(roundedNumber.toPlainString());

        // The guard avoids dividing by zero. 1 / (tempo / 60 / 1000) equals 60000 / tempo ms, so
        // 120 bpm gives a 500 ms pulse.
        if (tempo > 0) {
            beatAnimation.setDuration((long) (1 / (tempo / 60 / 1000)));
        }
    }

    /**
     * With sync off, controls are enabled. With sync on, they are enabled only while the leader
     * setting is on.
     */
    private boolean isControlsEnabled() {
        return !linkEnabled || countInEnabled;
    }

    private void bindMetronomeService() {
        // BIND_AUTO_CREATE creates the service for the binding if it is not already running.
        getActivity().bindService(new Intent(getActivity(), MetronomeServiceClassFactory.getServiceClass()), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Polls once a second. After the last tap, the first poll sets tapCount to 1 and the second
     * sets it to 2. The third clears the tap state, stops the pulse and does not repost. The
     * sequence ends 2 to 3 seconds after the last tap.
     */
    private void pollTapTimeout() {
        if (tapCount > 1) {
            tapCount = 0;
            lastTapTime = 0;
            tapIntervals.clear();
            setBeatAnimating(false);
        } else {
            tapCount++;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    pollTapTimeout();
                }
            };
            handler.postDelayed(runnable, 1000);

        }
    }

    private void beginTempoChange() {
        if (serviceBound) {
            // Runs on knob release.
            metronomeService.saveCurrentSettings();
        }
    }

    private void endTempoChange() {
        if (serviceBound) {
            // Runs on knob touch.
            metronomeService.resetState();
        }
    }

    private boolean handleBack() {
        // Applies only when bound and not playing. With sync on, an alert is shown and the press
        // is consumed. Otherwise the service is stopped and false lets the caller go back. While
        // playing, back passes through and the service keeps running.
        if (serviceBound && !metronomeService.isPlaying()) {
            if (linkSettings.isSyncEnabled()) {
                showMetronomeAlert();
                return true;
            }

            metronomeService.stopMetronomeService();
        }
        return false;
    }

    private void decreaseTempo(boolean bigStep) {
        if (serviceBound) {
            metronomeService.decreaseTempo(bigStep);
        }
    }

    private void increaseTempo(boolean bigStep) {
        if (serviceBound) {
            metronomeService.increaseTempo(bigStep);
        }
    }

    private void setVolume(float volume) {
        if (serviceBound) {
            // Gated on the binding, although the change goes to the device volume through
            // MediaUtils.
            MediaUtils.setVolume(requireActivity(), volume);
        }
    }

    private void showAdvancedPanel() {
        useForwardAnimations();
        // Shows the advanced panel at page 2 with the forward animations.
        viewFlipper.setDisplayedChild(2);
    }

    private void seekPosition(float position) {
        if (serviceBound) {
            metronomeService.setVolume(position);
        }
    }

    private void togglePlayback() {
        if (serviceBound) {
            metronomeService.togglePlayPause();
        }
    }

    private void resetTempoKnob() {
        if (serviceBound) {
            metronomeService.resetToArrangement();
        }
        // The knob rotation resets whether or not the service call was made.
        tempoKnob.resetRotation();
    }

    private void editArrangementSettings() {
        if (serviceBound) {
            metronomeService.updateArrangement();
        }
    }

    private void stopMetronome() {
        if (serviceBound) {
            metronomeService.toggleDoubleTime();
        }
    }

    private void startMetronome() {
        if (serviceBound) {
            metronomeService.toggleDownbeatAccent();
        }
    }

    private void pauseMetronome() {
        if (serviceBound) {
            metronomeService.toggleSixteenthClicks();
        }
    }

    private void tapTempo() {
        // The first tap only records its time, starts the pulse and starts the timeout chain. It
        // yields no tempo, because a bpm needs an interval.
        if (lastTapTime == 0) {
            lastTapTime = System.nanoTime();
            setBeatAnimating(true);
            pollTapTimeout();

        } else {
            // Setting tapCount to 0 keeps the timeout chain alive for another 2 to 3 seconds.
            tapCount = 0;
            long newTapTime = System.nanoTime();
            // Converts one interval in nanoseconds to bpm, so taps 0.5 s apart give 60 / 0.5 =
            // 120.
            float interval60 = 60 / ((float) (newTapTime - lastTapTime) / 1E9f);
            lastTapTime = newTapTime;
            tapIntervals.add(interval60);

            float totalBpm = 0;
            for (float num : tapIntervals) {
                totalBpm += num;
            }

            // The mean of up to ten recent values. Intervals of 0.5 s and 0.48 s give 120 and 125,
            // which average to 122.5. The result is then rounded to one decimal and clamped to
            // 20..999 before setTempo.
            float newTempo = totalBpm / tapIntervals.size();
            BigDecimal numberRoundedAfterDecimal = new BigDecimal(newTempo);
            final BigDecimal roundedNumber = numberRoundedAfterDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);

            if (serviceBound) {
                if (roundedNumber.floatValue() < 20) {
                    metronomeService.setTempo(20);
                } else if (roundedNumber.floatValue() > 999) {
                    metronomeService.setTempo(999);
                } else {
                    metronomeService.setTempo(roundedNumber.floatValue());
                }
            }
        }
    }

    private void unbindMetronomeService() {
        getActivity().unbindService(serviceConnection);
    }

    /**
     * Transport, menu and seek-bar controls are enabled in every case. The tap, knob and advanced
     * controls follow isControlsEnabled.
     */
    private void updateControlsEnabled() {
        startToggle.setEnabled(true);
        soundToggle.setEnabled(true);
        stopButton.setEnabled(true);
        playButtonImage.setEnabled(true);
        tapTempoButton.setEnabled(isControlsEnabled());
        tapTarget.setVisibility(isControlsEnabled() ? View.VISIBLE : View.INVISIBLE);
        tempoKnob.setEnabled(isControlsEnabled());
        menuButton.setEnabled(true);
        advancedButton.setEnabled(isControlsEnabled());
        positionSeekBar.setEnabled(true);
        volumeSeekBar.setEnabled(true);
    }

    // Positions 1 to 6 map to themselves, anything else to 0
    private int clampMode(int modeIndex) {
        switch (modeIndex) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            default:
                return 0;
        }
    }

    private View settingsVisibilityView;

    /**
     * Requires a binding, because the accent check asks the service. Positions are passed to
     * isAccentBeat 1-based. The layout depends on accent and sync, which gives four combinations.
     */
    private void rebuildBeatViews() {
        if (serviceBound) {
            beatContainer.removeAllViews();
            beatIndicators.clear();

            final int padding = getResources().getDimensionPixelSize(R.dimen.a);
            for (int i = 0; i < beatCount; i++) {

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = null;
                if (metronomeService.isAccentBeat(i + 1)) {
                    view = inflater.inflate(linkEnabled ? R.layout.e : R.layout.d, beatContainer, false);
                } else {
                    view = inflater.inflate(linkEnabled ? R.layout.g : R.layout.f, beatContainer, false);
                }

                // Only horizontal padding is set, spacing the indicators in the row.
                view.setPadding(padding, 0, padding, 0);
                beatContainer.addView(view, i);

                final ImageView beatView = (ImageView) view.findViewById(R.id.e);
                // onBeat finds indicators through this map, so it must be cleared and rebuilt
                // together with the container.
                beatIndicators.put(i, beatView);
            }
        }
    }

    private void hideArrangementDetails() {
        arrangementNameText.setVisibility(View.INVISIBLE);
        bpmSetIndicator.setVisibility(View.GONE);
    }

    private void bindKnobListener() {
        tempoKnob.setKnobListener(knobListener);
    }

    /**
     * Creates the fragment with no arguments.
     */
    public static FullMetronomeFragment newInstance() {
        return new FullMetronomeFragment();
    }

    private void setBeatAnimating(boolean animating) {
        if (animating) {

            tapTarget.setEnabled(true);
            beatPulseView.setVisibility(View.VISIBLE);
            // The listener is cleared first, so a stop still pending from an earlier sequence
            // cannot play the end pulse over the new pulse.
            beatAnimation.setAnimationListener(null);
            beatAnimation.setRepeatCount(Animation.INFINITE);
            beatPulseView.startAnimation(beatAnimation);

        } else {
            tapTarget.setEnabled(false);
            // A repeat count of 0 lets the current cycle finish. The listener then chains
            // pulseEndAnimation, whose own listener hides the view.
            beatAnimation.setRepeatCount(0);
            beatAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    beatPulseView.startAnimation(pulseEndAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private void useForwardAnimations() {
        viewFlipper.setOutAnimation(pageOutAnimation);
        viewFlipper.setInAnimation(pageInAnimation);
    }

    private void useBackAnimations() {
        viewFlipper.setOutAnimation(backOutAnimation);
        viewFlipper.setInAnimation(backInAnimation);
    }


    private void showArrangementInfo() {
        // Shows the bpm-set indicator or the name, depending on the arrangement id read in
        // onCreate.
        if (lastSetting >= 0) {
            bpmSetIndicator.setVisibility(View.VISIBLE);
        } else {
            arrangementNameText.setVisibility(View.VISIBLE);
        }
    }

    private void showModePanel() {
        useForwardAnimations();
        viewFlipper.setDisplayedChild(1);
    }


    private void showMetronomeAlert() {
        // Shown from handleBack when sync is on and playback is stopped.
        MetronomeAlertDialogFragment.newInstance(R.string.F, R.string.E)
                .show(getChildFragmentManager(), MetronomeAlertDialogFragment.TAG);
    }

    private void openSyncSettings() {
        startActivity(SyncSettingsActivity.createIntent(getActivity()));
    }

    private void updateLinkIndicator() {
        // linkToggle's activated state and linkedIndicator both follow linkEnabled.
        linkToggle.setActivated(linkEnabled);
        linkedIndicator.setVisibility(linkEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateCountInIndicator() {
        // GONE rather than INVISIBLE, so the indicator takes no layout space when the leader
        // setting is off.
        countInIndicator.setVisibility(countInEnabled ? View.VISIBLE : View.GONE);
    }

    private void updateFlashIndicator() {
        // The play button is marked activated only when sync and rhythm are both on.
        playButtonImage.setActivated(linkEnabled && flashEnabled);
    }
}
