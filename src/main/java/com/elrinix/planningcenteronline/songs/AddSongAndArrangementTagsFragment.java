/*
 * Shows the new song's custom fields as one list, with a header and a section for each non-empty
 * list: song fields first, then arrangement fields. Tapping a field row opens the editor activity
 * with the field and a type of 0 for song or 1 for arrangement. The returned field's options are
 * copied into the field with the same id. The save menu item posts SaveAssignedCustomProperties
 * with both lists and leaves checking and saving to the activity. The activity calls
 * hideProcessing and showProcessing around the add, which toggle the overlay and the menu; the
 * edited lists and the busy flag are saved so they survive recreation.
 */
package com.elrinix.planningcenteronline.songs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseListFragment;
import com.elrinix.planningcenteronline.fragments.ProcessingAware;
import com.elrinix.planningcenteronline.songs.events.SaveAssignedCustomProperties;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import com.commonsware.cwac.merge.MergeAdapter;

public class AddSongAndArrangementTagsFragment extends PlanningCenterOnlineBaseListFragment implements ProcessingAware {

    /**
     * Loading overlay shown while the add runs; bound in onCreateView.
     */
    @BindView(R.id.running_add_song_overlay)
    protected View runningAddSongOverlay;

    private String title;
    private int organizationId;
    private boolean processingAddSong = false;
    /**
     * Replaced by the argument lists in onCreate. The adapters display these same list objects, so
     * in-place option edits show after notifyDataSetChanged.
     */
    private ArrayList<CustomField> songCustomFields = new ArrayList<>();
    private ArrayList<CustomField> arrangementCustomFields = new ArrayList<>();
    private AddSongCustomPropertiesListAdapter songTagsAdapter;
    private AddSongCustomPropertiesListAdapter arrangementTagsAdapter;
    private View songsHeaderView;
    private View arrangementsHeaderView;
    private MergeAdapter concatAdapter;
    /**
     * Registered in the constructor because an activity result launcher must be registered before
     * the fragment is created.
     */
    private final ActivityResultLauncher<Intent> customFieldLauncher;

    private static final String SAVED_SONG_CUSTOM_FIELDS = "saved_song_custom_fields";
    private static final String SAVED_ARRANGEMENT_CUSTOM_FIELDS = "saved_arrangement_custom_fields";
    private static final String SAVED_PROCESSING_ADD_SONG = "saved_processing_add_song";

    public final static String FRAGMENT_TAG = "AddSongAndArrangementTagsFragment";

