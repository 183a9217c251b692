/*
 * Shows a warning dialog about a calendar subscription address built from the ical code given to
 * newInstance, and offers three choices. The positive button opens a web calendar page in the
 * browser, passing the encoded webcal address as its cid parameter. The neutral button copies that
 * webcal address to the clipboard and reports success or failure in an alert. The negative button
 * only dismisses the dialog. Both link actions read the code back from the fragment arguments, so
 * the fragment has to be created through newInstance.
 */
package com.elrinix.planningcenteronline.sidemenu;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.utils.UserAlertUtils;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseDialogFragment;

import androidx.appcompat.app.AlertDialog;

public class CalendarLinkWarningAlertDialogFragment extends PlanningCenterOnlineBaseDialogFragment {
    public static final String TAG = CalendarLinkWarningAlertDialogFragment.class.getSimpleName();


    private void copyCalendarLinkToClipboard() {
        // getActivity() is used directly, so this must run while the fragment is attached; it is
        // called only from the neutral button's handler. A null clipboard service takes the
        // failure alert path.
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // The label is the clip's description, and the text is the webcal address with the
            // code appended. For example, the code abc gives an address ending in /ical/pnb/abc.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(
                    getString(R.string.calendar_link_copy_description_text),
                    "webcal://calendar.example/ical/pnb/" + getArguments().getString("ical_code")));
            UserAlertUtils.showAlert(getActivity(), getString(R.string.calendar_link_copy_succeeded_text), null);
        } else {
            UserAlertUtils.showAlert(getActivity(), getString(R.string.calendar_link_copy_failed_text), null);
        }
    }

    /**
     * The code is kept in the arguments Bundle, which survives re-creation of the fragment, not in
     * a field.
     */
    public static CalendarLinkWarningAlertDialogFragment newInstance(String iCalCode) {
        CalendarLinkWarningAlertDialogFragment fragment = new CalendarLinkWarningAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("ical_code", iCalCode);
        fragment.setArguments(args);
        return fragment;
    }

    private void openCalendarLinkInBrowser() {
        // Uri.encode percent-encodes the whole webcal address, including its colon and slashes, so
        // it travels as a single query value. For example, ':' becomes %3A.
        String url = String.format("https://www.google.com/calendar/r?cid=%s",
                Uri.encode("webcal://calendar.example/ical/pnb/" + getArguments().getString("ical_code")));
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Each button handler calls one of the fragment's private helpers; only the negative one
        // calls dismiss explicitly.
        Dialog ad = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.calendar_link_warning_title_text)
                .setMessage(R.string.calendar_link_warning_message_text)
                .setPositiveButton(R.string.calendar_link_warning_positive_label_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openCalendarLinkInBrowser();
                            }
                        })
                .setNeutralButton(R.string.calendar_link_warning_neutral_label_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                copyCalendarLinkToClipboard();
                            }
                        })
                .setNegativeButton(R.string.calendar_link_warning_negative_label_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                .create();
        return ad;
    }
}
