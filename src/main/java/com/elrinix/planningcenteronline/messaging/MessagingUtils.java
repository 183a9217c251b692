/*
 * Static helpers for composing and sending group text messages through the device's SMS app.
 * sendSmsToPeople joins the recipients' first mobile numbers into an smsto: URI and builds the
 * body with buildSmsBody, which reads the include-reference preference. Two boolean flags are kept
 * in the default shared preferences, and both default to true when never set. The two alert
 * helpers show a titled message dialog for an empty message or an empty recipient list.
 */
package com.elrinix.planningcenteronline.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineAlertDialogFragment;

import java.util.List;

public class MessagingUtils {

    /**
     * Returns false unconditionally, so no caller can see messaging as disabled.
     */
    public static boolean isMessagingDisabled() {
        return false;
    }

    public static boolean isTelephonyAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * The reference block is added only when the preference is on and the reference text is
     * non-empty. The attribution is added whenever it is non-null, so an empty attribution still
     * adds two newlines. For example, "Hi" with reference "Ann 4567" and attribution "Sent by Sam"
     * gives "Hi", a ruled divider line, "Ann 4567", a blank line, then "Sent by Sam".
     */
    public static String buildSmsBody(Context context, String messageText, String phoneNumberReferenceInfo, String attribution) {
        StringBuilder buf = new StringBuilder();
        buf.append(messageText);
        if (isIncludePhoneNumberReference(context) && !TextUtils.isEmpty(phoneNumberReferenceInfo)) {
            buf.append("\n_________________________________\n");
            buf.append(phoneNumberReferenceInfo);
        }
        if (attribution != null) {
            buf.append("\n\n");
            buf.append(attribution);
        }
        return buf.toString();
    }

    /**
     * People who are excluded or have no mobile number are skipped, and ';' goes only between kept
     * numbers. For example, Ann 555-1111, an excluded Bob and Cat 555-2222 give
     * "555-1111;555-2222". An empty list or no qualifying people gives "".
     */
    private static String buildRecipientList(List<Person> recipients) {
        StringBuilder buf = new StringBuilder();
        for (Person recipient : recipients) {
            if (!recipient.isExcluded() && recipient.hasMobilePhoneNumber()) {
                if (buf.length() > 0) buf.append(";");
                buf.append(recipient.getFirstMobilePhoneNumberValue());
            }
        }
        return buf.toString();
    }

    public static boolean hasText(CharSequence sequence) {
        return !TextUtils.isEmpty(sequence);
    }


    /**
     * An empty recipient string still launches the intent with a bare "smsto:" URI. startActivity
     * throws ActivityNotFoundException when no installed app handles ACTION_SENDTO for that URI.
     */
    public static void sendSmsToPeople(Context context,  List<Person> peopleToMessage, String messageText, String phoneNumberReferenceInfo, String attribution) {
        String recipients = buildRecipientList(peopleToMessage);
        String smsBody = buildSmsBody(context, messageText, phoneNumberReferenceInfo, attribution);
        Uri smsUri = Uri.parse("smsto:" + recipients);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        // "sms_body" is the extra key that SMS apps read as the prefilled message text.
        sendIntent.putExtra("sms_body", smsBody);
        context.startActivity(sendIntent);
    }

    private static final String INCLUDE_PHONE_NUMBER_REFERENCE_KEY = "com.elrinix.planningcenteronline.messaging.INCLUDE_PHONE_NUMBER_REFERENCE_KEY";
    public static boolean isIncludePhoneNumberReference(Context context) {
        // Defaults to true, so the reference block is added until the user turns it off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(INCLUDE_PHONE_NUMBER_REFERENCE_KEY, true);
    }
    public static void setIncludePhoneNumberReference(Context context, boolean shouldInclude) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after this already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(INCLUDE_PHONE_NUMBER_REFERENCE_KEY, shouldInclude).apply();
    }

    private static final String REFRESH_PEOPLE_FOR_ADD_RECIPIENT_KEY = "com.elrinix.planningcenteronline.messaging.REFRESH_PEOPLE_FOR_ADD_RECIPIENT_KEY";
    public static boolean isRefreshPeopleForAddRecipient(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REFRESH_PEOPLE_FOR_ADD_RECIPIENT_KEY, true);
    }
    public static void setRefreshPeopleForAddRecipient(Context context, boolean shouldRefresh) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(REFRESH_PEOPLE_FOR_ADD_RECIPIENT_KEY, shouldRefresh).apply();
    }

    public static void showNoMessageContentAlert(FragmentManager fragmentManager) {
        PlanningCenterOnlineAlertDialogFragment alertDialog = PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.message_text_no_message_content_alert_title, R.string.message_text_no_message_content_alert_message);
        // Both alert helpers show their dialog under the same tag.
        alertDialog.show(fragmentManager, PlanningCenterOnlineAlertDialogFragment.TAG);
    }

    public static void showNoRecipientsAlert(FragmentManager fragmentManager) {
        PlanningCenterOnlineAlertDialogFragment alertDialog = PlanningCenterOnlineAlertDialogFragment.newInstance(R.string.message_text_no_recipients_alert_title, R.string.message_text_no_recipients_alert_message);
        alertDialog.show(fragmentManager, PlanningCenterOnlineAlertDialogFragment.TAG);
    }

}
