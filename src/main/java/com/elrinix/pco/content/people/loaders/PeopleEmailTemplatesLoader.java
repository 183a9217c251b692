/*
 * Fetches all email templates, keeps those whose kind appears in the comma-separated
 * templateKinds, and returns them grouped under header rows. Groups come in a fixed order:
 * Scheduling, Signup Sheets, General, Welcome. Each non-empty group is preceded by a built
 * template with the header flag set, id -1 and the group name as subject. Templates keep their
 * fetched order within a group. A failed fetch or an empty result yields an empty list.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PeopleEmailTemplatesLoader extends AsyncTaskLoaderBase<List<EmailTemplate>> {

    public static final String TAG = "PeopleEmailTemplatesLoader";

    private final String templateKinds;
    private final PeopleApi peopleApi;

    public PeopleEmailTemplatesLoader(Context context, String templateKinds, PeopleApi peopleApi) {
        super(context);
        this.templateKinds = templateKinds;
        this.peopleApi = peopleApi;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {

    }

    @Override
    public List<EmailTemplate> loadInBackground() {
        List<EmailTemplate> prunedEmailTemplates = new ArrayList<>();
        List<EmailTemplate> emailTemplates = null;
        try {
            emailTemplates = peopleApi.getEmailTemplates(getContext());
        } catch (Exception e) {
            // The error is only logged. emailTemplates stays null and the method goes on to return
            // the empty list.
            Log.e(TAG, "Error getting email templates: " + e);
        }

        if (emailTemplates != null && emailTemplates.size() > 0) {
            List<EmailTemplate> welcome = new ArrayList<>();
            List<EmailTemplate> signup = new ArrayList<>();
            List<EmailTemplate> general = new ArrayList<>();
            List<EmailTemplate> scheduling = new ArrayList<>();
            // Kinds are compared whole and case-sensitively against these pieces through
            // List.contains.
            List<String> splitTemplateKinds = StringUtils.split(templateKinds, ",");
            for (EmailTemplate emailTemplate : emailTemplates) {
                // A template passes only if its kind is listed in templateKinds and also matches a
                // case below. A listed kind with no case is dropped.
                if (splitTemplateKinds.contains(emailTemplate.getKind())) {
                    switch (emailTemplate.getKind()) {
                        case "Welcome":
                            welcome.add(emailTemplate);
                            break;
                        // Both spellings land in the same Signup Sheets group.
                        case "SignUpSheets": // fall-through
                        case "SignupSheets":
                            signup.add(emailTemplate);
                            break;
                        case "General":
                            general.add(emailTemplate);
                            break;
                        case "Scheduling":
                            scheduling.add(emailTemplate);
                            break;
                    }
                }
            }

            // For example, templateKinds "General,Scheduling" with fetched kinds General, Welcome
            // and Scheduling gives a Scheduling header, the Scheduling template, a General header
            // and the General template. The Welcome template is dropped.
            if (scheduling.size() > 0) {
                EmailTemplate template = new EmailTemplate();
                template.setSubject("Scheduling");
                template.setHeader(true);
                // The id of -1 together with the header flag marks rows built here rather than
                // fetched.
                template.setId(-1);

                prunedEmailTemplates.add(template);
                prunedEmailTemplates.addAll(scheduling);
            }

            if (signup.size() > 0) {
                EmailTemplate template = new EmailTemplate();
                template.setSubject("Signup Sheets");
                template.setHeader(true);
                template.setId(-1);

                prunedEmailTemplates.add(template);
                prunedEmailTemplates.addAll(signup);
            }

            if (general.size() > 0) {
                EmailTemplate template = new EmailTemplate();
                template.setSubject("General");
                template.setHeader(true);
                template.setId(-1);

                prunedEmailTemplates.add(template);
                prunedEmailTemplates.addAll(general);
            }

            if (welcome.size() > 0) {
                EmailTemplate template = new EmailTemplate();
                template.setSubject("Welcome");
                template.setHeader(true);
                template.setId(-1);

                prunedEmailTemplates.add(template);
                prunedEmailTemplates.addAll(welcome);
            }
        }


        return prunedEmailTemplates;
    }


    @Override
    protected void onReleaseResources(List<EmailTemplate> data) {

    }
}
