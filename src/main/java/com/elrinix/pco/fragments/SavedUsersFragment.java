/*
 * Dialog without a title bar that lists saved logins and hands the tapped one to the hosting
 * activity. onCreateView inflates the layout and finds the list. onViewCreated then builds an
 * adapter with no cursor, attaches it and starts loader 0. The loader callbacks get a loader of
 * all logins from the saved-logins helper and swap each delivered cursor into the adapter. A tap
 * turns that row into a SavedLogin and passes it on only when the activity implements
 * SelectSavedUserListener.
 */
package com.elrinix.pco.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.login.SavedLoginsDataHelper;
import com.elrinix.pco.library.R;
import com.elrinix.pco.models.SavedLogin;

public class SavedUsersFragment extends DialogFragment implements AdapterView.OnItemClickListener {
   public static final String TAG = "SavedUsersFragment";

    private SavedUsersListAdapter adapter;

    private ListView listView;

    /**
     * Shared by the loader callbacks, the adapter and the click handler, and fetched from the
     * singleton factory when the fragment is constructed.
     */
    private final SavedLoginsDataHelper savedLoginsDataHelper =
            SharedDataHelperFactory.getInstance().getSavedLoginsDataHelper();

    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                    return savedLoginsDataHelper.createAllLoginsLoader(getActivity());
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                    // The cursor is always passed on: the loader closes the one it replaces.
                    adapter.swapCursor(cursor);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> cursorLoader) {
                    // Dropping the adapter's cursor here stops the list from reading the cursor
                    // the loader is about to release, and leaves the list empty.
                    adapter.swapCursor(null);
                }
            };



    public SavedUsersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_saved_users, container, false);
        // Kept for onViewCreated, which runs after this method and needs the list to attach the
        // adapter.
        listView = (ListView)rootView.findViewById(R.id.saved_users_list);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CursorAdapter.getItem returns the shared cursor moved to this position, so cursorToLogin
        // reads exactly the tapped row.
        Cursor selected = (Cursor) adapter.getItem(position);
        SavedLogin savedLogin = savedLoginsDataHelper.cursorToLogin(selected);
        // If the activity does not implement the listener, the tap is ignored and the dialog stays
        // open.
        if(getActivity() instanceof SelectSavedUserListener){
            ((SelectSavedUserListener)getActivity()).onUserSelected(savedLogin);
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before initLoader, because onLoadFinished can run straight away
        // and calls adapter.swapCursor. With flag 0 the adapter registers no content observers and
        // relies on the loader for fresh cursors.
        adapter = new SavedUsersListAdapter(getActivity(), null, 0, savedLoginsDataHelper);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // With id 0 and no arguments, initLoader reuses an existing loader for this fragment, for
        // example after a rotation, and redelivers its last cursor instead of creating a new one.
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);

    }

    public static interface SelectSavedUserListener {
        void onUserSelected(SavedLogin savedLogin);
    }


}
