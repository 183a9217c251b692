package com.elrinix.pco.api;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every method builds its own SimpleDateFormat per call because SimpleDateFormat is not
 * thread-safe. This lets the methods run on any thread. Bad patterns and unparseable input are
 * logged and give "", 0 or null rather than an exception.
 */
public class ApiDateUtils {
    private final static String[] monthNames = new String[] {"January", "February", "March", "April",
            "May", "June", "July", "August", "September", "October", "November", "December"};
    private final static String[] monthAbbreviations = new String[] {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };
    public final static String logTag = ApiDateUtils.class.getCanonicalName();

    /**
     * Same as formatApiDate, except the result is shown in the zone named by timeZone.
     */
    public static final String formatDateWithZone(String originalDate, String dayDateTimeFormatPattern, Locale locale, boolean shouldConvertFromGMT, String timeZone) {
        String formattedDate = "";
        try {
            // The Z is quoted, so it is matched as a literal character and carries no offset. The
            // zone comes only from setTimeZone, and without that call the device default zone is
            // assumed. Text after the Z is ignored, but fractional seconds before it make parsing
            // fail.
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            if (shouldConvertFromGMT) {
                originalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
            }
            DateFormat targetFormat = new SimpleDateFormat(dayDateTimeFormatPattern, locale);

            // An unknown zone ID makes TimeZone.getTimeZone fall back to GMT rather than fail.
            targetFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

            try {
                Date date = originalFormat.parse(originalDate);
                formattedDate = targetFormat.format(date);
            } catch (ParseException e) {
                Log.w(logTag,"Date parsing exception: "+originalDate);
            }
        } catch (NullPointerException e) {
            // This branch is also reached when originalDate is null, since parse rejects null with
            // a NullPointerException.
            Log.w(logTag,"formatApiPCODate(): Date format template cannot be null...skipping formatting.");
        } catch (IllegalArgumentException e) {
            Log.w(logTag,"formatApiPCODate(): Date format template is invalid...skipping formatting.");
        }
        return formattedDate;
    }

    /**
     * Takes a date string that came from the API, parses it, and formats it
     * for display, according to the given pattern
     * @param originalDate originalDate String coming in format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     * @param dayDateTimeFormatPattern date format pattern to use for display
     * @param locale optional Locale
     * @param originalIsGMT if true specifies that the date of origin is in the GMT timezone
     * @param resultIsGMT if true the result is formatted in the GMT timezone
     * @return the formatted representation
     */
    public static final String formatApiDate(String originalDate, String dayDateTimeFormatPattern, Locale locale, boolean originalIsGMT, boolean resultIsGMT) {
        String formattedDate = "";
        try {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            // For example, "T14:00:00Z" with originalIsGMT false on a device at UTC-5 is read as
            // 19:00 UTC. With true it is read as 14:00 UTC.
            if (originalIsGMT) {
                originalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
            }
            DateFormat targetFormat = new SimpleDateFormat(dayDateTimeFormatPattern, locale);
            // When false, the result is shown in the device default zone.
            if (resultIsGMT) {
                targetFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
            }
            try {
                Date date = originalFormat.parse(originalDate);
                formattedDate = targetFormat.format(date);
            } catch (ParseException e) {
                Log.w(logTag,"Date parsing exception: "+originalDate);
            }
        } catch (NullPointerException e) {
            Log.w(logTag,"formatApiPCODate(): Date format template cannot be null...skipping formatting.");
        } catch (IllegalArgumentException e) {
            Log.w(logTag,"formatApiPCODate(): Date format template is invalid...skipping formatting.");
        }
        return formattedDate;
    }

