/*
 * Shows a dialog listing the email templates passed in its arguments and posts the tapped template
 * on the scoped bus. newInstance stores the list under "email_templates", and onCreate reads it
 * back before onCreateDialog builds the adapter over it. A tap posts EmailTemplateSelectedEvent
 * and dismisses. The neutral button dismisses without posting.
 */
package com.elrinix.planningcenteronline.people;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;
import com.elrinix.planningcenteronline.people.events.EmailTemplateSelectedEvent;

import java.util.ArrayList;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EmailTemplateSelectionFragment extends PlanningCenterOnlineBaseDialogFragment
    implements AdapterView.OnItemClickListener {
    /**
     * Uses the fully qualified class name, unlike the simple-name tags in the other fragments.
     */
    public static final String TAG = EmailTemplateSelectionFragment.class.getName();

    @BindView(android.R.id.list)
    protected ListView welcomeEmailTemplatesListView;

    private EmailTemplateSelectionListAdapter templateAdapter;

    /**
     * Replaced in onCreate by the list from the arguments.
     */
    private ArrayList<EmailTemplate> templates = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        templates = getArguments().getParcelableArrayList("email_templates");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the alert dialog supplies the container through setView.
        View view =
            getActivity().getLayoutInflater().inflate(
                R.layout.welcome_email_template_selection,
                null
            );

        // Binding must happen before the list view field is used below.
        ButterKnife.bind(this, view);

        templateAdapter = new EmailTemplateSelectionListAdapter(
            getActivity(),
            0,
            0,
            templates
        );
        welcomeEmailTemplatesListView.setAdapter(templateAdapter);
        welcomeEmailTemplatesListView.setOnItemClickListener(this);

        final var fragment = this;
        return new MaterialAlertDialogBuilder(getActivity())
            .setTitle("Select Template")
            .setView(view)
            .setNeutralButton(
                R.string.welcome_email_template_selection_cancel_label,
                (dialog, which) -> {
                    fragment.onCancelClicked(dialog, which);
                }
            )
            .create();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        dismiss();
    }

    public static EmailTemplateSelectionFragment newInstance(ArrayList<EmailTemplate> templates) {
        EmailTemplateSelectionFragment fragment = new EmailTemplateSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("email_templates", templates);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter disables header rows, and ListView doesn't deliver clicks for disabled rows,
        // so this only sees real templates.
        EmailTemplate selectedTemplate = templateAdapter.getItem(position);
        getScopedBus().post(new EmailTemplateSelectedEvent(selectedTemplate));
        // Dismisses after posting, so the event goes out while the fragment is still attached.
        dismiss();
    }
}
