/*
 * Models one scheduled time of a plan. It is read from and sent to the API through Gson, and
 * passed between Android components as a Parcelable. The static helpers search lists of times,
 * where id -1 marks a time built locally by newPlanTime and not yet saved. The generate methods
 * and multiTimeDatStringWithDay format the start string startsAt through ApiDateUtils into display
 * labels, using a zone and a 12- or 24-hour style chosen by the caller. The transient flags hold
 * local state that Gson skips but the parcel carries. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PlanTime extends BaseModel implements Parcelable, Copyable<PlanTime> {


    /**
     * Id held by a time that has not been saved yet; newPlanTime sets it, and getFirstPlanTime and
     * includesSinglePlanTime skip entries that carry it.
     */
    public static final int DEFAULT_PLAN_TIME_ID = -1;
    public static final String TYPE = "PlanTime";

    /**
     * A new time starts 57 hours after newPlanTime runs and ends one hour later. For example, a
     * time created on Monday at 10:00 runs on Wednesday from 19:00 to 20:00, because 57 hours is
     * two days plus nine hours.
     */
    private static final int DEFAULT_DURATION = 1;
    private static final int DEFAULT_START_TIME_HOURS_IN_FUTURE = 57;


    /**
     * Day-of-week pattern; formatted with Locale.US it gives a short English day name such as
     * "Sun".
     */
    private static final String DEFAULT_DATE_FORMAT = "E";
    /**
     * Month-first day and month pattern, used unless generateSimpleDateTime gets numberFormat 2,
     * which switches to the day-first pattern below; March 14 shows as 03/14 or 14/03.
     */
    private static final String DEFAULT_DATE_FORMAT_SIMPLE = "MM/dd";
    private static final String INTERNATIONAL_DATE_FORMAT = "E";
    private static final String INTERNATIONAL_DATE_FORMAT_SIMPLE = "dd/MM";
    private static final String TIME_FORMAT_12_HOUR = "h:mm a";
    /**
     * The SIMPLE 12-hour patterns put the AM/PM marker straight after the time with no space, so
     * callers can cut "9:30PM" down to "9:30p".
     */
    private static final String TIME_FORMAT_12_HOUR_SIMPLE = "h:mm:ssa";
    private static final String TIME_FORMAT_12_HOUR_SIMPLE_NO_SECONDS = "h:mma";
    private static final String TIME_FORMAT_24_HOUR = "HH:mm";

    private static final String TIME_FORMAT_24_HOUR_SIMPLE = "HH:mm:ss";
    private static final String TIME_FORMAT_24_HOUR_SIMPLE_NO_SECONDS = "HH:mm";
    /**
     * Time type given to new times; getFormattedName shows it whenever the name is empty.
     */
    private static final String DEFAULT_TIME_TYPE = "service";
    @SerializedName("id")
    private int id;
    private String type;
    @SerializedName("type_to_s")
    private String typeToS;
    @SerializedName("created_by_id")
    private int createdById;
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("ministry_id")
    private String ministryId;
    @SerializedName("print")
    private boolean print;
    @SerializedName("ends_at")
    private String endsAt;
    @SerializedName("plan_visible")
    private boolean planVisible;
    @SerializedName("time_type")
    private String timeType;
    @SerializedName("name")
    private String name;
    @SerializedName("actual_end")
    private String actualEnd;
    @SerializedName("plan_id")
    private int planId;
    @SerializedName("excluded_categories")
    private List<Integer> excludedCategories = new ArrayList<>();
    @SerializedName("included_category_ids")
    private List<Integer> includedCategoryIds = new ArrayList<>();
    @SerializedName("category_reminders")
    private List<CategoryReminder> categoryReminders = new ArrayList<>();
    @SerializedName("ministry_time_split_teams_attributes")
    private List<MinistryTimeSplitTeamsAttributes> ministryTimeSplitTeamsAttributes = new ArrayList<>();
    @SerializedName("actual_start")
    private String actualStart;
    @SerializedName("updated_by_id")
    private int updatedById;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("starts_at")
    private String startsAt;
    @SerializedName("recorded")
    private boolean recorded;
    // Local state, not serialized
    private transient boolean included = true;

    // Local state, not serialized
    private transient boolean declined = false;

    /**
     * More local flags; like the two above they are transient, so Gson skips them, yet
     * writeToParcel and the Parcel constructor still carry them.
     */
    private transient boolean includedForPlanPerson;
    private transient boolean attended;
    private transient boolean scheduledForPlanPerson;

    /**
     * Returns the first time whose id equals timeId, or null when the list is null or nothing
     * matches; searching for -1 finds the first unsaved time.
     */
    public static PlanTime findPlanTime(int timeId, List<PlanTime> planTimes) {
        if (planTimes == null) {
            return null;
        }
        PlanTime result = null;
        for (PlanTime planTime : planTimes) {
            if (planTime.getId() == timeId) {
                result = planTime;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first saved time, skipping entries with id -1, or null when the list is null or
     * every entry is unsaved.
     */
    public static PlanTime getFirstPlanTime(List<PlanTime> planTimes) {
        if (planTimes == null) {
            return null;
        }
        PlanTime result = null;
        for (PlanTime planTime : planTimes) {
            if (planTime.getId() != DEFAULT_PLAN_TIME_ID) {
                result = planTime;
                break;
            }
        }
        return result;
    }


    /**
     * True only when exactly one entry has a real id, since unsaved -1 entries are not counted.
     * For example, [-1, 12] gives true, while [12, 14] and an empty list give false.
     */
    public static boolean includesSinglePlanTime(List<PlanTime> planTimes) {
        if (planTimes == null) {
            return false;
        }
        boolean result = false;
        int realTimeCount = 0;
        for (PlanTime planTime : planTimes) {
            if (planTime.getId() != DEFAULT_PLAN_TIME_ID) {
                realTimeCount++;
            }
        }
        if (realTimeCount == 1) {
            result = true;
        }
        return result;
    }

    /**
     * Builds an unsaved time with id -1, an empty name (so getFormattedName shows "service"), and
     * start and end times 57 and 58 hours ahead of now. The ministry id is stored as its decimal
     * string, and planId takes currentPcoOrganizationId as passed.
     */
    public static PlanTime newPlanTime(int ministryId, int currentPcoOrganizationId, int personId, PlanTime startTimeTemplate) {
        PlanTime planTime = new PlanTime();
        planTime.setId(DEFAULT_PLAN_TIME_ID);
        Date now = new Date();
        Calendar startsAtCalendar = Calendar.getInstance();
        startsAtCalendar.setTime(now);
        startsAtCalendar.add(Calendar.HOUR_OF_DAY, DEFAULT_START_TIME_HOURS_IN_FUTURE);
        Date startsAtDate = startsAtCalendar.getTime();
        planTime.setStartsAt(ApiDateUtils.formatDate(startsAtDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, false));
        Calendar endsAtCalendar = Calendar.getInstance();
        endsAtCalendar.setTime(now);
        endsAtCalendar.add(Calendar.HOUR_OF_DAY, DEFAULT_START_TIME_HOURS_IN_FUTURE + DEFAULT_DURATION);
        Date endsAtDate = endsAtCalendar.getTime();
        planTime.setEndsAt(ApiDateUtils.formatDate(endsAtDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, false));
        planTime.setName("");
        planTime.setMinistryId(Integer.toString(ministryId));
        planTime.setCreatedAt(ApiDateUtils.formatDate(now, "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US, false));
        planTime.setCreatedById(personId);
        planTime.setPlanId(currentPcoOrganizationId);
        planTime.setTimeType(DEFAULT_TIME_TYPE);
        // A template replaces both default times with its own strings, even when those strings are
        // null.
        if (startTimeTemplate != null) {
            planTime.setStartsAt(startTimeTemplate.getStartsAt());
            planTime.setEndsAt(startTimeTemplate.getEndsAt());
        }
        return planTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins the short weekday name, the day of the month followed by the suffix that
     * ApiDateUtils.getOrdinalSuffix returns for it, a comma, and the result of generateShortTime,
     * all in the given zone.
     */
    public String generateDayShortTime(boolean isTwentyFourHourTime, String timezoneId) {

        String day = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(startsAt), DEFAULT_DATE_FORMAT, Locale.US, true, timezoneId);

        String dayNo = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(startsAt), "d", Locale.US, true, timezoneId);
        String time = generateShortTime(isTwentyFourHourTime, timezoneId);
        return day + " " + dayNo + ApiDateUtils.getOrdinalSuffix(dayNo) + ", " + time;
    }

    /**
     * Builds a compact start time by formatting the hour, minutes and AM/PM marker separately and
     * then joining them. In 12-hour style the minutes are left out when they are 00, so 9:00 AM
     * gives "9am" and 9:30 PM gives "9:30pm". In 24-hour style the hour is zero-padded and the
     * minutes always appear, as in "09:00".
     */
    public String generateShortTime(boolean isTwentyFourHourTime, String timezoneId) {

        String hour = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(startsAt), isTwentyFourHourTime?"HH":"h", Locale.US, true, timezoneId);

        String minutes = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(startsAt), "mm", Locale.US, true, timezoneId);
        String amPm = isTwentyFourHourTime ? "" : ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(startsAt), "a", Locale.US, true, timezoneId);
        // With Locale.US the marker comes out as AM or PM; the compact label wants it in lower
        // case.
        amPm = amPm.replace("AM", "am");
        amPm = amPm.replace("PM", "pm");

        StringBuilder friendlyTime = new StringBuilder();
        friendlyTime.append(hour);

        if (isTwentyFourHourTime || !minutes.equals("00")) {
            // append minutes if 24 hour time
            // or if the minutes aren't '00'
            friendlyTime.append(":");
            friendlyTime.append(minutes);
        }

        if (!isTwentyFourHourTime) {
            // append am/pm (if not 24 hour time)
            friendlyTime.append(amPm);
        }
        return friendlyTime.toString();
    }

    /**
     * Formats the start as a date, then " at ", then the time, in the given zone. For example, a
     * month-first 12-hour call gives "03/14 at 9:30 AM", and numberFormat 2 with 24-hour time
     * gives "14/03 at 21:30".
     */
    public String generateSimpleDateTime(boolean is24HourTime, int numberFormat, String zone) {
        // number format 2 uses the day-first (international) date format
        String simpleDateFormat = numberFormat == 2 ? INTERNATIONAL_DATE_FORMAT_SIMPLE : DEFAULT_DATE_FORMAT_SIMPLE;
        String timeFormat = is24HourTime? TIME_FORMAT_24_HOUR: TIME_FORMAT_12_HOUR;
        String simpleDate = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(startsAt),simpleDateFormat, Locale.US, true, zone);
        String simpleTime = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(startsAt),timeFormat, Locale.US, true, zone);


        return simpleDate + " at " + simpleTime;
    }

    /**
     * Start time without seconds in the given zone. In 12-hour style the marker is cut to one
     * letter, so 9:30 PM gives "9:30p"; 24-hour style gives "21:30".
     */
    public String generateSimpleTime(boolean is24HourTime, String zone) {
        String timeFormat;
        if (is24HourTime) {
            timeFormat = TIME_FORMAT_24_HOUR_SIMPLE_NO_SECONDS;
        } else {
            timeFormat = TIME_FORMAT_12_HOUR_SIMPLE_NO_SECONDS;
        }
        String simpleTime = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(startsAt),timeFormat, Locale.US, true, zone);
        if (timeFormat.equals(TIME_FORMAT_12_HOUR_SIMPLE) || timeFormat.equals(TIME_FORMAT_12_HOUR_SIMPLE_NO_SECONDS)) {
            simpleTime = simpleTime.replace("AM", "a");
            simpleTime = simpleTime.replace("PM", "p");
        }
        return simpleTime;
    }

    /**
     * Adds durationInSeconds to the start in a Calendar set to timeZone, then formats the
     * resulting end moment in that zone. Java's TimeZone.getTimeZone maps an id it does not
     * recognise to GMT.
     */
    public String generateSimpleTimePlusDuration(boolean is24HourTime, String timeZone, int durationInSeconds) {

        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Calendar calendar = Calendar.getInstance(tz, Locale.US);
        calendar.setTime(ApiDateUtils.parseApiDate(StringUtils.trimOrEmpty(startsAt), Locale.US, true));
        calendar.add(Calendar.SECOND, durationInSeconds);
        String timeFormat;
        if (is24HourTime) {
            timeFormat = TIME_FORMAT_24_HOUR_SIMPLE;
        } else {
            timeFormat = TIME_FORMAT_12_HOUR_SIMPLE;
        }
        // Seconds are read after the addition, so they are shown only when the end is not on a
        // whole minute. For example, a 9:00:00 AM start plus 90 gives "9:01:30a", while plus 120
        // gives "9:02a", or "09:02" in 24-hour style.
        int seconds = calendar.get(Calendar.SECOND);
        if (seconds == 0) {
            if (is24HourTime) {
                timeFormat = TIME_FORMAT_24_HOUR_SIMPLE_NO_SECONDS;
            } else {
                timeFormat = TIME_FORMAT_12_HOUR_SIMPLE_NO_SECONDS;
            }
        }

        String simpleTime = ApiDateUtils.formatDateInZone(calendar.getTime(), timeFormat, Locale.US, timeZone);

        // Only the 12-hour patterns carry an AM/PM marker to cut to one letter.
        if (timeFormat.equals(TIME_FORMAT_12_HOUR_SIMPLE) || timeFormat.equals(TIME_FORMAT_12_HOUR_SIMPLE_NO_SECONDS)) {
            simpleTime = simpleTime.replace("AM", "a");
            simpleTime = simpleTime.replace("PM", "p");
        }
        return simpleTime;
    }

    public String getActualEnd() {
        return actualEnd;
    }

    public String getActualStart() {
        return actualStart;
    }

    public List<CategoryReminder> getCategoryReminders() {
        return categoryReminders;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCreatedById() {
        return createdById;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public List<Integer> getExcludedCategories() {
        return excludedCategories;
    }

    /**
     * Returns the name when it is non-empty, otherwise the time type, which may itself be null.
     */
    public String getFormattedName() {
        if (name != null && name.length() > 0) {
            return name;
        }
        return timeType;
    }

    public int getId() {
        return id;
    }

    public List<Integer> getIncludedCategoryIds() {
        return includedCategoryIds;
    }

    public String getMinistryId() {
        return ministryId;
    }

    public List<MinistryTimeSplitTeamsAttributes> getMinistryTimeSplitTeamsAttributes() {
        return ministryTimeSplitTeamsAttributes;
    }

    public String getName() {
        return name;
    }


    public int getPlanId() {
        return planId;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public String getTimeType() {
        return timeType;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getTypeToS() {
        return typeToS;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUpdatedById() {
        return updatedById;
    }

    public boolean isAttended() {
        return attended;
    }

    public boolean isDeclined() {
        return declined;
    }

    public boolean isIncluded() {
        return included;
    }

    public boolean isIncludedForPlanPerson() {
        return includedForPlanPerson;
    }

    public boolean isPlanVisible() {
        return planVisible;
    }

    public boolean isPrint() {
        return print;
    }

    public boolean isRecorded() {
        return recorded;
    }

    public boolean isScheduledForPlanPerson() {
        return scheduledForPlanPerson;
    }

    /**
     * A non-empty name always wins over the start time. With no name and a null startsAt the
     * result is an empty string; otherwise it reads like "Sun at 9:30 AM" with withDay set, or
     * "9:30 AM" without it.
     */
    public String multiTimeDatStringWithDay(boolean is24HourTime, int numberFormat, String zone, boolean withDay) {
        // Returns the plan time's name if it has one,
        // otherwise its start time, optionally prefixed by the day
        StringBuilder stringBuilder = new StringBuilder();
        if (name != null && !name.equals("")) {
            stringBuilder.append(name);
        } else {
            if (startsAt != null) {
                String timeFormat = is24HourTime ? TIME_FORMAT_24_HOUR : TIME_FORMAT_12_HOUR;
                String day = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(startsAt),DEFAULT_DATE_FORMAT, Locale.US, true, zone);
                String time = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(startsAt), timeFormat, Locale.US, true, zone);
                if (withDay) {
                    stringBuilder.append(day).append(" at ").append(time);
                } else {
                    stringBuilder.append(time);
                }
            }
        }

        return stringBuilder.toString();
    }


    public void setActualEnd(String actualEnd) {
        this.actualEnd = actualEnd;
    }

    public void setActualStart(String actualStart) {
        this.actualStart = actualStart;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public void setCategoryReminders(List<CategoryReminder> categoryReminders) {
        this.categoryReminders = categoryReminders;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public void setExcludedCategories(List<Integer> excludedCategories) {
        this.excludedCategories = excludedCategories;
    }

    /**
     * Passes the id to BaseModel as well as this class's own field, which getId, toString and the
     * parcel use; copyFrom and the Parcel constructor set ids through here too.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setIncludedCategoryIds(List<Integer> includedCategoryIds) {
        this.includedCategoryIds = includedCategoryIds;
    }

    public void setIncludedForPlanPerson(boolean includedForPlanPerson) {
        this.includedForPlanPerson = includedForPlanPerson;
    }

    public void setMinistryId(String ministryId) {
        this.ministryId = ministryId;
    }

    public void setMinistryTimeSplitTeamsAttributes(List<MinistryTimeSplitTeamsAttributes> ministryTimeSplitTeamsAttributes) {
        this.ministryTimeSplitTeamsAttributes = ministryTimeSplitTeamsAttributes;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setParent(Parent parent) {
        this.planId = parent.getId();
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanVisible(boolean planVisible) {
        this.planVisible = planVisible;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public void setRecorded(boolean recorded) {
        this.recorded = recorded;
    }

    public void setScheduledForPlanPerson(boolean scheduledForPlanPerson) {
        this.scheduledForPlanPerson = scheduledForPlanPerson;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setTypeToS(String typeToS) {
        this.typeToS = typeToS;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedById(int updatedById) {
        this.updatedById = updatedById;
    }

    @Override
    public String toString() {
        // Includes the transient local flags along with the API fields.
        return "PlanTime{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", typeToS='" + typeToS + '\'' +
                ", createdById=" + createdById +
                ", updatedAt='" + updatedAt + '\'' +
                ", ministryId='" + ministryId + '\'' +
                ", print=" + print +
                ", endsAt='" + endsAt + '\'' +
                ", planVisible=" + planVisible +
                ", timeType='" + timeType + '\'' +
                ", name='" + name + '\'' +
                ", actualEnd='" + actualEnd + '\'' +
                ", planId=" + planId +
                ", excludedCategories=" + excludedCategories +
                ", includedCategoryIds=" + includedCategoryIds +
                ", categoryReminders=" + categoryReminders +
                ", ministryTimeSplitTeamsAttributes=" + ministryTimeSplitTeamsAttributes +
                ", actualStart='" + actualStart + '\'' +
                ", updatedById=" + updatedById +
                ", createdAt='" + createdAt + '\'' +
                ", startsAt='" + startsAt + '\'' +
                ", recorded=" + recorded +
                ", included=" + included +
                ", declined=" + declined +
                ", includedForPlanPerson=" + includedForPlanPerson +
                ", attended=" + attended +
                ", scheduledForPlanPerson=" + scheduledForPlanPerson +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(typeToS);
        dest.writeInt(createdById);
        dest.writeString(updatedAt);
        dest.writeString(ministryId);
        dest.writeByte((byte) (print ? 1 : 0));
        dest.writeString(endsAt);
        dest.writeByte((byte) (planVisible ? 1 : 0));
        dest.writeString(timeType);
        dest.writeString(name);
        dest.writeString(actualEnd);
        dest.writeInt(planId);
        // writeList writes each element as a generic value, so every list element must be of a
        // type that Parcel can write.
        dest.writeList(excludedCategories);
        dest.writeList(includedCategoryIds);
        dest.writeList(categoryReminders);
        dest.writeList(ministryTimeSplitTeamsAttributes);
        dest.writeString(actualStart);
        dest.writeInt(updatedById);
        dest.writeString(createdAt);
        dest.writeString(startsAt);
        dest.writeByte((byte) (recorded ? 1 : 0));
        dest.writeByte((byte) (included ? 1 : 0));
        dest.writeByte((byte) (declined ? 1 : 0));
        dest.writeByte((byte) (includedForPlanPerson ? 1 : 0));
        dest.writeByte((byte) (attended ? 1 : 0));
        dest.writeByte((byte) (scheduledForPlanPerson ? 1 : 0));
    }

    public PlanTime() {
    }

    @Override
    public void copyFrom(PlanTime other) {
        this.setId(other.getId());
        this.type = other.getType();
        this.typeToS = other.getTypeToS();
        this.createdById = other.getCreatedById();
        this.updatedAt = other.getUpdatedAt();
        this.ministryId = other.getMinistryId();
        this.print = other.isPrint();
        this.endsAt = other.getEndsAt();
        this.planVisible = other.isPlanVisible();
        this.timeType = other.getTimeType();
        this.name = other.getName();
        this.actualEnd = other.getActualEnd();
        this.planId = other.getPlanId();
        this.actualStart = other.getActualStart();
        this.updatedById = other.getUpdatedById();
        this.createdAt = other.getCreatedAt();
        this.startsAt = other.getStartsAt();
        this.recorded = other.isRecorded();
    }


    /**
     * Reads fields in the same order writeToParcel wrote them. Calling this() first runs the field
     * initializers, which create the empty lists that readList appends into.
     */
    private PlanTime(Parcel in) {
        this();
        this.setId(in.readInt());
        this.type = in.readString();
        this.typeToS = in.readString();
        this.createdById = in.readInt();
        this.updatedAt = in.readString();
        this.ministryId = in.readString();
        this.print = in.readByte() == 1;
        this.endsAt = in.readString();
        this.planVisible = in.readByte() == 1;
        this.timeType = in.readString();
        this.name = in.readString();
        this.actualEnd = in.readString();
        this.planId = in.readInt();
        in.readList(this.excludedCategories, Integer.class.getClassLoader());
        in.readList(this.includedCategoryIds, Integer.class.getClassLoader());
        in.readList(this.categoryReminders, CategoryReminder.class.getClassLoader());
        in.readList(this.ministryTimeSplitTeamsAttributes, MinistryTimeSplitTeamsAttributes.class.getClassLoader());
        this.actualStart = in.readString();
        this.updatedById = in.readInt();
        this.createdAt = in.readString();
        this.startsAt = in.readString();
        this.recorded = in.readByte() == 1;
        this.included = in.readByte() == 1;
        this.declined = in.readByte() == 1;
        this.includedForPlanPerson = in.readByte() == 1;
        this.attended = in.readByte() == 1;
        this.scheduledForPlanPerson = in.readByte() == 1;
    }

    /**
     * Android looks up this static CREATOR field to rebuild PlanTime objects from a parcel.
     */
    public static final Parcelable.Creator<PlanTime> CREATOR = new Parcelable.Creator<PlanTime>() {
        @Override
        public PlanTime createFromParcel(Parcel source) {
            return new PlanTime(source);
        }

        @Override
        public PlanTime[] newArray(int size) {
            return new PlanTime[size];
        }
    };
}