    public static final String formatRepeatUntilDate(String originalDate, String dayDateTimeFormatPattern, Locale locale) {
        String formattedDate = "";
        try {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Both formats use GMT so the calendar day never shifts. Midnight GMT formatted in a
            // zone west of GMT would show the previous day.
            originalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
            DateFormat targetFormat = new SimpleDateFormat(dayDateTimeFormatPattern, locale);
            targetFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
            try {
                Date date = originalFormat.parse(originalDate);
                formattedDate = targetFormat.format(date);
            } catch (ParseException e) {
                Log.w(logTag,"Date parsing exception: "+originalDate);
            }
        } catch (NullPointerException e) {
            Log.w(logTag,"formatAvailabilityConflictRepeatUntilDate(): Date format template cannot be null...skipping formatting.");
        } catch (IllegalArgumentException e) {
            Log.w(logTag,"formatAvailabilityConflictRepeatUntilDate(): Date format template is invalid...skipping formatting.");
        }
        return formattedDate;
    }

    /**
     * Takes a date string and formats it, according to presented formatting conditions
     * @param originalDate timestamp coming from the API
     * @param originalFormatPattern format pattern HOW originalDate is provided
     * @param targetFormatPattern format pattern that expresses the way date needs to be formatted
     * @param locale optional Locale
     * @return formatted string representation
     */
    public static final String formatPcoDate(String originalDate, String originalFormatPattern, String targetFormatPattern, Locale locale) {
        String formattedDate = "";
        // Null or empty input returns "" without logging.
        if(!TextUtils.isEmpty(originalDate)) {
            try {
                // The locale also governs parsing, so any month or day names matched by
                // originalFormatPattern must be in that locale's language.
                DateFormat originalFormat = new SimpleDateFormat(originalFormatPattern, locale);
                originalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                DateFormat targetFormat = new SimpleDateFormat(targetFormatPattern, locale);
                targetFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                try {
                    Date date = originalFormat.parse(originalDate);
                    formattedDate = targetFormat.format(date);
                } catch (ParseException e) {
                    Log.w(logTag, "Date parsing exception: " + originalDate);
                }
            } catch (NullPointerException e) {
                Log.w(logTag, "formatPCODate(): Date format template cannot be null...skipping formatting.");
            } catch (IllegalArgumentException e) {
                Log.w(logTag, "formatPCODate(): Date format template is invalid...skipping formatting.");
            }
        }
        return formattedDate;
    }

    /**
     * returns a date string that is formatted based on the supplied pattern
     * @param date the date that will be used to generate the string
     * @param dayDateTimeFormatPattern date format pattern to use for display
     * @param locale optional Locale
     * @param timeZone id of the time zone to format in
     * @return formatted date string (or empty string)
     */
    public static final String formatDateInZone(Date date, String dayDateTimeFormatPattern, Locale locale, String timeZone) {
        try {
            DateFormat targetFormat = new SimpleDateFormat(dayDateTimeFormatPattern, locale);
            targetFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            // A null date ends in the NullPointerException catch and returns "".
            return targetFormat.format(date);
        } catch (NullPointerException e) {
            Log.w(logTag,"generateFormattedDate(): Date format template cannot be null...skipping formatting.");
        } catch (IllegalArgumentException e) {
            Log.w(logTag,"generateFormattedDate(): Date format template is invalid...skipping formatting.");
        }
        return "";
    }

    /**
     * returns a date string that is formatted based on the supplied pattern
     * @param date the date that will be used to generate the string
     * @param dayDateTimeFormatPattern date format pattern to use for display
     * @param locale optional Locale
     * @param formatAsGMT true to format in the GMT timezone
     * @return formatted date string (or empty string)
     */
    public static final String formatDate(Date date, String dayDateTimeFormatPattern, Locale locale, boolean formatAsGMT) {
        try {
            DateFormat targetFormat = new SimpleDateFormat(dayDateTimeFormatPattern, locale);
            // When false, the device default zone is used.
            if (formatAsGMT) {
                targetFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
            }
            return targetFormat.format(date);
        } catch (NullPointerException e) {
            Log.w(logTag,"generateFormattedDate(): Date format template cannot be null...skipping formatting.");
        } catch (IllegalArgumentException e) {
            Log.w(logTag,"generateFormattedDate(): Date format template is invalid...skipping formatting.");
        }
        return "";
    }

