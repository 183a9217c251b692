/*
 * Composes and sends an email to a set of people. Recipient ids come from the arguments, or from a
 * person emailer loaded through the view model. Templates come from a loader and fill an editable
 * WebView, and sending reads the body HTML back through JavaScript before passing it to the view
 * model. View model LiveData drives the recipient-loading spinner, the sending indicator and the
 * send result, which closes the activity on success. Template choices and send confirmations
 * arrive as Otto events. Recipient ids, the emailer and the selected template id are saved across
 * recreation, and bodyApplied stops a restored template being reloaded into a view that already
 * shows it.
 */
package com.elrinix.planningcenteronline.people.sendmessages;

import android.app.Activity;
import android.content.Intent;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.content.people.loaders.PeopleEmailTemplatesLoader;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PersonEmailer;
import com.elrinix.pco.utils.AndroidRuntimeUtils;
import com.elrinix.planningcenteronline.analytics.AnalyticsManager;
import com.elrinix.planningcenteronline.animation.PCOAnimationUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment;
import com.elrinix.planningcenteronline.people.EmailTemplateSelectionFragment;
import com.elrinix.planningcenteronline.people.events.EmailTemplateSelectedEvent;
import com.elrinix.planningcenteronline.people.sendmessages.events.ConfirmSendPeopleEmailEvent;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class ComposePeopleEmailFragment extends PlanningCenterOnlineBaseFragment {

	@BindView(R.id.recipient_summary_section)
	protected View recipientSummarySection;

	@BindView(R.id.loading_recipients_indicator)
	protected View loadingRecipientsIndicator;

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

	@BindView(R.id.processing_indicator)
	protected View sendingEmailIndicator;

	private ComposePeopleEmailViewModel viewModel;

	private PeopleFilter peopleFilter;
	/**
	 * The emailer is loaded only when this is true and only on first creation; without it,
	 * personEmailer stays null unless restored, and the recipient picker does nothing.
	 */
	private boolean initializeRecipients;
	/**
	 * These ids are counted, summarized and sent; they are cleared and refilled in place when the
	 * emailer loads or the picker returns.
	 */
	private ArrayList<Integer> peopleWithEmailIds = new ArrayList<Integer>();
	private final ArrayList<Integer> peopleWithoutEmailIds = new ArrayList<Integer>();
	private String templateTypesToShow;
	private boolean showSendConfirmation;
	private boolean allowRecipientEditing;
	/**
	 * -1 means no template has been chosen yet, and the loader then picks the first non-header
	 * entry.
	 */
	private int selectedTemplateId = -1;
	/**
	 * This list is handed to the selection dialog; the loader fills it, and selection events mark
	 * exactly the chosen entry as selected.
	 */
	private final ArrayList<EmailTemplate> templates = new ArrayList<EmailTemplate>();
	private PersonEmailer personEmailer;
	/**
	 * Mirrors the sending indicator; sendEmailIfIdle checks it so that a tap or confirmation
	 * during a running send is dropped.
	 */
	private boolean sendingEmail = false;
	/**
	 * Whether the current WebView holds a template. A new view starts blank.
	 */
	private boolean bodyApplied = false;

	protected PlansApi plansApi = ApiFactory.getInstance().getPlansApi();
	protected PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();
	protected OrganizationDataHelper organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();
	protected PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

	/**
	 * Registered as a field initializer because the Activity Result API requires registration
	 * before the fragment is created.
	 */
	private final ActivityResultLauncher<Intent> recipientPickerLauncher =
			registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(),
					this::onRecipientsPicked
			);

	/**
	 * All options go into the arguments so they survive recreation; passing recipientIds with
	 * initializeRecipients false sends to a fixed list.
	 */
	public static ComposePeopleEmailFragment newInstance(PeopleFilter peopleFilter, boolean initializeRecipients,
															 ArrayList<Integer> recipientIds,
															 String recipientTemplateTypes, boolean showSendConfirmation,
															 boolean allowRecipientEditing) {
		ComposePeopleEmailFragment fragment = new ComposePeopleEmailFragment();
		Bundle b = new Bundle();
		b.putParcelable("people_filter",peopleFilter);
		b.putBoolean("initialize_recipients",initializeRecipients);
		b.putIntegerArrayList("people_with_email_ids",recipientIds);
		b.putString("template_types_to_show",recipientTemplateTypes);
		b.putBoolean("show_send_email_confirmation",showSendConfirmation);
		b.putBoolean("allow_recipient_editing",allowRecipientEditing);
		fragment.setArguments(b);
		return fragment;
	}


	@Override
	protected void onInitialize() {
		AnalyticsManager.getInstance().trackItemEvent(getActivity(), ComposePeopleEmailFragment.class, "Compose People Email", null);
	}

	/**
	 * A confirmed send still goes through the idle check, so it cannot overlap a send already in
	 * progress.
	 */
	@Subscribe
	public void onConfirmSendPeopleEmail(ConfirmSendPeopleEmailEvent event) {
		sendEmailIfIdle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		peopleFilter = getArguments().getParcelable("people_filter");
		initializeRecipients = getArguments().getBoolean("initialize_recipients");
		peopleWithEmailIds = getArguments().getIntegerArrayList("people_with_email_ids");
		templateTypesToShow = getArguments().getString("template_types_to_show");
		showSendConfirmation = getArguments().getBoolean("show_send_email_confirmation");
		allowRecipientEditing = getArguments().getBoolean("allow_recipient_editing");
		setHasOptionsMenu(true);
		// Without this registration, neither @Subscribe handler receives its events.
		getScopedBus().register(this);

		// Scoped to this fragment, so loading state, sending state and the emailer LiveData
		// outlive configuration changes.
		viewModel = new ViewModelProvider(this).get(ComposePeopleEmailViewModel.class);
		viewModel.getRecipientsLoading().observe(this, (isLoading) -> onRecipientLoadingChanged(isLoading));
		// After recreation the emailer is taken from saved state in onCreateView instead of being
		// loaded again.
		if (savedInstanceState == null && initializeRecipients) {
			viewModel.loadEmailer(peopleFilter,true).observe(this, (emailer) -> onEmailerLoaded(emailer));
		}
		viewModel.getSending().observe(this, (sending) -> onSendingChanged(sending));
		viewModel.getSendResult().observe(this, (resultCode) -> onSendFinished(resultCode));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.compose_email, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Saved values override the ones derived from the arguments; the saved id list replaces
		// the field object itself.
		if (savedInstanceState != null) {
			personEmailer = savedInstanceState.getParcelable("saved_person_emailer");
			peopleWithEmailIds = savedInstanceState.getIntegerArrayList("saved_people_with_email_ids");
			selectedTemplateId = savedInstanceState.getInt("saved_selected_email_template_id",-1);
		}

		View view = inflater.inflate(R.layout.compose_email, container, false);
		ButterKnife.bind(this, view);
		// A newly inflated WebView is blank, so the flag is reset here; the loader's
		// restored-selection branch uses it to decide whether to reapply the body.
		bodyApplied = false;

		// Without editing rights, the section gets no click listener and is disabled.
		if (allowRecipientEditing) {
			recipientSummarySection.setOnClickListener(this::onRecipientSummaryClicked);
		} else {
			recipientSummarySection.setEnabled(false);
		}

		selectEmailTemplateSection.setOnClickListener(this::onTemplateSectionClicked);

		if (AndroidRuntimeUtils.isNightMode(getActivity())) {
			messageBody.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.compose_email_message_body_night_mode_background_color));
		}

		// JavaScript is needed both for the night-mode text colour and for reading the body back
		// in requestBodyAndSend.
		messageBody.getSettings().setJavaScriptEnabled(true);
		messageBody.getSettings().setDefaultTextEncodingName("UTF-8");
		messageBody.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A page can finish loading after the fragment has been detached, so the activity
				// is checked before it is used.
				if (getActivity() != null) {
					if (AndroidRuntimeUtils.isNightMode(getActivity())) {
						view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
					}
				}
			}

			// Navigation away from the editable message body is blocked
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

		// Shows the count of the ids known so far, from the arguments or saved state, before the
		// emailer arrives.
		updateRecipientSummary();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("saved_person_emailer",personEmailer);
		outState.putIntegerArrayList("saved_people_with_email_ids",peopleWithEmailIds);
		outState.putInt("saved_selected_email_template_id",selectedTemplateId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.send:
				attemptSend();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On recreation, initLoader reuses the existing loader with id 2 and delivers its data
		// again, which is why onLoadFinished has a branch for a restored selection.
		LoaderManager.getInstance(this).initLoader(2, null, templateLoaderCallbacks);
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

	}

	/**
	 * Checks run in order: there must be recipients, then a non-empty subject, then the message
	 * goes either to the confirmation dialog or straight to sending. Example: two recipients,
	 * subject "Hi" and showSendConfirmation false lead directly to sendEmailIfIdle.
	 */
	private void attemptSend() {
		if (peopleWithEmailIds.size() > 0) {
			if (hasMessageSubject()) {
				if (showSendConfirmation) {
					showConfirmSendDialog();
				} else {
					sendEmailIfIdle();
				}
			} else {
				showInvalidEmailAlert();
			}
		} else {
			showNoRecipientsAlert();
		}
	}


	/**
	 * A subject made only of spaces counts as present; only an empty string fails.
	 */
	private boolean hasMessageSubject() {
		return messageSubject.getText() != null && !messageSubject.getText().toString().equals("");
	}

	/**
	 * Cancelling leaves everything unchanged. On OK, the checked ids replace the id list and trim
	 * the emailer's people to those ids. People added in the picker whose ids are not yet present
	 * are then appended, and the list is re-sorted by name.
	 */
	private void onRecipientsPicked(ActivityResult result) {
		if (result.getResultCode() == Activity.RESULT_OK) {
			ArrayList<Integer> checkedIds = result.getData().getIntegerArrayListExtra("recipient_ids_result");
			if (checkedIds != null) {
				peopleWithEmailIds.clear();
				peopleWithEmailIds.addAll(checkedIds);
				ArrayList<Person> checkedPeople = new ArrayList<Person>();
				// openRecipientPicker launches only when personEmailer is set, so it is available
				// here.
				for (Person p : personEmailer.getPeopleWithEmails()) {
					if (peopleWithEmailIds.contains(p.getId())) {
						checkedPeople.add(p);
					}
				}
				personEmailer.setPeopleWithEmails(checkedPeople);
				Person.sortPeopleByName(personEmailer.getPeopleWithEmails());
			}

			ArrayList<Person> addedPeople = result.getData().getParcelableArrayListExtra("added_people_result");
			if (addedPeople != null && addedPeople.size() > 0) {
				// Membership is checked against the emailer's ids as they stood before this loop.
				List<Integer> currentIds = personEmailer.getPeopleWithEmailIds();
				boolean changedList = false;
				for (Person p : addedPeople) {
					if (!currentIds.contains(p.getId())) {
						personEmailer.getPeopleWithEmails().add(p);
						changedList = true;
					}
				}
				if (changedList) {
					Person.sortPeopleByName(personEmailer.getPeopleWithEmails());
				}
			}
			updateRecipientSummary();
		}
	}

	/**
	 * The LiveData holds null before its first value, and null counts as not loading.
	 */
	private void onRecipientLoadingChanged(Boolean isLoading) {
		setRecipientsLoading(isLoading != null ? isLoading : false);
	}

	/**
	 * A null value counts as not sending.
	 */
	private void onSendingChanged(Boolean isSending) {
		setSendingIndicator(isSending != null ? isSending : false);
	}

	private void onRecipientSummaryClicked(View v) {
		openRecipientPicker();
	}

	private void onTemplateSectionClicked(View v) {
		showTemplateSelection();
	}

	/**
	 * evaluateJavascript returns the value JSON-encoded as a quoted string, which is why the
	 * result goes through a conversion step instead of straight to the view model.
	 */
	private void sendWithBodyHtml(String rawHtml) {
		String html = EmailTemplate.convertBodyHtmlStringToFormattedHtml(rawHtml);
		viewModel.sendEmail(peopleWithEmailIds,messageSubject.getText().toString(),html);
	}

	/**
	 * A null emailer means loading failed: the alert is shown and both id lists keep their
	 * previous contents; otherwise both are refilled in place.
	 */
	private void onEmailerLoaded(PersonEmailer emailer) {
		personEmailer = emailer;
		if (personEmailer == null) {
			showAlert(getString(R.string.people_email_loading_error_text),null);
		} else {
			peopleWithEmailIds.clear();
			peopleWithEmailIds.addAll(personEmailer.getPeopleWithEmailIds());
			peopleWithoutEmailIds.clear();
			peopleWithoutEmailIds.addAll(personEmailer.getPeopleWithoutEmailIds());
		}
		updateRecipientSummary();
	}

	/**
	 * On success, exactly one recipient gets the singular message; otherwise the plural format
	 * receives the count, so 3 recipients give the plural text with 3. RESULT_OK is then set and
	 * the activity closes. A failure code or a null result shows only the failure toast and leaves
	 * the draft in place.
	 */
	private void onSendFinished(Integer resultCode) {
		if (resultCode != null) {
			if (ApiUtils.getInstance().isSuccessCode(resultCode)) {
				int numRecipients = peopleWithEmailIds.size();
				String toastMessage = numRecipients == 1 ? getString(R.string.people_email_send_success_message_single) : String.format(getString(R.string.people_email_send_success_message_plural), numRecipients);
				Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), R.string.people_email_send_failure_message, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), R.string.people_email_send_failure_message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets the subject and replaces the whole page with the template body inside a contenteditable
	 * div, so the body can be edited in place. It then records that this view now shows a
	 * template.
	 */
	protected void applyTemplate(EmailTemplate template) {
		messageSubject.setText(template.getSubject());
		String html = "<html><body><div id=\"content\" contenteditable=\"true\">" + template.getHtmlBody() + "</div>\n</body></html>";
		messageBody.loadDataWithBaseURL("http://bogus.base.url", html, "text/html; charset=utf-8", "UTF-8", null);
		bodyApplied = true;
	}

	/**
	 * The parameter is a loading flag, so true disables the section and false enables it.
	 */
	protected void setTemplateSectionEnabled(boolean isLoading) {
		selectEmailTemplateSection.setEnabled(!isLoading);
	}

	/**
	 * Keeps sendingEmail in step with the indicator, so the idle check follows both the immediate
	 * set in requestBodyAndSend and the view model's sending LiveData.
	 */
	protected void setSendingIndicator(boolean visible) {
		sendingEmail = visible;
		if (visible) {
			PCOAnimationUtils.showView(sendingEmailIndicator);
		} else {
			PCOAnimationUtils.hideView(sendingEmailIndicator);
		}
	}

	private void sendEmailIfIdle() {
		if (!sendingEmail) {
			requestBodyAndSend();
		}
	}

	/**
	 * The flag and indicator are set before the asynchronous JavaScript call, so a second tap
	 * during the round trip is already rejected.
	 */
	private void requestBodyAndSend() {
		setSendingIndicator(true);
		messageBody.evaluateJavascript("(function(){return document.body.innerHTML})();",(rawHtml) -> sendWithBodyHtml(rawHtml));
	}

	/**
	 * Does nothing until the emailer has been loaded or restored; the picker receives copies of
	 * both people lists.
	 */
	protected void openRecipientPicker() {
		if (personEmailer == null) {
			return;
		}
		Intent i = MessagePeopleRecipientsActivity.createIntent(organizationDataHelper.getCurrentOrganizationId(getActivity()), new ArrayList<>(personEmailer.getPeopleWithEmails()),
				new ArrayList<>(personEmailer.getPeopleWithoutEmails()), 0, getActivity());
		recipientPickerLauncher.launch(i);
	}

	/**
	 * The dialog shares the templates list, and the user's choice comes back as an
	 * EmailTemplateSelectedEvent.
	 */
	protected void showTemplateSelection() {
		EmailTemplateSelectionFragment.newInstance(templates).show(getChildFragmentManager(), EmailTemplateSelectionFragment.TAG);
	}

	/**
	 * While loading, the section is disabled and the count is made INVISIBLE rather than GONE, so
	 * its space stays reserved while the spinner shows.
	 */
	private void setRecipientsLoading(boolean isLoading) {
		recipientSummarySection.setEnabled(!isLoading);
		if (isLoading) {
			recipientCountInfo.setVisibility(View.INVISIBLE);
			loadingRecipientsIndicator.setVisibility(View.VISIBLE);
		} else {
			recipientCountInfo.setVisibility(View.VISIBLE);
			loadingRecipientsIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Skips the update while detached, being removed or before views are bound, for example when a
	 * callback arrives late. One id shows "1" with the singular summary; zero or several ids use
	 * the plural summary.
	 */
	protected void updateRecipientSummary() {
		if (isAdded() && !isRemoving() && recipientCountInfo != null && recipientSummaryInfo != null) {
			recipientCountInfo.setText(Integer.toString(peopleWithEmailIds.size()));
			recipientSummaryInfo.setText(peopleWithEmailIds.size() == 1 ? getResources().getString(R.string.people_email_selected_single_summary_text) : getResources().getString(R.string.people_email_selected_summary_text));
		}
	}

	private void showInvalidEmailAlert() {
		PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.email_people_invalid_email_title,R.string.email_people_invalid_email_message).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
	}

	private void showNoRecipientsAlert() {
		PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.person_email_no_recipients_alert_title,R.string.person_email_no_recipients_alert_message).show(getChildFragmentManager(), PlanningCenterOnlineAlertDialogFragment.TAG);
	}

	private void showConfirmSendDialog() {
		ConfirmSendPeopleEmailDialogFragment.newInstance(peopleWithEmailIds.size()).show(getChildFragmentManager(), ConfirmSendPeopleEmailDialogFragment.TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set only when the fragment sits directly in an activity, not when it is
		// nested inside another fragment.
		if (actionBarController != null && getParentFragment() == null) {
			actionBarController.setTitleResource(R.string.email_people_compose_title);
		}
	}


	private final LoaderManager.LoaderCallbacks<List<EmailTemplate>> templateLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<EmailTemplate>>() {
		@Override
		public Loader<List<EmailTemplate>> onCreateLoader(int id, Bundle args) {
			// The argument is a loading flag, so true disables template selection until the
			// templates arrive.
			setTemplateSectionEnabled(true);
			return new PeopleEmailTemplatesLoader(getActivity(), templateTypesToShow, peopleApi);
		}

		@Override
		public void onLoadFinished(Loader<List<EmailTemplate>> loader, List<EmailTemplate> templates) {
			EmailTemplate selectedTemplate = null;
			if (templates != null && templates.size() > 0) {
				// With no saved selection, the first non-header template is selected and applied.
				// With a saved selection, the list is replaced and the saved template's body is
				// reapplied, while the restored subject is kept.
				if (selectedTemplateId == -1) {
					// Header entries are skipped; if every entry is a header, nothing is selected
					// or applied and the id stays -1.
					for (EmailTemplate t : templates) {
						if (!t.isHeader()) {
							selectedTemplateId = t.getId();
							selectedTemplate = t;
							break;
						}
					}
					ComposePeopleEmailFragment.this.templates.clear();
					for (EmailTemplate t : templates) {
						t.setSelected(t.getId() == selectedTemplateId);
						ComposePeopleEmailFragment.this.templates.add(t);
					}
					if (selectedTemplate != null) {
						applyTemplate(selectedTemplate);
					}

				} else {
					ComposePeopleEmailFragment.this.templates.clear();
					ComposePeopleEmailFragment.this.templates.addAll(templates);
					for (EmailTemplate t : templates) {
						// bodyApplied is true when this view already shows a template, so the body
						// is not reloaded. Before applyTemplate overwrites the subject, any
						// subject the user typed is saved and then put back.
						if (!bodyApplied && t.getId() == selectedTemplateId) {
							String subject = messageSubject.getText().toString();
							applyTemplate(t);
							messageSubject.setText(subject);
							break;
						}
					}
				}
			} else {
				// With no templates, whether null or empty, a default body with greeting and
				// signature merge fields is applied and an alert is shown; selectedTemplateId is
				// left as it was.
				EmailTemplate blankEmailTemplate = new EmailTemplate();
				String htmlBody = "<h2 class='intro_head'>Hi {{to.first_name}},</h2>" +
						"<p><br></p>" +
						"<p class='salutation'>{{from.signature}}</p>";
				blankEmailTemplate.setHtmlBody(htmlBody);
				applyTemplate(blankEmailTemplate);
				showAlert(getString(R.string.email_people_unable_to_get_templates), null);
			}
			// Re-enables template selection once loading has finished, whatever the outcome.
			setTemplateSectionEnabled(false);

		}

		@Override
		public void onLoaderReset(Loader<List<EmailTemplate>> loader) {}
	};

	/**
	 * Only the matching entry is marked selected and applied, which replaces both subject and
	 * body; if no id matches, every entry becomes unselected and the draft is unchanged.
	 */
	@Subscribe
	public void onEmailTemplateSelected(EmailTemplateSelectedEvent event) {
		for (EmailTemplate t : templates) {
			if (t.getId() == event.emailTemplate.getId()) {
				t.setSelected(true);
				selectedTemplateId = t.getId();
				applyTemplate(t);
			} else {
				t.setSelected(false);
			}
		}
	}

}
