/*
 * Shows the music-related parts of a songs filter: start and end key with major/minor toggles, key
 * name, BPM min and max, and meter. The filter comes from a view model scoped to the parent
 * fragment, and each delivery redraws every control through updateFilter. User input never edits
 * the filter here. It posts events on scopedBus, tagged with a property index, and the change
 * shows up in the next observed filter. The toggle listeners are detached while the UI is set from
 * code, so drawing a filter does not post it back as a new event.
 */
package com.elrinix.planningcenteronline.songs.filtering

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.viewModels
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.button.MaterialButtonToggleGroup
import com.elrinix.pco.content.songs.SongsDataHelper
import com.elrinix.pco.content.songs.SongsDataHelperFactory
import com.elrinix.pco.models.songs.Key
import com.elrinix.pco.models.songs.SongsFilter
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment
import com.elrinix.planningcenteronline.songs.KeySelectionPopup
import com.elrinix.planningcenteronline.songs.arrangements.MeterSelectionPopup
import com.elrinix.planningcenteronline.songs.arrangements.events.MeterSelectedEvent
import com.elrinix.planningcenteronline.songs.arrangements.keys.KeySelectedListener
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterBpmPropertySelectedEvent
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterKeyPropertySetEvent
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterMeterPropertySetEvent
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterSinglePropertySelectedEvent
import com.elrinix.planningcenteronline.songs.filtering.events.SongsFilterSinglePropertySetEvent
import com.squareup.otto.Subscribe

class SongsFilterMusicDetailsFragment : PlanningCenterOnlineBaseFragment() {

    companion object {
        private val TAG = SongsFilterMusicDetailsFragment::class.simpleName

        /**
         * Puts the organization id into the arguments under "organization_id", which is the key
         * onCreate reads back, so the id survives fragment recreation.
         */
        @JvmStatic
        fun newInstance(organizationId: Int): SongsFilterMusicDetailsFragment {
            val songsFilterMusicDetailsFragment = SongsFilterMusicDetailsFragment()
            val args = Bundle()
            args.putInt("organization_id", organizationId)
            songsFilterMusicDetailsFragment.arguments = args
            return songsFilterMusicDetailsFragment
        }
    }

    /**
     * Stays -1 only when the fragment has no arguments Bundle at all. A Bundle without the key
     * gives 0 from getInt.
     */
    private var organizationId: Int = -1

    /**
     * Holds the last filter the view model delivered, so a rebuilt view can be redrawn without
     * waiting for a new delivery.
     */
    private var currentFilter: SongsFilter? = null

    /**
     * Created in onCreate and dismissed in onPause. As lateinit fields, touching them before
     * onCreate throws.
     */
    private lateinit var startKeySelectionPopup: KeySelectionPopup
    private lateinit var endKeySelectionPopup: KeySelectionPopup
    private lateinit var meterSelectionPopup: MeterSelectionPopup

    /**
     * These views exist only after ButterKnife.bind in onCreateView, so any update method must run
     * after that point.
     */
    @BindView(com.elrinix.PlanningCenter.R.id.start_key)
    lateinit var startKey: TextView
    @BindView(com.elrinix.PlanningCenter.R.id.start_key_selection)
    lateinit var startKeySelection: View
    @BindView(com.elrinix.PlanningCenter.R.id.start_key_modifier_toggle_button_group)
    lateinit var startKeyModifierToggleButtonGroup: MaterialButtonToggleGroup
    @BindView(com.elrinix.PlanningCenter.R.id.start_key_major_toggle_button)
    lateinit var startKeyMajorToggleButton: View
    @BindView(com.elrinix.PlanningCenter.R.id.start_key_minor_toggle_button)
    lateinit var startKeyMinorToggleButton: View

