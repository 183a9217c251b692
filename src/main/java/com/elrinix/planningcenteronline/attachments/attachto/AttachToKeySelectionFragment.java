/*
 * Shows a fixed grid of seventeen key buttons plus an all-keys row, and reports which one the user
 * picks. onCreateView puts each key button and its selected marker into two parallel lists, then
 * onViewCreated starts two loaders. One loads the arrangement's keys and labels every button as
 * assigned or unassigned; the other loads arrangement resources and enables or disables the
 * buttons. A tap posts an AttachToSelectedEvent with the key's id and formatted name, or nulls for
 * the all-keys row, and pull-to-refresh asks the API helper to reload the arrangement.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.planningcenteronline.attachments.events.AttachToSelectedEvent;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AttachToKeySelectionFragment extends PlanningCenterOnlineBaseFragment {

    /**
     * The hosting activity passes this tag when it places the fragment.
     */
    public final static String FRAGMENT_TAG = AttachToKeySelectionFragment.class.getCanonicalName();

    @BindView(R.id.attach_to_all_keys_row)
    protected View attachToAllKeysRow;

    /**
     * Read from the arguments in onCreate; arrangementId also scopes both loaders.
     */
    private int songId, arrangementId;
    /**
     * Null means nothing specific was chosen, which shows the all-keys marker; otherwise it is
     * compared against each key id as a string.
     */
    private String selectedKeyId;
    private int unassignedTextColor, assignedTextColor;
    /**
     * Holds only the most recent loader result, cleared before each refill.
     */
    private final List<Key> keys = new ArrayList<>();
    /**
     * keyViews and selectedIndicatorViews are filled in the same order in onCreateView, so index i
     * in one always pairs with index i in the other; onLoadFinished depends on that pairing.
     */
    private final List<View> keyViews = new ArrayList<>();
    private final List<View> selectedIndicatorViews = new ArrayList<>();

    private final KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().getKeysDataHelper();
    private final ResourcesDataHelper resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
    private final ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();

    /**
     * A null type and label stand for attaching to all keys.
     */
    private void onAttachToAllKeysClicked(View v) {
        getScopedBus().post(new AttachToSelectedEvent(null, null));
    }

    public AttachToKeySelectionFragment() {}

    /**
     * Values travel in the arguments Bundle because arguments survive fragment recreation, while
     * constructor parameters would not.
     */
    public static AttachToKeySelectionFragment newInstance(int songId, int arrangementId, String selectedKeyId) {
        AttachToKeySelectionFragment fragment = new AttachToKeySelectionFragment();
        Bundle args = new Bundle();
        args.putInt("song_id", songId);
        args.putInt("arrangement_id", arrangementId);
        args.putString("selected_key_id", selectedKeyId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Invoked by pull-to-refresh; it asks the API helper for fresh arrangement data for this song
     * and arrangement and does not touch the views itself.
     */
    private void loadKeys() {
        apiServiceHelper.loadArrangementAndScheduledInstances(
                getActivity(),
                songId,
                arrangementId,
                true,
                false,
                true
                );
    }

    private final LoaderManager.LoaderCallbacks<List<Key>> keyLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Key>>() {

                @Override
                public Loader<List<Key>> onCreateLoader(int id, Bundle args) {
                    // Keys are loaded by arrangement id only; songId plays no part here.
                    return keysDataHelper.loadKeys(arrangementId, getActivity());
                }

                @Override
                public void onLoadFinished(Loader<List<Key>> loader, List<Key> data) {
                    // A null result leaves keys empty, so every button below falls through to the
                    // unassigned branch.
                    keys.clear();
                    if (data != null) {
                        keys.addAll(data);
                    }

                    // If any loaded key's starting name ends in m, every button is matched against
                    // its minor form. For example, keys "Am" and "C" make the A button look for
                    // "Am" and the C button look for "Cm", so the major "C" key goes unmatched.
                    boolean hasMinor = false;
                    for (Key k : keys) {
                        if (k.getStarting() != null && k.getStarting().endsWith("m")) {
                            hasMinor = true;
                            break;
                        }
                    }

                    // i indexes selectedIndicatorViews in step with the button being processed.
                    int i = 0;
                    // keys not yet assigned to the arrangement get negative placeholder ids
                    int temporaryId = -1;
                    for (View v : keyViews) {
                        // The view's plain tag holds its base name, while the Key object goes
                        // under the separate KEY_TAG_KEY tag, so the base name stays intact across
                        // reloads.
                        String keyName = v.getTag() + (hasMinor ? "m" : "");
                        boolean found = false;
                        for (Key k : keys) {
                            // The first key with a matching starting name wins; any later key with
                            // the same name is ignored.
                            if (k.getStarting() != null && TextUtils.equals(k.getStarting(), keyName)) {

                                found = true;
                                v.setTag(R.id.KEY_TAG_KEY, k);
                                TextView keyOptionTextView = (TextView) v;
                                keyOptionTextView.setText(k.getFormattedKeyName("", " - ", ""));
                                keyOptionTextView.setTextColor(assignedTextColor);
                                break;
                            }
                        }
                        // A placeholder Key gives each unmatched button a tag too, so after a load
                        // onKeySelected can read an id and a name from any button.
                        if (!found) {
                            Key k = new Key();
                            k.setId(temporaryId);
                            k.setStarting(keyName);
                            v.setTag(R.id.KEY_TAG_KEY, k);
                            TextView keyOptionTextView = (TextView) v;
                            keyOptionTextView.setText(k.getFormattedKeyName("", " - ", ""));
                            keyOptionTextView.setTextColor(unassignedTextColor);
                        }
                        // Both branches above set this tag, so keyTag is not null here.
                        Key keyTag = (Key) v.getTag(R.id.KEY_TAG_KEY);
                        // Ids are compared as strings because selectedKeyId arrives as a String; a
                        // selected placeholder id such as "-3" matches the same way.
                        if (selectedKeyId != null &&
                                selectedKeyId.equals(String.valueOf(keyTag.getId()))) {
                            selectedIndicatorViews.get(i).setVisibility(View.VISIBLE);
                        } else {
                            selectedIndicatorViews.get(i).setVisibility(View.GONE);
                        }
                        // Decremented for every button, matched or not, so a placeholder id
                        // follows position: the button at index 2, if unassigned, gets -3.
                        temporaryId--;
                        i++;
                    }
                }

                @Override
                public void onLoaderReset(Loader loader) {

                }
            };

    /**
     * Only the seventeen key buttons change; the all-keys row keeps its state.
     */
    private void setKeyOptionsEnabled(boolean enabled) {
        for (View v : keyViews) {
            v.setEnabled(enabled);
        }
    }

    /**
     * Reads the Key stored by onLoadFinished and posts its id as a string together with the same
     * formatted name the button shows.
     */
    private void onKeySelected(View v) {
        Key k = (Key) v.getTag(R.id.KEY_TAG_KEY);
        getScopedBus().post(new AttachToSelectedEvent(String.valueOf(k.getId()), k.getFormattedKeyName("", " - ", "")));
    }

    /**
     * One shared listener serves every key button; the clicked view itself identifies the key.
     */
    private final View.OnClickListener keyClickListener = v -> onKeySelected(v);

    @Override
    protected Loader<Cursor> createLoader(int loaderId, Bundle args) {
        // Requests the resources attached to this arrangement.
        return resourcesDataHelper.createCursorLoader(
                "arrangement", arrangementId, getActivity());
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // When the arrangement already has resources, the key buttons are disabled and
        // swipe-to-refresh is enabled; with no rows or a null cursor the opposite holds.
        if (data != null) {
            if (data.getCount() > 0) {
                setKeyOptionsEnabled(false);
                setSwipeEnabled(true);
            } else {
                setKeyOptionsEnabled(true);
                setSwipeEnabled(false);
            }
        } else {
            setKeyOptionsEnabled(true);
            setSwipeEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments Bundle that newInstance sets.
        songId = getArguments().getInt("song_id");
        arrangementId = getArguments().getInt("arrangement_id");
        selectedKeyId = getArguments().getString("selected_key_id");
        // Both colours are resolved once here and reused on every load.
        assignedTextColor = ContextCompat.getColor(getActivity(), R.color.key_option_assigned_text_color);
        unassignedTextColor = ContextCompat.getColor(getActivity(), R.color.key_option_unassigned_text_color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.attach_to_key_selection_fragment, container, false);
        ButterKnife.bind(this, rootView);
        // The all-keys row's title is the no-selection string filled in with "Key".
        TextView titleTextView = (TextView) attachToAllKeysRow.findViewById(R.id.title);
        titleTextView.setText(
                String.format(
                        getString(R.string.attachment_file_details_sub_section_no_selection_text),
                        "Key"
                )
        );
        View attachToAllKeysSelectedIndicator = attachToAllKeysRow.findViewById(R.id.selected_indicator);
        // The all-keys marker shows exactly when no key id was passed in.
        if (selectedKeyId == null) {
            attachToAllKeysSelectedIndicator.setVisibility(View.VISIBLE);
        } else {
            attachToAllKeysSelectedIndicator.setVisibility(View.GONE);
        }
        attachToAllKeysRow.setOnClickListener(v -> onAttachToAllKeysClicked(v));
        // The lists are fields that outlive a view, so they are emptied before this view's buttons
        // are added; otherwise index i would point at views from an earlier layout.
        keyViews.clear();
        selectedIndicatorViews.clear();

        // Each block adds a button and its marker at the same index, and this order fixes which
        // placeholder id each button receives.
        View keyOfAFlat = rootView.findViewById(R.id.key_of_a_flat);
        keyOfAFlat.setOnClickListener(keyClickListener);
        keyViews.add(keyOfAFlat);
        View keyOfAFlatSelected = rootView.findViewById(R.id.key_of_a_flat_selected);
        selectedIndicatorViews.add(keyOfAFlatSelected);

        View keyOfA = rootView.findViewById(R.id.key_of_a);
        keyOfA.setOnClickListener(keyClickListener);
        keyViews.add(keyOfA);
        View keyOfASelected = rootView.findViewById(R.id.key_of_a_selected);
        selectedIndicatorViews.add(keyOfASelected);

        View keyOfASharp = rootView.findViewById(R.id.key_of_a_sharp);
        keyOfASharp.setOnClickListener(keyClickListener);
        keyViews.add(keyOfASharp);
        View keyOfASharpSelected = rootView.findViewById(R.id.key_of_a_sharp_selected);
        selectedIndicatorViews.add(keyOfASharpSelected);

        View keyOfBFlat = rootView.findViewById(R.id.key_of_b_flat);
        keyOfBFlat.setOnClickListener(keyClickListener);
        keyViews.add(keyOfBFlat);
        View keyOfBFlatSelected = rootView.findViewById(R.id.key_of_b_flat_selected);
        selectedIndicatorViews.add(keyOfBFlatSelected);

        View keyOfB = rootView.findViewById(R.id.key_of_b);
        keyOfB.setOnClickListener(keyClickListener);
        keyViews.add(keyOfB);
        View keyOfBSelected = rootView.findViewById(R.id.key_of_b_selected);
        selectedIndicatorViews.add(keyOfBSelected);

        View keyOfC = rootView.findViewById(R.id.key_of_c);
        keyOfC.setOnClickListener(keyClickListener);
        keyViews.add(keyOfC);
        View keyOfCSelected = rootView.findViewById(R.id.key_of_c_selected);
        selectedIndicatorViews.add(keyOfCSelected);

        View keyOfCSharp = rootView.findViewById(R.id.key_of_c_sharp);
        keyOfCSharp.setOnClickListener(keyClickListener);
        keyViews.add(keyOfCSharp);
        View keyOfCSharpSelected = rootView.findViewById(R.id.key_of_c_sharp_selected);
        selectedIndicatorViews.add(keyOfCSharpSelected);

        View keyOfDFlat = rootView.findViewById(R.id.key_of_d_flat);
        keyOfDFlat.setOnClickListener(keyClickListener);
        keyViews.add(keyOfDFlat);
        View keyOfDFlatSelected = rootView.findViewById(R.id.key_of_d_flat_selected);
        selectedIndicatorViews.add(keyOfDFlatSelected);

        View keyOfD = rootView.findViewById(R.id.key_of_d);
        keyOfD.setOnClickListener(keyClickListener);
        keyViews.add(keyOfD);
        View keyOfDSelected = rootView.findViewById(R.id.key_of_d_selected);
        selectedIndicatorViews.add(keyOfDSelected);

        View keyOfDSharp = rootView.findViewById(R.id.key_of_d_sharp);
        keyOfDSharp.setOnClickListener(keyClickListener);
        keyViews.add(keyOfDSharp);
        View keyOfDSharpSelected = rootView.findViewById(R.id.key_of_d_sharp_selected);
        selectedIndicatorViews.add(keyOfDSharpSelected);

        View keyOfEFlat = rootView.findViewById(R.id.key_of_e_flat);
        keyOfEFlat.setOnClickListener(keyClickListener);
        keyViews.add(keyOfEFlat);
        View keyOfEFlatSelected = rootView.findViewById(R.id.key_of_e_flat_selected);
        selectedIndicatorViews.add(keyOfEFlatSelected);

        View keyOfE = rootView.findViewById(R.id.key_of_e);
        keyOfE.setOnClickListener(keyClickListener);
        keyViews.add(keyOfE);
        View keyOfESelected = rootView.findViewById(R.id.key_of_e_selected);
        selectedIndicatorViews.add(keyOfESelected);

        View keyOfF = rootView.findViewById(R.id.key_of_f);
        keyOfF.setOnClickListener(keyClickListener);
        keyViews.add(keyOfF);
        View keyOfFSelected = rootView.findViewById(R.id.key_of_f_selected);
        selectedIndicatorViews.add(keyOfFSelected);

        View keyOfFSharp = rootView.findViewById(R.id.key_of_f_sharp);
        keyOfFSharp.setOnClickListener(keyClickListener);
        keyViews.add(keyOfFSharp);
        View keyOfFSharpSelected = rootView.findViewById(R.id.key_of_f_sharp_selected);
        selectedIndicatorViews.add(keyOfFSharpSelected);

        View keyOfGFlat = rootView.findViewById(R.id.key_of_g_flat);
        keyOfGFlat.setOnClickListener(keyClickListener);
        keyViews.add(keyOfGFlat);
        View keyOfGFlatSelected = rootView.findViewById(R.id.key_of_g_flat_selected);
        selectedIndicatorViews.add(keyOfGFlatSelected);

        View keyOfG = rootView.findViewById(R.id.key_of_g);
        keyOfG.setOnClickListener(keyClickListener);
        keyViews.add(keyOfG);
        View keyOfGSelected = rootView.findViewById(R.id.key_of_g_selected);
        selectedIndicatorViews.add(keyOfGSelected);

        View keyOfGSharp = rootView.findViewById(R.id.key_of_g_sharp);
        keyOfGSharp.setOnClickListener(keyClickListener);
        keyViews.add(keyOfGSharp);
        View keyOfGSharpSelected = rootView.findViewById(R.id.key_of_g_sharp_selected);
        selectedIndicatorViews.add(keyOfGSharpSelected);

        // The view handed back is whatever initSwipeRefresh returns for attach_to_container, not
        // rootView itself.
        return initSwipeRefresh(rootView, false, R.id.attach_to_container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Refreshing only triggers the API request; the views change when the loaders deliver new
        // data.
        setOnRefreshListener(() -> { loadKeys(); });

        // Loader 1 fills the buttons from stored keys; loader 2 runs through the inherited
        // loaderCallbacks.
        LoaderManager.getInstance(this).initLoader(1, null, keyLoaderCallbacks);
        LoaderManager.getInstance(this).initLoader(2, null, loaderCallbacks);
    }
}
