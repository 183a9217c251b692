/*
 * Edit-mode form for an existing key: it reuses the add-key form inherited from
 * AddKeySummaryInfoFragment and turns its save and delete menu actions into SaveKeyEvent and
 * DeleteKeyEvent posts on the scoped bus, the event types EditKeyActivity subscribes to. Each
 * action first collects the form into editedKey, and hasUnsavedChanges compares that against
 * originalKey.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.planningcenteronline.activities.ActionBarController;
import com.elrinix.planningcenteronline.songs.SongDataDetailAware;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.DeleteKeyEvent;
import com.elrinix.planningcenteronline.songs.arrangements.keys.events.SaveKeyEvent;

import java.util.ArrayList;

public class EditKeyFragment extends AddKeySummaryInfoFragment implements SongDataDetailAware {

    public static final String TAG = "EditKeyFragment";

    /**
     * Arguments go into the bundle, so they are still present when the system recreates the
     * fragment.
     */
    public static EditKeyFragment newInstance(Key key, int songId, String rehearsalMixId) {
        EditKeyFragment f = new EditKeyFragment();
        Bundle b = new Bundle();
        b.putParcelable("key", key);
        b.putInt("song_id", songId);
        b.putString("rehearsal_mix_id", rehearsalMixId);
        f.setArguments(b);
        return f;
    }

    /**
     * The form is read into editedKey before posting, so the event carries the current edits plus
     * only the purchases marked as selected.
     */
    private void saveKey() {
        hideKeyboard();
        collectKeyFromForm();
        ArrayList<PraiseChartsPurchase> selectedPraiseChartsPurchases =
                PraiseChartsPurchase.getSelectedPraiseChartsPurchases(praiseChartsPurchases);
        getScopedBus().post(new SaveKeyEvent(editedKey, selectedPraiseChartsPurchases));
    }

    private void deleteKey() {
        hideKeyboard();
        collectKeyFromForm();
        getScopedBus().post(new DeleteKeyEvent(editedKey));
    }

    @Override
    public boolean hasUnsavedChanges() {
        // editedKey is refreshed from the form first; the comparison covers starting, ending, name
        // and the ordered alternate keys.
        collectKeyFromForm();
        return !KeyEditorHelper.keysEqual(originalKey, editedKey);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any save item already in the menu before inflating edit_key; the save and delete
        // ids are then handled in onOptionsItemSelected.
        menu.removeItem(R.id.save);
        inflater.inflate(R.menu.edit_key, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        switch (id) {
            case R.id.save:
                saveKey();
                return true;
            case R.id.delete:
                deleteKey();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        ActionBarController controller = actionBarController;
        // The action bar controller can be null, so the edit title is set only when one is
        // present.
        if (controller != null) {
            controller.setTitleResource(R.string.arrangement_edit_key_title);
        }
    }


}
