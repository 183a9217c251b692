/*
 * Fills two TextViews that summarise who a plan message will reach: one shows the recipient count,
 * and the other shows a sentence naming the recipient type and the included teams. The team part
 * is the single included category's name, or a count-based my-teams or all-teams string when more
 * than one is included. Two color spans, created once in the constructor from app color resources,
 * mark the type text in the normal color and the team text in the highlight color.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;

public class MessageRecipientInfoFormatter {

    private ForegroundColorSpan normalTextSpan;
    private ForegroundColorSpan highlightSpan;

    public MessageRecipientInfoFormatter(Context context) {
        normalTextSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.compose_message_text_color));
        highlightSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.compose_message_text_highlight_color));
    }

    /**
     * Returns null when the list is null or every category is excluded.
     */
    private PlanPersonCategory findFirstIncludedCategory(List<PlanPersonCategory> categories) {
        if (categories != null) {
            for (PlanPersonCategory category : categories) {
                if (! category.isExcluded()) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * A null list counts as zero included categories.
     */
    private int countIncludedCategories(List<PlanPersonCategory> categories) {
        int count = 0;
        if (categories != null) {
            for (PlanPersonCategory category : categories) {
                if (! category.isExcluded()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * who must not be null, since a switch on a null String throws NullPointerException; unknown
     * values add no type text, leaving only " in ". Example: who "Scheduled", count 3, two
     * included categories, myTeams false gives the plural scheduled-people string, " in ", then
     * the all-teams string formatted with 2.
     */
    public void updateRecipientInfo(
            Context context, int recipientCount, String who, List<PlanPersonCategory> categories,
            boolean myTeams, TextView numberOfRecipientsText, TextView selectedRecipientsText
    ) {
        numberOfRecipientsText.setText(Integer.toString(recipientCount));
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int recipientTypeStart = sb.length();
        switch (who) {
            case "Scheduled":
                sb.append((recipientCount == 1)
                        ? context.getString(R.string.message_plan_people_recipient_type_scheduled_people_single)
                        : context.getString(R.string.message_plan_people_recipient_type_scheduled_people)
                );
                break;
            case "NeededPositions":
                sb.append((recipientCount == 1)
                        ? context.getString(R.string.message_plan_people_recipient_type_needed_signups_single)
                        : context.getString(R.string.message_plan_people_recipient_type_needed_signups)
                );
                break;
            case "WaitingNotifications":
                sb.append((recipientCount == 1)
                        ? context.getString(R.string.message_plan_people_recipient_type_prepared_notifications_single)
                        : context.getString(R.string.message_plan_people_recipient_type_prepared_notifications)
                );
                break;
        }
        sb.append(" in ");
        int recipientTypeEnd = sb.length();
        int includeCount = countIncludedCategories(categories);
        // With exactly one included category, that category's trimmed name is shown; with none,
        // nothing follows " in ".
        if (includeCount == 1) {
            PlanPersonCategory category = findFirstIncludedCategory(categories);
            if (category != null) {
                sb.append(StringUtils.trimOrEmpty(category.getName()));
            }
        } else if (includeCount > 1) {
            if (myTeams) {
                sb.append(String.format(context.getString(R.string.message_plan_people_recipient_my_teams_text), includeCount));
            } else {
                sb.append(String.format(context.getString(R.string.message_plan_people_recipient_all_teams_text), includeCount));
            }
        }
        // The normal span covers the type text and " in "; the highlight span covers everything
        // appended after it, which is an empty range when no category is included.
        sb.setSpan(normalTextSpan, recipientTypeStart, recipientTypeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(highlightSpan, recipientTypeEnd, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectedRecipientsText.setText(sb);
    }

}
