/*
 * Composes an email to a plan's people, with a subject field, a recipient summary and an editable
 * WebView body filled from a template. Loader 1 fetches the templates and picks a first selection.
 * Later picks arrive as bus events from a selection dialog and reload the body. Sending checks
 * recipients and subject, reads the body's HTML through JavaScript, then hands subject and body to
 * loader 0, whose result shows a toast and finishes the activity on success. selectedTemplateId,
 * bodyApplied and sendingEmail link these steps and, except bodyApplied, survive recreation.
 * sendingEmail also switches the send menu item to a progress view.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.people.loaders.PeopleEmailTemplatesLoader;
import com.elrinix.pco.content.plans.loaders.SendPlanEmailLoader;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanEmailers;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.EmailTemplateSelectionFragment;
import com.elrinix.planningcenteronline.people.events.EmailTemplateSelectedEvent;
import com.elrinix.planningcenteronline.plans.people.events.EmailPeopleSelectionDoneEvent;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class ComposePlanPeopleEmailFragment extends PlanningCenterOnlineBaseFragment {

    @BindView(R.id.recipient_summary_section)
    protected View recipientSummarySection;

    @BindView(R.id.recipient_count_info)
    protected TextView recipientCountInfo;

    @BindView(R.id.recipient_summary_info)
    protected TextView recipientSummaryInfo;

    @BindView(R.id.select_email_template_section)
    protected View selectEmailTemplateSection;

    @BindView(R.id.message_subject)
    protected EditText messageSubject;

    @BindView(R.id.message_body)
    protected WebView messageBody;

    private String subject;

    private String templateTypesToShow;

    private int planId;

    private String who;

    private ArrayList<PlanPersonCategory> categories;

    private boolean myTeams;

    /**
     * Holds the recipients. Each Person's excluded flag decides whether they count as included in
     * the checks and the success toast.
     */
    private PlanEmailers planEmailers;

    private MessageRecipientInfoFormatter recipientInfoFormatter;

    /**
     * Ids of excluded people. It is replaced by the selection event and saved with the state, so
     * the selection dialog reopens with the same exclusions.
     */
    private ArrayList<Integer> excludedPeople = new ArrayList<>();

    /**
     * A value of -1 means no template is chosen yet. In that case the template load picks the
     * first template that is not a header.
     */
    private int selectedTemplateId = -1;

    private boolean sendingEmail;
    /**
     * Whether the current WebView holds a template body. A new view starts blank.
     */
    private boolean bodyApplied = false;
    private View progressView;
    /**
     * This same list object is passed to the template selection dialog. It is refilled on each
     * load that delivers data.
     */
    private final ArrayList<EmailTemplate> templates = new ArrayList<>();

    protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
    protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();

    /**
     * Counts the people not marked excluded. For example, five people with two excluded gives 3.
     * Unlike hasIncludedRecipients, this reads planEmailers without a null check.
     */
    private int countIncludedRecipients() {
        if (planEmailers.getPeopleWithEmails() == null || planEmailers.getPeopleWithEmails().size() <= 0) {
            return 0;
        } else {
            int includedRecipients = 0;
            for (Person person : planEmailers.getPeopleWithEmails()) {
                if (!person.isExcluded()) {
                    includedRecipients++;
                }
            }
            return includedRecipients;
        }
    }

    /**
     * Stops at the first included person. It returns false for a null plan, a null or empty list,
     * or a list where everyone is excluded.
     */
    private boolean hasIncludedRecipients() {
        if (planEmailers == null || (planEmailers.getPeopleWithEmails() == null || planEmailers.getPeopleWithEmails().size() <= 0)) {
            return false;
        } else {
            for (Person person : planEmailers.getPeopleWithEmails()) {
                if (!person.isExcluded()) {
                    return true;
                }
            }
            return false;
        }
    }

    private boolean hasSubjectText() {
        // Only an empty string counts as missing, so a subject of just spaces passes.
        return messageSubject.getText() != null && !messageSubject.getText().toString().equals("");
    }

    private void onRecipientSummaryClick(View view) {
        showRecipientSelection();
    }

    private void onTemplateSectionClick(View view) {
        showTemplateSelection();
    }

    private void requestBodyAndSend() {
        // Setting the flag first makes the send item show progress while the asynchronous script
        // call runs. evaluateJavascript delivers the result, encoded as JSON, to sendEmailWithBody
        // on the main thread. The innerHTML it reads includes the editable content div that
        // loadTemplateBody wraps around the template.
        setSending(true);
        messageBody.evaluateJavascript(
                "(function(){return document.body.innerHTML})();",
                ComposePlanPeopleEmailFragment.this::sendEmailWithBody);
    }

    private void sendEmailWithBody(String body) {
        String convertedBody = EmailTemplate.convertBodyHtmlStringToFormattedHtml(body);
        Bundle args = new Bundle();
        args.putString("message_subject", messageSubject.getText().toString());
        args.putString("message_body", convertedBody);
        // loader 0 sends the email
        LoaderManager.getInstance(this).initLoader(0, args, sendEmailCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Integer> sendEmailCallbacks = new LoaderManager.LoaderCallbacks<Integer>() {
        @NonNull
        @Override
        public Loader<Integer> onCreateLoader(int id, @Nullable Bundle args) {
            // args is non-null here because of how this callback is reached. The reattach call in
            // onViewCreated passes null but runs only when loader 0 already exists, so it reuses
            // that loader and never reaches onCreateLoader.
            String subject = args.getString("message_subject");
            String htmlBody = args.getString("message_body");
            return new SendPlanEmailLoader(getActivity(),planEmailers.getPeopleWithEmails(),
                    subject,htmlBody,planId, who,false, plansApi);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Integer> loader, Integer data) {
            if (ApiUtils.getInstance().isSuccessCode(data)) {
                int numRecipients = countIncludedRecipients();
                // With one recipient the single-person string is shown; with three, the plural
                // format is filled with 3.
                String toastMessage = numRecipients == 1 ? getString(R.string.email_people_success_message_single) : String.format(getString(R.string.email_people_success_message_plural), numRecipients);
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
                // Marks the result as OK for the caller before the host activity closes.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), R.string.email_people_failure_message, Toast.LENGTH_SHORT).show();
            }
            // Runs on both success and failure. Destroying the loader lets the next send build a
            // fresh one with new arguments, instead of reusing this one and getting its old result
            // again.
            LoaderManager.getInstance(ComposePlanPeopleEmailFragment.this).destroyLoader(0);
            setSending(false);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Integer> loader) {
            // no state
        }
    };

    private void setSending(boolean sending) {
        sendingEmail = sending;
        // Invalidating the menu makes the system call onPrepareOptionsMenu again, which swaps the
        // send item's action view.
        getActivity().invalidateOptionsMenu();
    }

    private void onSendRequested() {
        // Recipients are checked before the subject, and only the first failing check shows an
        // alert.
        if (!hasIncludedRecipients()) {
            showNoRecipientsAlert();
        } else if (!hasSubjectText()) {
            showInvalidEmailAlert();
        } else {
            requestBodyAndSend();
        }
    }

    private void showInvalidEmailAlert() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.email_plan_people_invalid_email_title, R.string.email_plan_people_invalid_email_message).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private void showNoRecipientsAlert() {
        PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.person_email_no_recipients_alert_title,R.string.person_email_no_recipients_alert_message).show(getChildFragmentManager(),PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    private final LoaderManager.LoaderCallbacks<List<EmailTemplate>> templatesLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<EmailTemplate>>() {

        @Override
        @NonNull
        public Loader<List<EmailTemplate>> onCreateLoader(int id, Bundle args) {
            // setTemplateSectionEnabled inverts its argument, so true disables the template
            // section while the list loads. onLoadFinished passes false, which enables it again.
            setTemplateSectionEnabled(true);
            return new PeopleEmailTemplatesLoader(getActivity(), templateTypesToShow, peopleApi);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<List<EmailTemplate>> loader, List<EmailTemplate> data) {
            // If a template id is already set, from saved state or an earlier load, the list is
            // copied as delivered and that template's body is loaded again only into a new, blank
            // WebView. Only a load with no selection picks a template.
            EmailTemplate selectedTemplate = null;
            if (data != null && data.size() > 0) {
                if (selectedTemplateId == -1) {
                    // select the first template that isn't a header
                    for (EmailTemplate template : data) {
                        if (!template.isHeader()) {
                            selectedTemplateId = template.getId();
                            selectedTemplate = template;
                            break;
                        }
                    }
                    // Runs even when every item is a header. In that case the id stays -1, no
                    // template is marked selected and no body is loaded.
                    templates.clear();
                    for (EmailTemplate template : data) {
                        template.setSelected(template.getId()==selectedTemplateId);
                        templates.add(template);
                    }
                    if (selectedTemplate != null) {
                        loadTemplateBody(selectedTemplate);
                    }
                } else {
                    templates.clear();
                    templates.addAll(data);
                    for (EmailTemplate template : data) {
                        // bodyApplied stops a repeated delivery from overwriting a body already
                        // shown in the current WebView. onCreateView clears the flag for each new
                        // view, so a recreated view still gets the saved template's body.
                        if (!bodyApplied && template.getId() == selectedTemplateId) {
                            loadTemplateBody(template);
                            break;
                        }
                    }
                }
            } else {
                // When no templates arrive, a built-in body with placeholder tokens is used, and
                // the existing template list is left as it was.
                EmailTemplate template = new EmailTemplate();
                template.setHtmlBody("<h2 class='intro_head'>Hi {{to.first_name}},</h2><p><br></p><p class='salutation'>{{from.signature}}</p>");
                loadTemplateBody(template);
                showAlert(getString(R.string.email_people_unable_to_get_templates),null);
            }
            // Reached on every path, so the template section is enabled again however the load
            // ended.
            setTemplateSectionEnabled(false);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<List<EmailTemplate>> loader) {

        }
    };

    public static ComposePlanPeopleEmailFragment newInstance(PlanEmailers planEmailers,
                                                                 String subject,
                                                                 String defaultEmailTemplates,
                                                                 int planId,
                                                                 String who,
                                                                 ArrayList<PlanPersonCategory> categories,
                                                                 ArrayList<Integer> excludedPeople,
                                                                 boolean myTeams) {
        ComposePlanPeopleEmailFragment fragment = new ComposePlanPeopleEmailFragment();

        // The values go into the fragment arguments so they survive recreation. onCreate reads
        // them back under the same keys.
        Bundle args = new Bundle();
        args.putParcelable("plan_emailers", planEmailers);
        args.putString("message_subject", subject);
        args.putString("template_types_to_show", defaultEmailTemplates);
        args.putInt("plan_id", planId);
        args.putString("who", who);
        args.putParcelableArrayList("categories", categories);
        args.putIntegerArrayList("excluded_people", excludedPeople);
        args.putBoolean("my_teams", myTeams);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onInitialize() {
        Context context = getActivity();
        AnalyticsManager.getInstance().trackItemEvent(context, ComposePlanPeopleEmailFragment.class, "Compose Team Email", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragment arguments
        planEmailers = getArguments().getParcelable("plan_emailers");
        subject = getArguments().getString("message_subject");
        templateTypesToShow = getArguments().getString("template_types_to_show");
        planId = getArguments().getInt("plan_id");
        who = getArguments().getString("who");
        categories = getArguments().getParcelableArrayList("categories");
        excludedPeople = getArguments().getIntegerArrayList("excluded_people");
        myTeams = getArguments().getBoolean("my_teams");

        recipientInfoFormatter = new MessageRecipientInfoFormatter(getActivity());
        setHasOptionsMenu(true);
        // Subscribing here lets the two @Subscribe handlers receive the events sent by the
        // recipient and template dialogs.
        getScopedBus().subscribe(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.compose_email, menu);

    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(li, viewGroup, savedInstanceState);
        if (savedInstanceState != null) {
            planEmailers = savedInstanceState.getParcelable("saved_plan_emailers");
            subject = savedInstanceState.getString("saved_subject");
            selectedTemplateId = savedInstanceState.getInt("saved_selected_email_template_id");
            // A send is reattached only while its loader is held; a new loader would get no
            // arguments.
            sendingEmail = savedInstanceState.getBoolean("saved_sending_email")
                    && LoaderManager.getInstance(this).getLoader(0) != null;
            excludedPeople = savedInstanceState.getIntegerArrayList("saved_excluded_people");
        }
        View view = li.inflate(R.layout.compose_email, viewGroup, false);
        ButterKnife.bind(this, view);
        // Each call inflates a new, blank WebView, so no template body has been applied to it yet.
        bodyApplied = false;

        recipientSummarySection.setOnClickListener(k -> onRecipientSummaryClick(k));
        selectEmailTemplateSection.setOnClickListener(k -> onTemplateSectionClick(k));

        if (subject == null) {
            subject = "";
        }
        messageSubject.setText(subject);

        if (AndroidRuntimeUtils.isNightMode(getActivity())) {
            int nightModeEmailBodyBackgroundColor = ContextCompat.getColor(getActivity(), R.color.compose_email_message_body_night_mode_background_color);
            messageBody.setBackgroundColor(nightModeEmailBodyBackgroundColor);
        }

        // JavaScript is needed both to read the body when sending and to run the night-mode color
        // script.
        messageBody.getSettings().setJavaScriptEnabled(true);
        messageBody.getSettings().setDefaultTextEncodingName("UTF-8");
        messageBody.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, so each template loaded in night mode also gets
                // white body text.
                if (AndroidRuntimeUtils.isNightMode(getActivity())) {
                    view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true means that you need to handle what to do with the url e.g. open web page or app
                // Links should be disabled within the html body
                return true;
            }

            // Deprecated overload of the above
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means that you need to handle what to do with the url e.g. open web page or app
                // Links should be disabled within the html body
                return true;
            }
        });

        // Inflated without a parent because it is attached later as the send item's action view.
        progressView = li.inflate(R.layout.refresh_progress_layout, null, false);

        return view;
    }

    @Subscribe
    public void onEmailPeopleSelectionDoneEvent(EmailPeopleSelectionDoneEvent event) {
        // Rebuilds every person's excluded flag from the id list, so only ids that are in the list
        // count. For example, people 3, 7 and 9 with excluded ids [7, 12] leave only 7 excluded
        // and give a count of 1.
        excludedPeople = event.excludedPeople;
        int excludedCount = 0;
        for (Person person : planEmailers.getPeopleWithEmails()) {
            if (excludedPeople.contains(person.getId())) {
                excludedCount++;
                person.setExcluded(true);
            } else {
                person.setExcluded(false);
            }
        }
        // updateRecipientSummary reads this count to compute how many people are included.
        planEmailers.setExcludedPeopleCount(excludedCount);
        updateRecipientSummary();
    }

    @Subscribe
    public void onEmailTemplateSelected(EmailTemplateSelectedEvent event) {
        // Matches by id and loads the body from this fragment's own template object. If no id
        // matches, every template ends up deselected and the body is unchanged.
        for (EmailTemplate email : templates) {
            if (email.getId() == event.emailTemplate.getId()) {
                email.setSelected(true);
                selectedTemplateId = email.getId();
                loadTemplateBody(email);
            } else {
                email.setSelected(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.send) {
            return super.onOptionsItemSelected(item);
        }
        onSendRequested();
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem sendItem = menu.findItem(R.id.send);
        if(sendItem != null) {
            // While a send is running, the progress view replaces the send item.
            if (sendingEmail) {
                sendItem.setActionView(progressView);
            } else {
                sendItem.setActionView(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putParcelable("saved_plan_emailers", planEmailers);
        out.putString("saved_subject", subject);
        // bodyApplied is not saved, because a recreated view always starts blank.
        out.putInt("saved_selected_email_template_id", selectedTemplateId);
        out.putBoolean("saved_sending_email", sendingEmail);
        out.putIntegerArrayList("saved_excluded_people", excludedPeople);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the recipient views are already bound.
        updateRecipientSummary();
        // loader 1 fetches the templates; loader 0 reattaches to a send in progress
        LoaderManager.getInstance(this).initLoader(1, null, templatesLoaderCallbacks);
        if (sendingEmail) {
            setSending(true);
            LoaderManager.getInstance(this).initLoader(0, null, sendEmailCallbacks);
        }
    }

    private void updateRecipientSummary() {
        // The included count is the list size minus the excluded count, so 10 people with 3
        // excluded gives 7.
        recipientInfoFormatter.updateRecipientInfo(getActivity(), planEmailers.getPeopleWithEmails().size() - planEmailers.getExcludedPeopleCount(), who, categories, myTeams, recipientCountInfo, recipientSummaryInfo);
    }

    protected void loadTemplateBody(EmailTemplate emailTemplate) {
        // Wraps the template in a contenteditable div so the user can edit the body inside the
        // WebView. The send path later reads this markup back.
        String html = "<html><body><div id=\"content\" contenteditable=\"true\">" + emailTemplate.getHtmlBody() + "</div>\n"
                + "</body></html>";
        messageBody.loadDataWithBaseURL("http://bogus.base.url", html, "text/html; charset=utf-8", "UTF-8", null);
        bodyApplied = true;
    }

    protected void setTemplateSectionEnabled(boolean enabled) {
        selectEmailTemplateSection.setEnabled(!enabled);
    }

    protected void showRecipientSelection() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag(MessagePlanPeopleSelectionFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The casts require both lists to be ArrayList instances. The dialog's result comes back
        // through EmailPeopleSelectionDoneEvent.
        DialogFragment dialogFragment = MessagePlanPeopleSelectionFragment.newInstance((ArrayList<Person>) planEmailers.getPeopleWithEmails(), (ArrayList<Person>) planEmailers.getPeopleWithoutEmails(), excludedPeople, false,0);
        dialogFragment.show(ft, MessagePlanPeopleSelectionFragment.TAG);
    }

    protected void showTemplateSelection() {
        // The dialog gets the shared templates list. A pick returns through
        // EmailTemplateSelectedEvent.
        DialogFragment fragment = EmailTemplateSelectionFragment.newInstance(templates);
        fragment.show(getChildFragmentManager(), EmailTemplateSelectionFragment.TAG);
    }
}