    @BindView(com.elrinix.PlanningCenter.R.id.end_key)
    lateinit var endKey: TextView
    @BindView(com.elrinix.PlanningCenter.R.id.end_key_selection)
    lateinit var endKeySelection: View
    @BindView(com.elrinix.PlanningCenter.R.id.end_key_modifier_toggle_button_group)
    lateinit var endKeyModifierToggleButtonGroup: MaterialButtonToggleGroup
    @BindView(com.elrinix.PlanningCenter.R.id.end_key_major_toggle_button)
    lateinit var endKeyMajorToggleButton: View
    @BindView(com.elrinix.PlanningCenter.R.id.end_key_minor_toggle_button)
    lateinit var endKeyMinorToggleButton: View

    @BindView(com.elrinix.PlanningCenter.R.id.key_name_selection)
    lateinit var keyName: TextView
    @BindView(com.elrinix.PlanningCenter.R.id.clear_key_name_button)
    lateinit var clearKeyNameButton: View

    @BindView(com.elrinix.PlanningCenter.R.id.arrangement_bpm_min)
    lateinit var arrangementBpmMin: TextView
    @BindView(com.elrinix.PlanningCenter.R.id.arrangement_bpm_max)
    lateinit var arrangementBpmMax: TextView

    // TODO: Lotta music terms not translated here



    @BindView(com.elrinix.PlanningCenter.R.id.arrangement_meter)
    lateinit var arrangementMeter: TextView

    @BindView(com.elrinix.PlanningCenter.R.id.arrangement_meter_selection)
    lateinit var arrangementMeterSelection: View

    /**
     * Holds one Key per entry of the song_keys string array, filled once per instance in onCreate.
     * Both key popups share it as their choice list.
     */
    private val keys: MutableList<Key> = arrayListOf()
    private val songsDataHelper: SongsDataHelper = SongsDataHelperFactory.getInstance().getSongsDataHelper()

    /**
     * The !! throws if the popup ever reports a null key.
     */
    private val startKeySelectedListener = KeySelectedListener { key ->
        onStartKeySelected(key!!)
    }

    private val endKeySelectedListener = KeySelectedListener { key ->
        onEndKeySelected(key!!)
    }

    /**
     * Kept as fields so that the exact same listener instance can be removed and re-added around
     * programmatic checks.
     */
    private val startKeyModifierListener = MaterialButtonToggleGroup.OnButtonCheckedListener { group, checkedId, isChecked ->
        onStartKeyModifierChanged(group, checkedId, isChecked)
    }

    private val endKeyModifierListener = MaterialButtonToggleGroup.OnButtonCheckedListener { group, checkedId, isChecked ->
        onEndKeyModifierChanged(group, checkedId, isChecked)
    }

    @Suppress("JoinDeclarationAndAssignment")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The index 0 start key, 1 end key, 2 key name used by the bus events below is separate
        // from this id, which only selects the organization's filter.
        organizationId = arguments?.getInt("organization_id") ?: -1
        startKeySelectionPopup = KeySelectionPopup(false, true)
        endKeySelectionPopup = KeySelectionPopup(false, true)
        meterSelectionPopup = MeterSelectionPopup(activity, false)

        val keyNames = resources.getStringArray(com.elrinix.PlanningCenter.R.array.song_keys)
        keyNames.forEach {
            val key = Key()
            key.name = it
            keys.add(key)
        }

        // requireParentFragment throws if this fragment is not nested in another fragment. Sharing
        // the parent's scope lets sibling filter pages see the same filter.
        val songsFilterSummaryViewModel: SongsFilterSummaryViewModel by viewModels({ requireParentFragment() })
        // With the fragment as lifecycle owner, deliveries happen only once it is started. By then
        // onCreateView has bound the views that updateFilter writes to.
        songsFilterSummaryViewModel
            .getSongsFilter(organizationId, songsDataHelper)
            .observe(this, { filter ->
                currentFilter = filter
                updateFilter(filter)
            })

        // Registration lets the bus call onMeterSelected when the meter popup reports a choice.
        scopedBus.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(com.elrinix.PlanningCenter.R.layout.songs_filter_music_details, container, false)

        ButterKnife.bind(this, rootView)