    public AddSongAndArrangementTagsFragment() {
        customFieldLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            AddSongAndArrangementTagsFragment.this.onCustomFieldResult(result);
        });
    }

    /**
     * Applies the custom field returned from AddSongCustomPropertiesActivity
     */
    private void onCustomFieldResult(ActivityResult result) {

        // A result other than RESULT_OK, a missing type (read as -1) or a missing field changes
        // nothing.
        if (result.getResultCode() == Activity.RESULT_OK) {
            int customFieldType = result.getData().getIntExtra("custom_field_type", -1);
            if (customFieldType != -1) {
                CustomField updatedOptions = result.getData().getParcelableExtra("custom_field");
                if (updatedOptions != null) {
                    updateCustomField(customFieldType, updatedOptions);
                }
            }
        }
    }

    /**
     * Locates the Custom Field with matching id and replaces the options field with the options
     * contained in the passed in Custom Field
     *
     * @param customFieldType indicates whether the list to update is the Song list or Arrangement list
     * @param updatedField the CustomField with the options that need to be populated
     */
    private void updateCustomField(int customFieldType, CustomField updatedField) {
        // Type 0 is the song list and 1 the arrangement list, matching launchCustomFieldEditor;
        // only the options are copied, and an id found in neither list is ignored.
        switch (customFieldType) {
            case 0:
                CustomField songField = findFieldById(songCustomFields, updatedField.getId());
                if (songField != null) {
                    songField.setOptions(updatedField.getOptions());
                    // Redraws the rows so the new selections show.
                    songTagsAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                CustomField arrangementField = findFieldById(arrangementCustomFields, updatedField.getId());
                if (arrangementField != null) {
                    arrangementField.setOptions(updatedField.getOptions());
                    arrangementTagsAdapter.notifyDataSetChanged();
                }
                break;
            default:
                // no-op
        }
    }

    /**
     * Linear search that returns the first field with this id, or null.
     */
    private CustomField findFieldById(List<CustomField> fields, int id) {
        for (CustomField field : fields) {
            if (field.getId() == id) {
                return field;
            }
        }
        return null;
    }

    /**
     * The lists go into the arguments under the activity's extra keys and are read back in
     * onCreate.
     */
    public static AddSongAndArrangementTagsFragment newInstance(String title, int organizationId,
                                                              ArrayList<CustomField> songCustomFields, ArrayList<CustomField> arrangementCustomFields) {
        AddSongAndArrangementTagsFragment songSummaryEditorFragment = new AddSongAndArrangementTagsFragment();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putInt("organization_id", organizationId);

        args.putParcelableArrayList(AddSongActivity.SONG_CUSTOM_FIELDS, songCustomFields);
        args.putParcelableArrayList(AddSongActivity.ARRANGEMENT_CUSTOM_FIELDS, arrangementCustomFields);
        songSummaryEditorFragment.setArguments(args);
        return songSummaryEditorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments set the initial lists; onViewCreated may replace them with saved state.
        title = getArguments().getString("title");
        organizationId = getArguments().getInt("organization_id");
        songCustomFields = getArguments().getParcelableArrayList(AddSongActivity.SONG_CUSTOM_FIELDS);
        arrangementCustomFields = getArguments().getParcelableArrayList(AddSongActivity.ARRANGEMENT_CUSTOM_FIELDS);
        // Enables the save menu; hideProcessing turns it off while an add runs.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_song_tags, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Post an event with the selected Tags
            // The parent activity will catch this event to identify selected properties for saving the
            // new song
            getScopedBus().post(new SaveAssignedCustomProperties(songCustomFields, arrangementCustomFields));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when actionBarController is present.
        if(actionBarController != null) {
            actionBarController.setTitle(title);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved lists hold the user's edits and take priority over the arguments read in onCreate.
        if (savedInstanceState != null) {
            songCustomFields = savedInstanceState.getParcelableArrayList(SAVED_SONG_CUSTOM_FIELDS);
            arrangementCustomFields = savedInstanceState.getParcelableArrayList(SAVED_ARRANGEMENT_CUSTOM_FIELDS);
            processingAddSong = savedInstanceState.getBoolean(SAVED_PROCESSING_ADD_SONG);
        }
        // Reapplies the busy state after recreation; the overlay is already bound because
        // onCreateView runs first.
        if(processingAddSong) {
            hideProcessing();
        }
        // The adapters are rebuilt on each view creation because the list view is new each time.
        songTagsAdapter = new AddSongCustomPropertiesListAdapter(getActivity(), R.layout.add_song_custom_properties_list_row, 0, songCustomFields);
        arrangementTagsAdapter = new AddSongCustomPropertiesListAdapter(getActivity(), R.layout.add_song_custom_properties_list_row, 0, arrangementCustomFields);
        concatAdapter = new MergeAdapter();
        // A header and an adapter are added only for a non-empty list; for example, with no song
        // fields the list starts at the Arrangement Tags header.
        if(songCustomFields != null && songCustomFields.size() > 0) {
            concatAdapter.addView(songsHeaderView, true);
            concatAdapter.addAdapter(songTagsAdapter);
        }
        if(arrangementCustomFields != null && arrangementCustomFields.size() > 0) {
            concatAdapter.addView(arrangementsHeaderView, true);
            concatAdapter.addAdapter(arrangementTagsAdapter);
        }
        getListView().setAdapter(concatAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelableArrayList(SAVED_SONG_CUSTOM_FIELDS, songCustomFields);
        savedInstanceState.putParcelableArrayList(SAVED_ARRANGEMENT_CUSTOM_FIELDS, arrangementCustomFields);
        savedInstanceState.putBoolean(SAVED_PROCESSING_ADD_SONG, processingAddSong);
    }

    @Override
    public void hideProcessing() {
        // Marks processing, removes the options menu so save cannot be tapped again, and shows the
        // overlay.
        processingAddSong = true;
        setHasOptionsMenu(false);
        PCOAnimationUtils.showLoading(runningAddSongOverlay);
    }

    @Override
    public void showProcessing() {
        // Undoes hideProcessing once the add finishes.
        processingAddSong = false;
        setHasOptionsMenu(true);
        PCOAnimationUtils.hideLoading(runningAddSongOverlay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.add_song_tags, container, false);
        ButterKnife.bind(this, fragmentView);

        ViewGroup.LayoutParams layoutParams;
        // Headers are inflated against the container but not attached, then given AbsListView
        // layout params so the list view can host them as rows.
        songsHeaderView = inflater.inflate(R.layout.filter_summary_list_header_row, container, false);
        layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        songsHeaderView.setLayoutParams(layoutParams);
        TextView songTitle = (TextView)ViewUtils.findView(songsHeaderView, R.id.title);
        songTitle.setText("Song Tags");
        arrangementsHeaderView = inflater.inflate(R.layout.filter_summary_list_header_row, container, false);
        layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        arrangementsHeaderView.setLayoutParams(layoutParams);
        TextView arrangementTitle = (TextView)ViewUtils.findView(arrangementsHeaderView, R.id.title);
        arrangementTitle.setText("Arrangement Tags");

        return fragmentView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The merge adapter maps the position to its section's adapter; header rows map to another
        // adapter type and are ignored.
        ListAdapter adapter = concatAdapter.getAdapter(position);
        if (adapter instanceof AddSongCustomPropertiesListAdapter) {
            AddSongCustomPropertiesListAdapter addSongTagsAdapter = (AddSongCustomPropertiesListAdapter) adapter;
            CustomField field = (CustomField) concatAdapter.getItem(position);
            int customPropertyType = 0;
            // An identity comparison picks type 1 for the arrangement section; the type returns
            // with the result to choose which list to update.
            if(addSongTagsAdapter == arrangementTagsAdapter) {
                customPropertyType = 1;
            }
            launchCustomFieldEditor(field, customPropertyType);
        }

    }

    private void launchCustomFieldEditor(CustomField customField, int customFieldType) {
        // Sends the field and its list type; onCustomFieldResult reads both back from the result.
        Intent intent = new Intent(getActivity(), AddSongCustomPropertiesActivity.class);
        intent.putExtra("custom_field", customField);
        intent.putExtra("custom_field_type", customFieldType);
        customFieldLauncher.launch(intent);
    }
}
