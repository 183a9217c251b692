/*
 * Builds the list shown for choosing a welcome email. It fetches the email templates from the
 * people API, keeps those of the Welcome kind, and groups them under header entries for the
 * person, then the organization, then the default set. A No Welcome Email entry with id 0 always
 * ends the list, and one non-header entry is then marked selected.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.EmailTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WelcomeEmailTemplatesLoader extends AsyncTaskLoaderBase<List<EmailTemplate>> {

    public static final String TAG = "WelcomeEmailTemplatesLoader";

    private int organizationId;

    private String organizationName;

    private String personName;

    private int selectedTemplateId;

    private PeopleApi peopleApi;

    public WelcomeEmailTemplatesLoader(Context context, int organizationId, String organizationName,
                                       String personName, int selectedTemplateId, PeopleApi peopleApi) {
        super(context);
        this.organizationId = organizationId;
        this.organizationName = organizationName;
        this.personName = personName;
        this.selectedTemplateId = selectedTemplateId;
        this.peopleApi = peopleApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // no op
    }

    @Override
    protected void onReleaseResources(List<EmailTemplate> data) {
        // no op
    }

    @Override
    public List<EmailTemplate> loadInBackground() {
        List<EmailTemplate> emailTemplates = null;
        List<EmailTemplate> templatesForAdapter = new ArrayList<>();
        try {
            emailTemplates = peopleApi.getEmailTemplates(getContext());
        } catch (Exception e) {
            // A failed fetch is only logged; the method carries on and returns a list holding just
            // the No Welcome Email entry.
            Log.e(TAG, "Error getting email templates: " + e);
        }
        if (emailTemplates != null && emailTemplates.size() > 0) {
            List<EmailTemplate> personGroupTemplates = new ArrayList<>();
            List<EmailTemplate> organizationGroupTemplates = new ArrayList<>();
            List<EmailTemplate> pcoGroupTemplates = new ArrayList<>();
            for (EmailTemplate emailTemplate : emailTemplates) {
                if ("Welcome".equals(emailTemplate.getKind())) {
                    // Templates with no owner type form the default group and Person-owned ones
                    // form the person group. Organization-owned templates are kept only when the
                    // owner id equals organizationId, and any other owner type is dropped.
                    if (emailTemplate.getTemplateOwnerType() == null) {
                        pcoGroupTemplates.add(emailTemplate);
                    } else {
                        if (emailTemplate.getTemplateOwnerType().equals("Person")) {
                            personGroupTemplates.add(emailTemplate);
                        } else if (emailTemplate.getTemplateOwnerType().equals("Organization") && emailTemplate.getTemplateOwnerId() == organizationId) {
                            organizationGroupTemplates.add(emailTemplate);
                        }
                    }
                }
            }
            if (personGroupTemplates.size() > 0) {
                EmailTemplate emailTemplate = new EmailTemplate();
                // The ternary covers the whole concatenation, so a null name yields an empty
                // subject instead of just leaving the name out, while a name such as Youth gives
                // YOUTH WELCOME EMAILS. Headers get id -1 and are skipped by the selection loops
                // below.
                emailTemplate.setSubject(personName == null ? "" : personName.toUpperCase(Locale.US) + " WELCOME EMAILS");
                emailTemplate.setHeader(true);
                emailTemplate.setId(-1);
                templatesForAdapter.add(emailTemplate);
                templatesForAdapter.addAll(personGroupTemplates);
            }
            if (organizationGroupTemplates.size() > 0) {
                EmailTemplate emailTemplate = new EmailTemplate();
                emailTemplate.setSubject(organizationName == null ? "" : organizationName.toUpperCase(Locale.US) + " WELCOME EMAILS");
                emailTemplate.setHeader(true);
                emailTemplate.setId(-1);
                templatesForAdapter.add(emailTemplate);
                templatesForAdapter.addAll(organizationGroupTemplates);
            }
            if (pcoGroupTemplates.size() > 0) {
                EmailTemplate emailTemplate = new EmailTemplate();
                emailTemplate.setSubject("PLANNING CENTER WELCOME EMAIL");
                emailTemplate.setHeader(true);
                emailTemplate.setId(-1);
                templatesForAdapter.add(emailTemplate);
                templatesForAdapter.addAll(pcoGroupTemplates);
            }
        }
        // This entry is added after the groups, so it is always last, and its id 0 lets a caller
        // pass selectedTemplateId 0 to choose no email.
        EmailTemplate emailTemplate = new EmailTemplate();
        emailTemplate.setSubject("No Welcome Email");
        emailTemplate.setId(0);
        templatesForAdapter.add(emailTemplate);
        boolean selected = false;
        // check if selection matches template
        for (EmailTemplate templateForAdapter : templatesForAdapter) {
            // Headers are skipped, so only real templates and the none entry can match, and the
            // first match wins. For example, with selectedTemplateId 12 and template 12 in the
            // organization group, that entry is selected and the loop stops.
            if (!templateForAdapter.isHeader()) {
                if (selectedTemplateId == templateForAdapter.getId()) {
                    templateForAdapter.setSelected(true);
                    selected = true;
                    break;
                }
            }
        }
        // if not found, then just select the first non header template if there
        if (!selected) {
            // When nothing matches, as with an id not in the list, the first non-header entry is
            // chosen instead: the first template of the earliest group, or the none entry when no
            // templates were kept.
            for (EmailTemplate templateForAdapter : templatesForAdapter) {
                if (!templateForAdapter.isHeader()) {
                    templateForAdapter.setSelected(true);
                    break;
                }
            }
        }
        return templatesForAdapter;
    }
}