    /**
     * Returns a date time pattern the accounts for the length of day month and 12/24 hr time
     * @param is24HourTime true if 24 hour time, false if 12 hour
     * @param dayLength 2 puts the day before the month, any other value puts the month first
     * @return a date time pattern that accounts for all options
     */
    public static final String getDateTimePattern(boolean is24HourTime, int dayLength) {
        // For example, (true, 2) gives "d MMM, yyyy HH:mm" and (false, 1) gives "MMM d, yyyy h:mm
        // a".
        String timePattern;
        String datePattern;
        if (is24HourTime) {
            timePattern = "HH:mm";
        } else {
            timePattern = "h:mm a";
        }
        if (dayLength == 2) {
            datePattern = "d MMM, yyyy";
        } else {
            datePattern = "MMM d, yyyy";
        }
        return datePattern + " " + timePattern;
    }

    /**
     * Returns a date time format pattern the accounts for the length of day month and 12/24 hour time
     * @param is24HourTime true if 24 hour time, false if 12 hour
     * @param dayLength 2 puts the day before the month, any other value puts the month first
     * @return a date time pattern that accounts for all options
     */
    public static final String getDateTimeFormatPattern(boolean is24HourTime, int dayLength) {
        // Produces exactly the same patterns as getDateTimePattern.
        String timePattern;
        String datePattern;
        if (is24HourTime) {
            timePattern = "HH:mm";
        } else {
            timePattern = "h:mm a";
        }
        if (dayLength == 2) {
            datePattern = "d MMM, yyyy";
        } else {
            datePattern = "MMM d, yyyy";
        }
        return datePattern + " " + timePattern;
    }

    public static String getCurrentMonthDay() {
        // Uses the device default locale and zone. MMMM gives the full month name and dd a
        // zero-padded day.
        return (String)android.text.format.DateFormat.format("MMMM dd", new Date());
    }

