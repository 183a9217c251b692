/*
 * Models one period when a person is unavailable, built from a Blockout, a BlockoutDate, or fresh
 * for today, and passed between Android components as a Parcel. Start and end are kept as API
 * timestamp strings, and the methods here write them in UTC with a literal Z. timeZone names the
 * zone used to move a start or end to fixed local clock times and to test for an all-day span.
 * Group fields link conflicts that share a groupIdentifier, and the transient fields are parcelled
 * as well, so screen state survives passing between components.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.utils.MultiComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AvailabilityConflict implements Parcelable {
    public static final String TAG = "AvailabilityConflict";
    private static final boolean DEBUG_LOGGING = false;

    /**
     * Category string; createNewAvailabilityConflict sets "Availability", createFromBlockout
     * copies the blockout's type, and createFromBlockoutDate leaves it null.
     */
    private String type;

    /**
     * createNewAvailabilityConflict sets -1; createFromBlockoutDate fills it from the date's
     * blockout id.
     */
    private int id;

    private int personId;

    private int organizationId;

    private String createdAt;

    private String description;

    /**
     * endsAt and startsAt hold API timestamps; createNewAvailabilityConflict and the setTo methods
     * write them as yyyy-MM-dd'T'HH:mm:ss'Z' in UTC.
     */
    private String endsAt;

    private String reason;

    private String repeatFrequency;

    private String repeatInterval;

    private String repeatPeriod;

    private String repeatUntil;

    private String settings;

    private boolean share;

    private String startsAt;

    /**
     * Zone ID passed to TimeZone.getTimeZone; an ID Java does not recognise resolves to GMT, so
     * the local-time adjustments then happen in UTC.
     */
    private String timeZone;

    private String updatedAt;

    /**
     * Shared by every conflict in one group; findAvailabilityConflictByGroupIdentifier and
     * isGroupHouseholdAvailabilityConflict key on it.
     */
    private String groupIdentifier;

    // Not mapped to an actual json field, used temporarily to hold path to thumbnail
    private transient String photoThumbnailUrl;

   // Not mapped to an actual json field, included in filter or not
    private transient boolean includedInFilter;

    // Not mapped to an actual json field, total amount of availability conflict in the group
   private transient int totalGroupCount;

    // Not mapped to an actual json field, used to determine if the update/delete should be applied to entire group
    private transient boolean applyToGroup;

    // Not mapped to an actual json field, temporary holds the personIds of the people for availability conflict group
    private transient List<Integer> groupPersonIds = new ArrayList<>();

    /**
     * The two all-day strings are what isAvailabilityConflictAllDay compares its HH:mm output
     * against; the numeric all-day constants below must describe the same times.
     */
    private static final String AVAILABILITY_CONFLICT_ALL_DAY_START_TIME = "00:00";
    private static final String AVAILABILITY_CONFLICT_ALL_DAY_END_TIME = "23:59";
    private static final int AVAILABILITY_CONFLICT_ALL_DAY_START_TIME_HOUR = 0;
    private static final int AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_HOUR = 23;
    private static final int AVAILABILITY_CONFLICT_ALL_DAY_START_TIME_MINUTE = 0;
    private static final int AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_MINUTE = 59;
    private static final int AVAILABILITY_CONFLICT_ALL_DAY_START_TIME_SECOND= 0;
    private static final int AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_SECOND= 59;

    /**
     * Default window used by setToDefaultStartAndEndTime: 09:00:00 to 18:00:00 local time.
     */
    private static final int AVAILABILITY_CONFLICT_DEFAULT_START_TIME_HOUR = 9;
    private static final int AVAILABILITY_CONFLICT_DEFAULT_END_TIME_HOUR= 18;
    private static final int AVAILABILITY_CONFLICT_DEFAULT_START_TIME_MINUTE = 0;
    private static final int AVAILABILITY_CONFLICT_DEFAULT_END_TIME_MINUTE= 0;
    private static final int AVAILABILITY_CONFLICT_DEFAULT_START_TIME_SECOND = 0;
    private static final int AVAILABILITY_CONFLICT_DEFAULT_END_TIME_SECOND = 0;

    /**
     * 24-hour pattern, so output such as 00:00 and 23:59 matches the all-day strings with no AM/PM
     * text.
     */
    private static final String AVAILABILITY_CONFLICT_24_HOUR_TIME_FORMAT = "HH:mm";

    // region Availability Conflict static initialize methods
    public static AvailabilityConflict findAvailabilityConflictByGroupIdentifier(List<AvailabilityConflict> availabilityConflicts, String groupIdentifier) {
       // Returns the first conflict whose groupIdentifier equals the argument, or null for a null
       // or empty list or no match; TextUtils.equals treats two nulls as equal, so a null argument
       // returns the first conflict with no groupIdentifier.
       if (availabilityConflicts != null && availabilityConflicts.size() > 0) {
            for (AvailabilityConflict availabilityConflict : availabilityConflicts) {
                if (TextUtils.equals(availabilityConflict.getGroupIdentifier(), groupIdentifier)) {
                    return availabilityConflict;
                }
            }
        }
        return null;
    }

    public static AvailabilityConflict createFromBlockout(Blockout blockout) {
        // Copies each blockout field one to one; the transient filter and group fields stay at
        // their defaults: false, 0, null and an empty list.
        AvailabilityConflict availabilityConflict = new AvailabilityConflict();
        availabilityConflict.setType(blockout.getType());
        availabilityConflict.setId(blockout.getId());
        availabilityConflict.setPersonId(blockout.getPersonId());
        availabilityConflict.setOrganizationId(blockout.getOrganizationId());
        availabilityConflict.setCreatedAt(blockout.getCreatedAt());
        availabilityConflict.setDescription(blockout.getDescription());
        availabilityConflict.setEndsAt(blockout.getEndsAt());
        availabilityConflict.setReason(blockout.getReason());
        availabilityConflict.setRepeatFrequency(blockout.getRepeatFrequency());
        availabilityConflict.setRepeatInterval(blockout.getRepeatInterval());
        availabilityConflict.setRepeatPeriod(blockout.getRepeatPeriod());
        availabilityConflict.setRepeatUntil(blockout.getRepeatUntil());
        availabilityConflict.setSettings(blockout.getSettings());
        availabilityConflict.setShare(blockout.isShare());
        availabilityConflict.setStartsAt(blockout.getStartsAt());
        availabilityConflict.setTimeZone(blockout.getTimeZone());
        availabilityConflict.setUpdatedAt(blockout.getUpdatedAt());
        availabilityConflict.setGroupIdentifier(blockout.getGroupIdentifier());
        return availabilityConflict;
    }

    public static AvailabilityConflict createFromBlockoutDate(BlockoutDate blockoutDate) {
        // Copies only what a BlockoutDate offers; type, organizationId, timeZone, createdAt,
        // description, repeat settings and groupIdentifier stay null or 0, and id is the parent
        // blockout's id.
        AvailabilityConflict availabilityConflict = new AvailabilityConflict();
        availabilityConflict.setId(blockoutDate.getBlockoutId());
        availabilityConflict.setPersonId(blockoutDate.getPersonId());
        availabilityConflict.setEndsAt(blockoutDate.getEndsAt());
        availabilityConflict.setReason(blockoutDate.getReason());
        availabilityConflict.setShare(blockoutDate.isShare());
        availabilityConflict.setStartsAt(blockoutDate.getStartsAt());
        return availabilityConflict;
    }

    public static AvailabilityConflict createNewAvailabilityConflict(int personId, int organizationId, String timeZone) {
        AvailabilityConflict availabilityConflict = new AvailabilityConflict();

        // Sets id to -1, unlike the 0 a bare constructor leaves.
        availabilityConflict.setId(-1);
        availabilityConflict.setPersonId(personId);
        availabilityConflict.setOrganizationId(organizationId);

        // currentDate is kept so the end can be rebuilt from the same moment after the start
        // overwrites the calendar.
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        // Calendar fields below are set in the person's zone, so 00:00:00 is local midnight today,
        // not UTC midnight.
        cal.setTimeZone(TimeZone.getTimeZone(timeZone));
        cal.setTime(currentDate);

        cal.set(Calendar.HOUR_OF_DAY, AVAILABILITY_CONFLICT_ALL_DAY_START_TIME_HOUR);
        cal.set(Calendar.MINUTE, AVAILABILITY_CONFLICT_ALL_DAY_START_TIME_MINUTE);
        // Milliseconds are not cleared, but the output pattern stops at seconds, so they never
        // reach the string.
        cal.set(Calendar.SECOND, AVAILABILITY_CONFLICT_ALL_DAY_START_TIME_SECOND);

        // Formatting in GMT+0000 with a quoted Z turns local midnight into a UTC string; in a
        // GMT-05:00 zone, local 00:00:00 becomes T05:00:00Z.
        String startsAt = ApiDateUtils.formatDateInZone(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US,"GMT+0000");
        availabilityConflict.setStartsAt(startsAt);

        // Resetting to currentDate is needed because cal still holds today's midnight; the end
        // becomes 23:59:59 on the same local day, which for GMT-05:00 is T04:59:59Z on the next
        // UTC day.
        cal.setTime(currentDate);
        cal.set(Calendar.HOUR_OF_DAY, AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_HOUR);
        cal.set(Calendar.MINUTE, AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_MINUTE);
        cal.set(Calendar.SECOND, AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_SECOND);

        String endsAt = ApiDateUtils.formatDateInZone(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US,"GMT+0000");
        availabilityConflict.setEndsAt(endsAt);

        // A new conflict is shared, does not repeat, and stores the zone used above, so later
        // all-day checks and time changes work in that same zone.
        availabilityConflict.setType("Availability");
        availabilityConflict.setShare(true);
        availabilityConflict.setRepeatFrequency("no_repeat");
        availabilityConflict.setTimeZone(timeZone);
        return availabilityConflict;
    }

    // endregion

    // region Availability Conflict constants

    public static int getAvailabilityConflictAllDayEndTimeHour() {
        // These three getters expose the all-day end time, 23:59:59, to code outside this class.
        return  AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_HOUR ;
    }

    public static int getAvailabilityConflictAllDayEndTimeMinute() {
        return AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_MINUTE;
    }

    public static int getAvailabilityConflictAllDayEndTimeSecond() { return AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_SECOND; }

    // endregion

    // region Availability Conflict sorting methods
    public static void sortByDatesAscending(List<AvailabilityConflict> availabilityConflicts) {
        // Sorts the list in place; null or empty lists are left alone. Each comparator compares
        // millis with < and > instead of subtracting, since the difference of two long times cast
        // to int could overflow and flip the sign.
        if (availabilityConflicts != null && availabilityConflicts.size() > 0) {
            Comparator<AvailabilityConflict> startTimeComparator
                    = new Comparator<AvailabilityConflict>() {
                @Override
                public int compare(AvailabilityConflict a1, AvailabilityConflict a2) {
                    long a1StartsAtTime = ApiDateUtils.getApiTimeMillis(a1.getStartsAt());
                    long a2StartsAtTime = ApiDateUtils.getApiTimeMillis(a2.getStartsAt());
                    if (a1StartsAtTime < a2StartsAtTime) {
                        return -1;
                    }
                    if (a1StartsAtTime > a2StartsAtTime) {
                        return 1;
                    }
                    return 0; // they're equal

                }
            };

            Comparator<AvailabilityConflict> endTimeComparator
                    = new Comparator<AvailabilityConflict>() {
                @Override
                public int compare(AvailabilityConflict a1, AvailabilityConflict a2) {
                    long a1EndsTime = ApiDateUtils.getApiTimeMillis(a1.getEndsAt());
                    long a2EndsTime = ApiDateUtils.getApiTimeMillis(a2.getEndsAt());
                    if (a1EndsTime < a2EndsTime) {
                        return -1;
                    }
                    if (a1EndsTime > a2EndsTime) {
                        return 1;
                    }
                    return 0; // they're equal
                }
            };

            MultiComparator.sort(
                    availabilityConflicts,
                    startTimeComparator,
                    endTimeComparator);
        }

    }

    // endregion

    // region Availability Conflict getters / setters
    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public String getGroupIdentifier() { return groupIdentifier; }

    public List<Integer> getGroupPersonIds() {
        // Returns the stored list itself, so a caller that adds ids changes this conflict's state.
        return groupPersonIds;
    }

    public int getId() {
        return id;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public int getPersonId() {
        return personId;
    }

    public String getPhotoThumbnailUrl() { return photoThumbnailUrl; }

    public String getReason() {
        return reason;
    }

    public String getRepeatFrequency() {
        return repeatFrequency;
    }

    public String getRepeatInterval() {
        return repeatInterval;
    }

    public String getRepeatPeriod() {
        return repeatPeriod;
    }

    public String getRepeatUntil() {
        return repeatUntil;
    }

    public String getSettings() {
        return settings;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getTotalGroupCount() {
        return totalGroupCount;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isApplyToGroup() {
        return applyToGroup;
    }

    public boolean isAvailabilityConflictAllDay() {
        // Both ends are rendered as HH:mm in the conflict's own zone, so seconds are ignored: a
        // start of T05:00:00Z and an end of T04:59:59Z in a GMT-05:00 zone give 00:00 and 23:59
        // and count as all day.
        String displayStartsAt =  ApiDateUtils.formatDateWithZone(startsAt, AVAILABILITY_CONFLICT_24_HOUR_TIME_FORMAT, Locale.US, true, timeZone);
        String displayEndsAt =  ApiDateUtils.formatDateWithZone(endsAt, AVAILABILITY_CONFLICT_24_HOUR_TIME_FORMAT, Locale.US, true, timeZone);
        return displayStartsAt.equals(AVAILABILITY_CONFLICT_ALL_DAY_START_TIME) && displayEndsAt.equals(AVAILABILITY_CONFLICT_ALL_DAY_END_TIME);
    }

    public boolean isGroupHouseholdAvailabilityConflict() {
        // A group identifier alone is not enough; the group must also have more than one member,
        // so a group with a count of 1 returns false.
        return !TextUtils.isEmpty(groupIdentifier) && totalGroupCount > 1;
    }

    public boolean isIncludedInFilter() { return includedInFilter; }

    public boolean isShare() {
        return share;
    }

    public void setApplyToGroup(boolean applyToGroup) {
        this.applyToGroup = applyToGroup;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public void setGroupIdentifier(String groupIdentifier) { this.groupIdentifier = groupIdentifier; }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up here.
     */
    public void setGroupPersonIds(List<Integer> groupPersonIds) { this.groupPersonIds = groupPersonIds; }

    public void setId(int id) {
        this.id = id;
    }

    public void setIncludedInFilter(boolean includedInFilter) {this.includedInFilter = includedInFilter; }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPhotoThumbnailUrl(String photoThumbnailUrl) { this.photoThumbnailUrl = photoThumbnailUrl; }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRepeatFrequency(String repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    public void setRepeatInterval(String repeatInterval) { this.repeatInterval = repeatInterval; }

    public void setRepeatPeriod(String repeatPeriod) {
        this.repeatPeriod = repeatPeriod;
    }

    public void setRepeatUntil(String repeatUntil) { this.repeatUntil = repeatUntil; }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }

    public void setToAllDayStartAndEndTime() {
        // Keeps the local date of each current time in the conflict's zone and moves only the
        // clock, start to 00:00:00 and end to 23:59:59, then stores both as UTC strings.
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Calendar cal = Calendar.getInstance(tz, Locale.US);

        // Start and end are parsed separately and each keeps its own local date, so a span over
        // several days stays that long.
        Date startDate = ApiDateUtils.parseApiDate(startsAt, Locale.US, true);

        cal.setTime(startDate);
        cal.set(Calendar.HOUR_OF_DAY, AVAILABILITY_CONFLICT_ALL_DAY_START_TIME_HOUR);
        cal.set(Calendar.MINUTE, AVAILABILITY_CONFLICT_ALL_DAY_START_TIME_MINUTE);
        cal.set(Calendar.SECOND, AVAILABILITY_CONFLICT_ALL_DAY_START_TIME_SECOND);

        String startsAtUtcTime = ApiDateUtils.formatDateInZone(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US,"GMT+0000");
        this.startsAt = startsAtUtcTime;

        // Reusing cal works because setTime replaces the whole instant. The local date comes from
        // timeZone: an end of T03:30:00Z in GMT-05:00 is 22:30 of the previous local day and
        // becomes 23:59:59 of that day, stored as T04:59:59Z.
        Date endDate = ApiDateUtils.parseApiDate(endsAt, Locale.US, true);
        cal.setTime(endDate);
        cal.set(Calendar.HOUR_OF_DAY, AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_HOUR);
        cal.set(Calendar.MINUTE, AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_MINUTE);
        cal.set(Calendar.SECOND, AVAILABILITY_CONFLICT_ALL_DAY_END_TIME_SECOND);

        String endsAtUtcTime = ApiDateUtils.formatDateInZone(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US,"GMT+0000");
        this.endsAt = endsAtUtcTime;
    }

    public void setToDefaultStartAndEndTime() {
        // Same steps as setToAllDayStartAndEndTime with the default window: the start moves to
        // 09:00:00 and the end to 18:00:00 on their own local dates; in GMT-05:00 these are stored
        // as T14:00:00Z and T23:00:00Z.
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Calendar cal = Calendar.getInstance(tz, Locale.US);

        Date startDate = ApiDateUtils.parseApiDate(startsAt, Locale.US, true);
        cal.setTime(startDate);
        cal.set(Calendar.HOUR_OF_DAY, AVAILABILITY_CONFLICT_DEFAULT_START_TIME_HOUR);
        cal.set(Calendar.MINUTE, AVAILABILITY_CONFLICT_DEFAULT_START_TIME_MINUTE);
        cal.set(Calendar.SECOND, AVAILABILITY_CONFLICT_DEFAULT_START_TIME_SECOND);

        String startsAtUtcTime = ApiDateUtils.formatDateInZone(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US,"GMT+0000");
        this.startsAt = startsAtUtcTime;

        Date endDate = ApiDateUtils.parseApiDate(endsAt, Locale.US, true);
        cal.setTime(endDate);
        cal.set(Calendar.HOUR_OF_DAY, AVAILABILITY_CONFLICT_DEFAULT_END_TIME_HOUR);
        cal.set(Calendar.MINUTE, AVAILABILITY_CONFLICT_DEFAULT_END_TIME_MINUTE);
        cal.set(Calendar.SECOND, AVAILABILITY_CONFLICT_DEFAULT_END_TIME_SECOND);

        String endsAtUtcTime = ApiDateUtils.formatDateInZone(cal.getTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US,"GMT+0000");
        this.endsAt = endsAtUtcTime;
    }

    public void setTotalGroupCount(int totalGroupCount) {
        this.totalGroupCount = totalGroupCount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    // endregion

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public String toString() {
        return "AvailabilityConflict{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", personId=" + personId +
                ", organizationId=" + organizationId +
                ", createdAt='" + createdAt + '\'' +
                ", description='" + description + '\'' +
                ", endsAt='" + endsAt + '\'' +
                ", reason='" + reason + '\'' +
                ", repeatFrequency='" + repeatFrequency + '\'' +
                ", repeatInterval='" + repeatInterval + '\'' +
                ", repeatPeriod='" + repeatPeriod + '\'' +
                ", repeatUntil='" + repeatUntil + '\'' +
                ", settings='" + settings + '\'' +
                ", share=" + share +
                ", startsAt='" + startsAt + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", groupIdentifier='" + groupIdentifier + '\'' +
                ", photoThumbnailUrl='" + photoThumbnailUrl + '\'' +
                ", includedInFilter=" + includedInFilter +
                ", totalGroupCount=" + totalGroupCount +
                ", applyToGroup=" + applyToGroup +
                ", groupPersonIds=" + groupPersonIds +
                '}';
    }


    // region Parcelable implementation
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order here is the Parcel format and must match the reads in the private
        // constructor field for field; transient fields are written too, so filter and group state
        // survive.
        out.writeString(type);
        out.writeInt(id);
        out.writeInt(personId);
        out.writeInt(organizationId);
        out.writeString(createdAt);
        out.writeString(description);
        out.writeString(endsAt);
        out.writeString(reason);
        out.writeString(repeatFrequency);
        out.writeString(repeatInterval);
        out.writeString(repeatPeriod);
        out.writeString(repeatUntil);
        out.writeString(settings);
        // Booleans travel as byte 1 or 0; the reader treats only 1 as true.
        out.writeByte((byte) (share ? 1 : 0));
        out.writeString(startsAt);
        out.writeString(timeZone);
        out.writeString(updatedAt);
        out.writeString(groupIdentifier);
        out.writeString(photoThumbnailUrl);
        out.writeByte((byte) (includedInFilter ? 1 : 0));
        out.writeInt(totalGroupCount);
        out.writeByte((byte) (applyToGroup ? 1 : 0));
        // writeList stores the Integer ids; the reader restores them with Integer's class loader.
        out.writeList(groupPersonIds);
    }

    private AvailabilityConflict(Parcel in) {
        // this() leads to the field initializers, so groupPersonIds already holds an empty list
        // before the reads begin.
        this();
        this.type = in.readString();
        this.id = in.readInt();
        this.personId = in.readInt();
        this.organizationId = in.readInt();
        this.createdAt = in.readString();
        this.description = in.readString();
        this.endsAt = in.readString();
        this.reason = in.readString();
        this.repeatFrequency = in.readString();
        this.repeatInterval = in.readString();
        this.repeatPeriod = in.readString();
        this.repeatUntil = in.readString();
        this.settings = in.readString();
        this.share = (in.readByte() == 1) ? true: false;
        this.startsAt = in.readString();
        this.timeZone = in.readString();
        this.updatedAt = in.readString();
        this.groupIdentifier = in.readString();
        this.photoThumbnailUrl = in.readString();
        this.includedInFilter = (in.readByte() == 1) ? true: false;
        this.totalGroupCount = in.readInt();
        this.applyToGroup = (in.readByte() == 1) ? true: false;
        // readList appends into the existing list rather than assigning a new one, so it relies on
        // the initializer's empty list.
        in.readList(groupPersonIds, Integer.class.getClassLoader());

    }

    public AvailabilityConflict() {
        // default constructor
    }

    /**
     * Android uses this CREATOR to rebuild AvailabilityConflict objects and arrays from a Parcel
     * through the private constructor.
     */
    public static final Parcelable.Creator<AvailabilityConflict> CREATOR
            = new Parcelable.Creator<AvailabilityConflict>() {
        @Override
        public AvailabilityConflict createFromParcel(Parcel in) {
            return new AvailabilityConflict(in);
        }
        @Override
        public AvailabilityConflict[] newArray(int size) {
            return new AvailabilityConflict[size];
        }
    };
    // endregion
}
