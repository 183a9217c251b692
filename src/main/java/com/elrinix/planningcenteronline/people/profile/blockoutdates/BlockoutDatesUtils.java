package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import java.util.Calendar;

/**
 * Day-of-month and week-of-month wording for the repeat interval of a monthly blockout. Each
 * method reads the date of the calendar passed in, in that calendar's zone.
 */
public class BlockoutDatesUtils {

    private static final String[] WEEK_OF_MONTH_LABELS = new String[] {
            "first",
            "second",
            "third",
            "fourth",
            "last"
    };

    private BlockoutDatesUtils() {
    }

    /**
     * The day of the month as an English ordinal, for example "1st", "2nd", "3rd", "11th", "22nd".
     */
    public static String dayOfMonthOrdinal(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String suffix;
        if (day % 100 >= 11 && day % 100 <= 13) {
            suffix = "th";
        } else {
            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }
        }
        return day + suffix;
    }

    /**
     * Which occurrence of its weekday the date is in its month, as a word: "first" to "fourth",
     * or "last" for a fifth occurrence.
     */
    public static String weekOfMonthLabel(Calendar cal) {
        return WEEK_OF_MONTH_LABELS[weekOfMonthIndex(cal)];
    }

    /**
     * The week-of-month index, 0 to 4, of the date's weekday occurrence in its month. A fifth
     * occurrence is 4, the "last" one.
     */
    public static int weekOfMonthIndex(Calendar cal) {
        int index = (cal.get(Calendar.DAY_OF_MONTH) - 1) / 7;
        return Math.min(index, WEEK_OF_MONTH_LABELS.length - 1);
    }
}