    /**
     * Converts a date string to millis, returns zero if passed empty or error
     * @param originalDate date string coming in format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     * @return api date, in millis. If error, zero
     */
    public static final long getApiTimeMillis(String originalDate) {
        // Zero stands for empty, null or unparseable input.
        long millis = 0L;
        if (!TextUtils.isEmpty(originalDate)) {
            try {
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US);
                originalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                try {
                    Date date = originalFormat.parse(originalDate);
                    millis = date.getTime();
                } catch (ParseException e) {
                    Log.w(logTag,"Date parsing exception: "+originalDate);
                }
            } catch (NullPointerException e) {
                Log.w(logTag,"getApiPCODateTime(): Date format template cannot be null...skipping formatting.");
            } catch (IllegalArgumentException e) {
                Log.w(logTag,"getApiPCODateTime(): Date format template is invalid...skipping formatting.");
            }
        }
        return millis;
    }

    /**
     * Returns ordinal suffix for a parsable integer string (e.g. "1" returns "st")
     * @param originalDate originalDate string (numeric only)
     * @return suffix (st, nd, rd, or th)
     */
    public static final String getOrdinalSuffix(String originalDate) {
        String suffix = "";
        // Signs, spaces or letters fail isDigitsOnly and yield "". The value must fit in an int,
        // because a longer digit string makes parseInt throw.
        if (!TextUtils.isEmpty(originalDate) && TextUtils.isDigitsOnly(originalDate)) {
            int dayLength = Integer.parseInt(originalDate);
            // 11, 12 and 13 take "th" despite their last digit. For example, 1 -> st, 12 -> th, 22
            // -> nd, and 111 -> st, since only the exact values 11 to 13 are excepted.
            if (dayLength >= 11 && dayLength <= 13) {
                suffix = "th";
            } else {
                int intValue = dayLength % 10;
                switch(intValue) {
                    case 1:
                        suffix="st";
                        break;
                    case 2:
                        suffix="nd";
                        break;
                    case 3:
                        suffix = "rd";
                        break;
                    default:
                        suffix="th";
                        break;
                }
            }

        }
        return suffix;
    }

    /**
     * Gets a GMT date string from the current date plus some offset
     * @param offset int offset from current date
     * @return api date
     */
    public static final String getDateOffsetFromNow(int offset) {
        Calendar cal = Calendar.getInstance();
        // Adds calendar days in the device zone and keeps the local time of day. A negative offset
        // goes back. The result is rendered in GMT with a literal Z.
        cal.add(Calendar.DATE, offset);
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US);
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
        return dateFormatGmt.format(cal.getTime());
    }

    /**
     * Generates the files expiry time in epoch millis
     * @param originalTimestamp files_expire_at timestamp (in format "yyyy-MM-dd'T'HH:mm:ss'Z'")
     * @return expiry time in millis; 15 days from now if the timestamp is missing, invalid or already past
     */
    public static final long getFilesExpiryMillis(String originalTimestamp) {
        long millis = 0L;
        if (originalTimestamp != null) {
            try {
                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US);
                originalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
                try {
                    Date date = originalFormat.parse(originalTimestamp);
                    // A past expiry is replaced by now plus 15 days, the same value used for
                    // missing or unparseable input.
                    if (date.before(new Date())) {
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, 15);
                        millis = cal.getTimeInMillis();
                    } else {
                        millis = date.getTime();
                    }
                } catch (ParseException e) {
                    Log.w(logTag,"Date parsing exception: "+originalTimestamp);
                }
            } catch (NullPointerException e) {
                Log.w(logTag,"getFilesExpireAtTimestamp(): Date format template cannot be null...skipping formatting.");
            } catch (IllegalArgumentException e) {
                Log.w(logTag,"getFilesExpireAtTimestamp(): Date format template is invalid...skipping formatting.");
            }
        }
        // millis is still zero only when the timestamp was null or failed to parse.
        if (millis == 0L) {
            // default to 15 days from now
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 15);
            millis = cal.getTimeInMillis();
        }
        return millis;
    }

    /**
     * Parse api date string to Date object
     * @param originalDate original date (in yyyy-MM-dd'T'HH:mm:ss'Z' format)
     * @param locale locale
     * @param formatAsGMT true if this date is in GMT timezone, false otherwise
     * @return Date object if success, null otherwise
     */
    public static final Date parseApiDate(String originalDate, Locale locale, boolean formatAsGMT) {
        Date date = null;
        try {
            // Parses with the given locale. When formatAsGMT is false, the time is read in the
            // device default zone. Returns null for null or unparseable input.
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",locale);
            if (formatAsGMT) {
                originalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
            }
            try {
                date = originalFormat.parse(originalDate);
            } catch (ParseException e) {
                Log.w(logTag,"Date parsing exception: "+originalDate);
            }
        } catch (NullPointerException e) {
            Log.w(logTag,"parseApiPCODate(): Date format template cannot be null...skipping formatting.");
        } catch (IllegalArgumentException e) {
            Log.w(logTag,"parseApiPCODate(): Date format template is invalid...skipping formatting.");
        }
        return date;
    }

    public static final Date parseDate(String originalDate, Locale locale, String pattern, boolean formatAsGMT) {
        Date date = null;
        try {
            // Same rules as parseApiDate but with a caller-supplied pattern. A null or invalid
            // pattern also returns null.
            DateFormat originalFormat = new SimpleDateFormat(pattern,locale);
            if (formatAsGMT) {
                originalFormat.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
            }
            try {
                date = originalFormat.parse(originalDate);
            } catch (ParseException e) {
                Log.w(logTag,"Date parsing exception: "+originalDate);
            }
        } catch (NullPointerException e) {
            Log.w(logTag,"parseApiPCODate(): Date format template cannot be null...skipping formatting.");
        } catch (IllegalArgumentException e) {
            Log.w(logTag,"parseApiPCODate(): Date format template is invalid...skipping formatting.");
        }
        return date;
    }
}
