/*
 * Builds a colored one-line summary of recipients as first names followed by the last four digits
 * of their mobile numbers, and puts it in a TextView. The list can gain one extra person who is
 * not yet among the active recipients. The combined list is sorted through
 * Person.sortPeopleByName, then each qualifying person adds a name span in the normal color and a
 * digits span in the highlight color.
 */
package com.elrinix.planningcenteronline.messaging;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberReferenceInfoFormatter {

    private int normalColor;

    private int highlightColor;

    /**
     * Both colors are resolved once, when the formatter is created, and are reused for every call.
     */
    public PhoneNumberReferenceInfoFormatter(Context context) {
        normalColor = ContextCompat.getColor(context, R.color.compose_message_text_color);
        highlightColor = ContextCompat.getColor(context, R.color.compose_message_text_highlight_color);
    }

    public void setReferenceText(List<Person> sourcePeople, Person personWithoutPhoneNumber, TextView targetTextView) {
        List<Person> peopleToShow = new ArrayList<>();
        boolean personToAddAlreadyInList = false;
        for (Person recipient : sourcePeople) {
            peopleToShow.add(recipient);
            // Only an entry that is not excluded counts as already present. If the matching entry
            // is excluded, the extra person is appended again.
            if ((personWithoutPhoneNumber != null) && (recipient.getId() == personWithoutPhoneNumber.getId()) && !recipient.isExcluded()) {
                personToAddAlreadyInList = true;
            }
        }
        // The extra person is added only if they now have a mobile number, so a null person or one
        // still without a number changes nothing.
        if (!personToAddAlreadyInList && (personWithoutPhoneNumber != null) && personWithoutPhoneNumber.hasMobilePhoneNumber()) {
            peopleToShow.add(personWithoutPhoneNumber);
        }
        Person.sortPeopleByName(peopleToShow);

        SpannableStringBuilder buf = new SpannableStringBuilder();
        for (Person person : peopleToShow) {
            // People who are excluded, have no mobile number or have an empty first name add
            // nothing, not even a separator.
            if (!person.isExcluded() && person.hasMobilePhoneNumber() && !TextUtils.isEmpty(person.getFirstName())) {
                if (buf.length() > 0) buf.append(" | ");
                String number = person.getFirstMobilePhoneNumberValue();
                // Only the last four characters are shown, so "555-123-4567" becomes "4567".
                // Numbers shorter than four characters add no name or digits.
                if ((number != null) && (number.length() >= 4)) {
                    int startNamePos = buf.length();
                    buf.append(person.getFirstName());
                    buf.append(" ");
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(normalColor);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the next " | ",
                    // from taking on this color.
                    buf.setSpan(colorSpan, startNamePos, buf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int startNumberPos = buf.length();
                    buf.append(number.substring(number.length() - 4));
                    colorSpan = new ForegroundColorSpan(highlightColor);
                    buf.setSpan(colorSpan, startNumberPos, buf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        targetTextView.setText(buf);
    }

}
