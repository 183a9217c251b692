/*
 * A dialog where the user turns scheduling-request notifications on or off, after the current
 * person has been fetched online. A ViewFlipper shows child 0 while OnlinePersonLoader (id 1)
 * fetches the person for the id read in onCreate. onLoadFinished stores that person, flips to
 * child 1 and destroys the loader. The radio indicators show the stored push setting, and tapping
 * a section calls the host's SchedulingNotificationsDialogListener, passing the fetched person on
 * enable. The person and the flipper index are saved, so a recreated dialog skips the fetch when
 * the person had already arrived. Cancelling closes the host activity.
 */
package com.elrinix.planningcenteronline.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.loaders.OnlinePersonLoader;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.pushnotifications.PushNotificationUtils;

public class SchedulingNotificationsDialogFragment extends PlanningCenterOnlineBaseDialogFragment {

    public static final String fragmentTag = SchedulingNotificationsDialogFragment.class.getSimpleName();

    /**
     * Null until the loader delivers a person or one is restored from saved state. It is passed to
     * the host on enable even if it is still null.
     */
    private Person person;

    /**
     * Read in onCreate. The loader in onCreateDialog uses it as the person to fetch.
     */
    private int personId;

    protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();
    protected OrganizationDataHelper organizationDataHelper =
            OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();


    @BindView(R.id.scheduling_notifications_view_flipper)
    protected ViewFlipper viewFlipper;

    @BindView(R.id.enable_scheduling_notifications_section)
    protected View enableSchedulingNotificationsSection;

    @BindView(R.id.disable_scheduling_notifications_section)
    protected View disableSchedulingNotificationsSection;

    @BindView(R.id.enable_scheduling_notifications_indicator)
    protected RadioButton enableSchedulingNotificationsIndicator;

    @BindView(R.id.disable_scheduling_notifications_indicator)
    protected RadioButton disableSchedulingNotificationsIndicator;


    private SchedulingNotificationsDialogFragment.SchedulingNotificationsDialogListener listener;

    static SchedulingNotificationsDialogFragment newInstance() {
        return new SchedulingNotificationsDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        View view =
                getActivity().getLayoutInflater().inflate(R.layout.scheduling_notifications, null);

        ButterKnife.bind(this, view);

        // A new dialog shows the loading child and starts the fetch.
        if (savedInstanceState == null) {
            viewFlipper.setDisplayedChild(0);
            LoaderManager.getInstance(this).initLoader(
                    1,
                    null,
                    personLoaderCallbacks
            );
        } else {
            person = savedInstanceState.getParcelable("saved_person");
            // If the saved state has no person, the fetch had not delivered one, so the loading
            // child is shown and the fetch runs again. initLoader reuses a retained loader with id
            // 1 if there is one.
            if (person == null) {
                viewFlipper.setDisplayedChild(0);
                LoaderManager.getInstance(this).initLoader(
                        1,
                        null,
                        personLoaderCallbacks
                );
            } else {
                // When a person was restored, the saved index is applied again, normally 1, and no
                // fetch is needed.
                viewFlipper.setDisplayedChild(savedInstanceState.getInt("saved_view_flipper_index"));
            }
        }


        // The animations are set after the first child is chosen, so that choice is not animated,
        // but the later flip to child 1 fades.
        viewFlipper.setInAnimation(getActivity(), R.anim.fade_in);
        viewFlipper.setOutAnimation(getActivity(), R.anim.fade_out);

        if (PushNotificationUtils.isSchedulingNotificationsEnabled(getActivity())) {
            disableSchedulingNotificationsIndicator.setChecked(false);
            enableSchedulingNotificationsIndicator.setChecked(true);
        } else {
            disableSchedulingNotificationsIndicator.setChecked(true);
            enableSchedulingNotificationsIndicator.setChecked(false);
        }

        disableSchedulingNotificationsSection.setOnClickListener(disableClickListener);
        enableSchedulingNotificationsSection.setOnClickListener(enableClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Scheduling Request Notifications");
        builder.setView(view);
        // cancel() triggers onCancel, which finishes the host activity.
        builder.setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here, with a clear message, rather
            // than at the first click.
            listener = (SchedulingNotificationsDialogFragment.SchedulingNotificationsDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SchedulingNotificationsDialogListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // getActivity() can be null once the fragment is detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Callback when disable section is selected
     */
    private final View.OnClickListener disableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onDisableSelected();
        }
    };

    /**
     * Callback when enabled section is selected
     */
    private final View.OnClickListener enableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the current person, which is null if the fetch has not delivered one.
            listener.onEnableSelected(SchedulingNotificationsDialogFragment.this.person);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        organizationDataHelper.getCurrentOrganizationId(getActivity());
        // This must be set here: onCreate runs before onCreateDialog creates the loader that reads
        // personId.
        personId = peopleDataHelper.getCurrentPersonId(getActivity());
    }

    private final LoaderManager.LoaderCallbacks<Person> personLoaderCallbacks = new LoaderManager.LoaderCallbacks<Person>() {
        @Override
        public Loader<Person> onCreateLoader(int id, Bundle args) {
            return new OnlinePersonLoader(
                    getActivity(),
                    personId,
                    peopleApi
            );
        }

        @Override
        public void onLoadFinished(Loader<Person> loader, Person data) {
            // The data is stored exactly as delivered, even null, and the flipper moves to child 1
            // either way.
            SchedulingNotificationsDialogFragment.this.person = data;
            viewFlipper.setDisplayedChild(1);
            // Destroying loader 1 stops the same result from being delivered again. From here on
            // the person survives recreation through saved state instead.
            LoaderManager.getInstance(SchedulingNotificationsDialogFragment.this).destroyLoader(1);
        }

        @Override
        public void onLoaderReset(Loader<Person> loader) {

        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index is always saved, but onCreateDialog reads it only when a person was saved as
        // well.
        outState.putInt("saved_view_flipper_index", viewFlipper.getDisplayedChild());
        if (person != null) {
            outState.putParcelable("saved_person", person);
        }
    }

    /*
     * The activity that creates an instance of this dialog fragment must implement
     * this interface in order to receive event callbacks.
     */
    public interface SchedulingNotificationsDialogListener {
        void onEnableSelected(Person person);

        void onDisableSelected();
    }
}