        startKeySelection.setOnClickListener { onStartKeySelectionClick(it) }
        // With single selection, at most one modifier button is checked. checkedButtonId then
        // names that button, or View.NO_ID when none is checked.
        startKeyModifierToggleButtonGroup.isSingleSelection = true
        startKeyModifierToggleButtonGroup.addOnButtonCheckedListener(startKeyModifierListener)

        endKeySelection.setOnClickListener { onEndKeySelectionClick(it) }
        endKeyModifierToggleButtonGroup.isSingleSelection = true
        endKeyModifierToggleButtonGroup.addOnButtonCheckedListener(endKeyModifierListener)

        keyName.setOnClickListener { onKeyNameClick(it) }
        clearKeyNameButton.setOnClickListener { onClearKeyNameClick(it) }

        arrangementBpmMin.setOnClickListener { onBpmMinClick(it) }
        arrangementBpmMax.setOnClickListener { onBpmMaxClick(it) }
        arrangementMeterSelection.setOnClickListener { onMeterClick(it) }

        // A view rebuilt from the back stack gets no new delivery of an unchanged filter.
        currentFilter?.let { updateFilter(it) }

        return rootView
    }

    private fun onStartKeySelectionClick(view: View) {
        startKeySelectionPopup.showWithListener(startKeySelection, activity, keys, false, startKeySelectedListener)
    }

    private fun onStartKeySelected(key: Key) {
        // Index 0 marks the start key. The key is published as minor only when the minor button is
        // checked, so no selection counts as major.
        publishKeyProperty(0, key, startKeyModifierToggleButtonGroup.checkedButtonId == com.elrinix.PlanningCenter.R.id.start_key_minor_toggle_button)
        startKeySelectionPopup.dismiss()
    }

    /**
     * The group calls this for unchecks as well as checks, so switching from major to minor calls
     * it twice, and only the checked call posts. The text is the base key shown in startKey plus
     * the modifier: a shown "C" with minor checked posts "C" followed by a space and the minor
     * string. updateStartKey disables these buttons while no start key is set.
     */
    private fun onStartKeyModifierChanged(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        if (isChecked) {
            var text = startKey.text.toString()
            when (checkedId) {
                com.elrinix.PlanningCenter.R.id.start_key_major_toggle_button -> {
                    text += " ${getString(com.elrinix.PlanningCenter.R.string.song_key_modifier_major)}"
                }
                com.elrinix.PlanningCenter.R.id.start_key_minor_toggle_button -> {
                    text += " ${getString(com.elrinix.PlanningCenter.R.string.song_key_modifier_minor)}"
                }
            }
            scopedBus.post(SongsFilterKeyPropertySetEvent(0, text))
        }
    }

    private fun onEndKeySelectionClick(view: View) {
        endKeySelectionPopup.showWithListener(endKeySelection, activity, keys, false, endKeySelectedListener)
    }

    private fun onEndKeySelected(key: Key) {
        // Same as the start key, but with index 1 and the end-key toggle group.
        publishKeyProperty(1, key, endKeyModifierToggleButtonGroup.checkedButtonId == com.elrinix.PlanningCenter.R.id.end_key_minor_toggle_button)
        endKeySelectionPopup.dismiss()
    }

    /**
     * Mirrors onStartKeyModifierChanged for the end key. It reads the base name from endKey and
     * posts under index 1.
     */
    private fun onEndKeyModifierChanged(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        if (isChecked) {
            var text = endKey.text.toString()
            when (checkedId) {
                com.elrinix.PlanningCenter.R.id.end_key_major_toggle_button -> {
                    text += " ${getString(com.elrinix.PlanningCenter.R.string.song_key_modifier_major)}"
                }
                com.elrinix.PlanningCenter.R.id.end_key_minor_toggle_button -> {
                    text += " ${getString(com.elrinix.PlanningCenter.R.string.song_key_modifier_minor)}"
                }
            }
            scopedBus.post(SongsFilterKeyPropertySetEvent(1, text))
        }
    }

    /**
     * Posts index 2 with the literal label "Key Name". Whoever listens on the bus decides how the
     * value is chosen.
     */
    private fun onKeyNameClick(view: View) {
        // TODO: Could show filter list here
        scopedBus.post(SongsFilterSinglePropertySelectedEvent(2, "Key Name"))
    }

    /**
     * The check reads the shown text, which updateKeyName keeps in step with the filter. A null
     * value asks for the key name to be removed, and nothing is posted when it is already empty.
     */
    private fun onClearKeyNameClick(view: View) {
        if (!TextUtils.isEmpty(keyName.text)) {
            scopedBus.post(SongsFilterSinglePropertySetEvent(2, null))
        }
    }

    /**
     * Index 0 asks for the minimum BPM and index 1, in onBpmMaxClick, the maximum.
     */
    private fun onBpmMinClick(view: View) {
        scopedBus.post(SongsFilterBpmPropertySelectedEvent(0))
    }

    private fun onBpmMaxClick(view: View) {
        scopedBus.post(SongsFilterBpmPropertySelectedEvent(1))
    }

    /**
     * The chosen meter does not come back through a listener. It arrives as a MeterSelectedEvent
     * on the bus, handled by onMeterSelected.
     */
    private fun onMeterClick(view: View) {
        meterSelectionPopup.show(arrangementMeterSelection, activity)
    }



    /**
     * The popup's "none" entry is turned into null, so choosing it clears the meter from the
     * filter instead of filtering on that text. Any other string is posted as it is.
     */
    @Subscribe
    fun onMeterSelected(event: MeterSelectedEvent) {
        var meter: String? = null
        if (!TextUtils.equals(event.meter, getString(com.elrinix.PlanningCenter.R.string.meter_none_text))) {
            meter = event.meter
        }

        scopedBus.post(SongsFilterMeterPropertySetEvent(meter))
        meterSelectionPopup.dismiss()
    }

    /**
     * Closes any open popup when the fragment pauses, so none stays anchored to a view that is
     * leaving the screen.
     */
    override fun onPause() {
        super.onPause()
        startKeySelectionPopup.dismiss()
        endKeySelectionPopup.dismiss()
        meterSelectionPopup.dismiss()
    }

    /**
     * With no start key, it clears the label and the toggle selection and disables both buttons.
     * Otherwise it shows only the base name and checks minor or major without triggering the
     * listener. Major is the default whenever the filter does not say minor.
     */
    private fun updateStartKey(filter: SongsFilter?) {
        if (filter == null || TextUtils.isEmpty(filter.startKey)) {
            startKey.text = null
            clearToggleGroup(startKeyModifierToggleButtonGroup, startKeyModifierListener)
            setViewsEnabled(false, startKeyMajorToggleButton, startKeyMinorToggleButton)
        } else {
            startKey.text = SongsFilter.getBaseKeyName(filter.startKey)
            setViewsEnabled(true, startKeyMajorToggleButton, startKeyMinorToggleButton)
            if (filter.isStartKeyMinor) {
                setCheckedToggle(startKeyModifierToggleButtonGroup, com.elrinix.PlanningCenter.R.id.start_key_minor_toggle_button, startKeyModifierListener)
            } else {
                setCheckedToggle(startKeyModifierToggleButtonGroup, com.elrinix.PlanningCenter.R.id.start_key_major_toggle_button, startKeyModifierListener)
            }
        }
    }

    /**
     * Mirrors updateStartKey for the end key. Enabling the buttons before setting the text makes
     * no difference to the result.
     */
    private fun updateEndKey(filter: SongsFilter?) {
        if (filter == null || TextUtils.isEmpty(filter.endKey)) {
            endKey.text = null
            clearToggleGroup(endKeyModifierToggleButtonGroup, endKeyModifierListener)
            setViewsEnabled(false, endKeyMajorToggleButton, endKeyMinorToggleButton)
        } else {
            setViewsEnabled(true, endKeyMajorToggleButton, endKeyMinorToggleButton)
            endKey.text = SongsFilter.getBaseKeyName(filter.endKey)
            if (filter.isEndKeyMinor) {
                setCheckedToggle(endKeyModifierToggleButtonGroup, com.elrinix.PlanningCenter.R.id.end_key_minor_toggle_button, endKeyModifierListener)
            } else {
                setCheckedToggle(endKeyModifierToggleButtonGroup, com.elrinix.PlanningCenter.R.id.end_key_major_toggle_button, endKeyModifierListener)
            }
        }

    }

    /**
     * The text set here is what onClearKeyNameClick tests before posting a clear.
     */
    private fun updateKeyName(filter: SongsFilter?) {
        if (filter == null || filter.keyName == null) {
            keyName.text = null
        } else {
            keyName.text = filter.keyName
        }
    }

    /**
     * Null and "" count as unset. Both unset clears both labels. If only one is set, the other
     * gets a placeholder: bpmMin "90" with bpmMax null shows "90" and "Max".
     */
    private fun updateBpm(filter: SongsFilter?) {
        if (filter == null || (filter.bpmMin == null || filter.bpmMin == "") && (filter.bpmMax == null || filter.bpmMax == "")) {
            arrangementBpmMin.text = null
            arrangementBpmMax.text = null
        } else {
            var min = filter.bpmMin
            var max = filter.bpmMax
            if (min == null || min == "") {
                min = "Min"
            }
            if (max == null || max == "") {
                max = "Max"
            }
            arrangementBpmMin.text = min
            arrangementBpmMax.text = max
        }
    }

    /**
     * Only null clears the label, so an empty meter string is shown as empty text.
     */
    private fun updateMeter(filter: SongsFilter?) {
        if (filter == null || filter.meter == null) {
            arrangementMeter.text = null
        } else {
            arrangementMeter.text = filter.meter
        }
    }

    /**
     * Passing null resets every control to its empty state.
     */
    private fun updateFilter(filter: SongsFilter?) {
        updateStartKey(filter)
        updateEndKey(filter)
        updateKeyName(filter)
        updateBpm(filter)
        updateMeter(filter)
    }

    private fun setViewsEnabled(enabled: Boolean, vararg views: View) {
        views.forEach { it.isEnabled = enabled }
    }

    // Clears the group's selection without notifying the listener
    private fun clearToggleGroup(group: MaterialButtonToggleGroup, listener: MaterialButtonToggleGroup.OnButtonCheckedListener) {
        group.removeOnButtonCheckedListener(listener)
        group.clearChecked()
        group.addOnButtonCheckedListener(listener)
    }

    // Checks the given button without notifying the listener
    private fun setCheckedToggle(group: MaterialButtonToggleGroup, @IdRes viewId: Int, listener: MaterialButtonToggleGroup.OnButtonCheckedListener) {
        // Without detaching, check() would call onStartKeyModifierChanged or its end-key twin.
        // That would post a key event repeating the value just drawn from the filter.
        group.removeOnButtonCheckedListener(listener)
        group.check(viewId)
        group.addOnButtonCheckedListener(listener)
        group.invalidate()
    }

    /**
     * The popup's "none" key becomes null, which clears that bound. Any other key is its name plus
     * a space and the major or minor string: key "D" with minor checked gives "D" followed by a
     * space and the minor text. type picks the bound, 0 for start and 1 for end.
     */
    private fun publishKeyProperty(type: Int, key: Key, isMinorChecked: Boolean) {
        var keyWithModifier: String? = null
        if (!TextUtils.equals(key.name, getString(com.elrinix.PlanningCenter.R.string.key_none_text))) {
            val majorText = " ${getString(com.elrinix.PlanningCenter.R.string.song_key_modifier_major)}"
            keyWithModifier = key.name + if (isMinorChecked) " ${getString(com.elrinix.PlanningCenter.R.string.song_key_modifier_minor)}" else majorText
        }
        scopedBus.post(SongsFilterKeyPropertySetEvent(type, keyWithModifier))
    }
}
