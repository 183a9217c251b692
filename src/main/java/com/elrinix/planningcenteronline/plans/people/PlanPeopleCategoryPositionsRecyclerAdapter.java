/*
 * Turns a list of position summaries into RecyclerView rows of three kinds: section headers,
 * assigned people, and position rows that show how many people are still needed. getItemViewType
 * maps each summary to 0, 1 or 2, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from state the adapter shares across rows: attendance mode, the
 * selected plan time, the two needed-position editing flags, the filter and the cached plan times.
 * Some setters call notifyDataSetChanged themselves, while setAttendanceModeActive and
 * setEditingNeededPositions only store the flag, so rows already bound keep their old look until
 * the adapter is refreshed. Every clickable view is tagged with its adapter position so the
 * supplied listeners can find their summary.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.plans.Attendance;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionSummary;
import com.elrinix.pco.models.plans.PlanPerson;
import com.elrinix.pco.models.plans.PlanTime;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.planningcenteronline.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Keeps the summaries list it is given rather than copying it, so changes a caller makes to that
 * list appear only after a notify call.
 */
public class PlanPeopleCategoryPositionsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The library's shared singleton, so the memory and disk caches requested in the display
     * options are shared with other users of the same loader.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    private final List<PlanPeopleCategoryPositionSummary> summaries;
    /**
     * When true, person rows show an attendance checkbox in place of the per-time status icons.
     */
    private boolean attendanceModeActive;
    /**
     * Ids above zero count as a selected plan time; zero or below hides the attendance checkbox
     * even in attendance mode.
     */
    private int selectedPlanTimeId;
    /**
     * Only together with editingNeededPositionsAllowed does this switch position rows to the plus
     * and minus counter.
     */
    private boolean editingNeededPositions;
    private boolean editingNeededPositionsAllowed;

    private final String timeZone;
    /**
     * When true, person rows show the attendances returned by getFilteredAttendances for filterId
     * and the cached plan times instead of all of them.
     */
    private final boolean filtered;
    private final int filterId;
    /**
     * Filled only through setPlanTimes and empty until then; while empty, tintAttendanceIcon
     * leaves icons untinted.
     */
    private final List<PlanTime> planTimes = new ArrayList<>();
    /**
     * Each listener below learns which row was touched from the view's tag, which onBindViewHolder
     * sets to the adapter position on every bind.
     */
    private final View.OnClickListener personClickListener;
    private final View.OnClickListener positionClickListener;
    private final View.OnClickListener plusClickListener;
    private final View.OnClickListener countClickListener;
    private final View.OnClickListener minusClickListener;
    private final View.OnLongClickListener positionLongClickListener;
    private final CompoundButton.OnCheckedChangeListener attendanceCheckedListener;
    private final View.OnClickListener disabledAttendanceClickListener;

    /**
     * The placeholder thumbnail covers three cases: while loading, when the URI is empty and when
     * loading fails.
     */
    private final DisplayImageOptions imageDisplayOptions;

    /**
     * Day colors are resolved once here, so binding a row does no resource lookups.
     */
    private final int saturdayColor;
    private final int sundayColor;
    private final int mondayColor;
    private final int tuesdayColor;
    private final int wednesdayColor;
    private final int thursdayColor;
    private final int fridayColor;

    /**
     * The context is used only to resolve the day colors and is not kept after construction.
     */
    public PlanPeopleCategoryPositionsRecyclerAdapter(
        List<PlanPeopleCategoryPositionSummary> summaries,
        boolean editingNeededPositions,
        boolean editingNeededPositionsAllowed,
        boolean attendanceModeActive,
        int selectedPlanTimeId,
        String timeZone,
        boolean filtered,
        int filterId,
        View.OnClickListener personClickListener,
        View.OnClickListener positionClickListener,
        View.OnClickListener plusClickListener,
        View.OnClickListener countClickListener,
        View.OnClickListener minusClickListener,
        View.OnLongClickListener positionLongClickListener,
        CompoundButton.OnCheckedChangeListener attendanceCheckedListener,
        View.OnClickListener disabledAttendanceClickListener,
        Context context
    ) {
        this.summaries = summaries;
        this.editingNeededPositions = editingNeededPositions;
        this.editingNeededPositionsAllowed = editingNeededPositionsAllowed;
        this.attendanceModeActive = attendanceModeActive;
        this.selectedPlanTimeId = selectedPlanTimeId;
        this.timeZone = timeZone;
        this.filtered = filtered;
        this.filterId = filterId;
        this.personClickListener = personClickListener;
        this.positionClickListener = positionClickListener;
        this.plusClickListener = plusClickListener;
        this.countClickListener = countClickListener;
        this.minusClickListener = minusClickListener;
        this.positionLongClickListener = positionLongClickListener;
        this.attendanceCheckedListener = attendanceCheckedListener;
        this.disabledAttendanceClickListener = disabledAttendanceClickListener;

        this.imageDisplayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.missing_person_thumbnail_placeholder)
            .showImageForEmptyUri(R.drawable.missing_person_thumbnail_placeholder)
            .showImageOnFail(R.drawable.missing_person_thumbnail_placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

        // Sunday's color also serves as the fallback for any day string tintAttendanceIcon doesn't
        // match.
        saturdayColor = ContextCompat.getColor(context, R.color.plan_time_saturday_color);
        sundayColor = ContextCompat.getColor(context, R.color.plan_time_sunday_color);
        mondayColor = ContextCompat.getColor(context, R.color.plan_time_monday_color);
        tuesdayColor = ContextCompat.getColor(context, R.color.plan_time_tuesday_color);
        wednesdayColor = ContextCompat.getColor(context, R.color.plan_time_wednesday_color);
        thursdayColor = ContextCompat.getColor(context, R.color.plan_time_thursday_color);
        fridayColor = ContextCompat.getColor(context, R.color.plan_time_friday_color);

    }

    /**
     * Compares the cached and fetched lists position by position on id, time type and start time,
     * so the same times in another order count as a change. Example: cached [A, B] and fetched [B,
     * A] differ in id at index 0 and return true. The size check runs first, which keeps
     * fetchedPlanTimes.get(counter) in range for the loop.
     */
    private boolean hasTimesChanged(List<PlanTime> fetchedPlanTimes) {
        if (planTimes.size() != fetchedPlanTimes.size()) {
            return true;
        } else {
            int counter = 0;
            for (PlanTime pt : planTimes) {
                if (pt.getId() != fetchedPlanTimes.get(counter).getId()) {
                    return true;
                } else if (!TextUtils.equals(pt.getTimeType(), fetchedPlanTimes.get(counter).getTimeType())) {
                    return true;
                } else if (!TextUtils.equals(pt.getStartsAt(), fetchedPlanTimes.get(counter).getStartsAt())) {
                    return true;
                }
                counter++;
            }
        }
        return false;
    }

    /**
     * The header check comes first, so a summary flagged both as header and as position is bound
     * as a header. The numbers 0, 1 and 2 must match the cases in onCreateViewHolder and
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        PlanPeopleCategoryPositionSummary summary = summaries.get(position);
        if (summary.isHeader()) {
            return 0;
        } else {
            return summary.isPlanPosition() ? 2 : 1;
        }
    }

    /**
     * Holds the single title view of a section header row.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public HeaderViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * Has room for three attendance icons; a person with more than three attendances shows the
     * first three plus the "more" marker.
     */
    static class PlanPersonViewHolder extends RecyclerView.ViewHolder {
        public TextView personName;
        public ImageView personThumbnail;

        public View attendanceStatusSection;
        public ImageView attendanceStatus1;
        public ImageView attendanceStatus2;
        public ImageView attendanceStatus3;
        public View attendanceStatusMore;
        public ImageView emailNotification;
        public View confirmedAvatarFrame;
        public ImageView confirmedIcon;

        public View unconfirmedAvatarFrame;
        public ImageView unconfirmedIcon;

        public View declinedAvatarFrame;
        public ImageView declinedIcon;

        public View attendanceSection;
        public CheckBox attendanceCheckbox;
        public FrameLayout disabledAttendanceView;

        public PlanPersonViewHolder(View view) {
            super(view);
            personName = (TextView) view.findViewById(R.id.person_name);
            personThumbnail = (ImageView) view.findViewById(R.id.person_thumbnail);

            attendanceStatusSection = view.findViewById(R.id.attendance_status_section);
            attendanceStatus1 = (ImageView) view.findViewById(R.id.attendance_status_1);
            attendanceStatus2 = (ImageView) view.findViewById(R.id.attendance_status_2);
            attendanceStatus3 = (ImageView) view.findViewById(R.id.attendance_status_3);
            attendanceStatusMore = view.findViewById(R.id.attendance_status_more);

            emailNotification = (ImageView) view.findViewById(R.id.email_notification);

            confirmedAvatarFrame = view.findViewById(R.id.confirmed_avatar_frame);
            confirmedIcon = (ImageView) view.findViewById(R.id.confirmed_icon);

            unconfirmedAvatarFrame = view.findViewById(R.id.unconfirmed_avatar_frame);
            unconfirmedIcon = (ImageView) view.findViewById(R.id.unconfirmed_icon);

            declinedAvatarFrame = view.findViewById(R.id.declined_avatar_frame);
            declinedIcon = (ImageView) view.findViewById(R.id.declined_icon);

            attendanceSection = view.findViewById(R.id.attendance_section);
            attendanceCheckbox = (CheckBox) view.findViewById(R.id.attendance_checkbox);
            disabledAttendanceView = (FrameLayout) view.findViewById(R.id.disabled_attendance_view);
        }
    }

    /**
     * positionsNeeded is the plain count shown outside editing, while positionsNeededText is the
     * count inside the plus and minus section; both are set to the same number on each bind.
     */
    static class PlanPositionViewHolder extends RecyclerView.ViewHolder {
        public TextView positionsNeeded;
        public View neededPositionsSection;
        public ImageView plusButton;
        public TextView positionsNeededText;
        public ImageView minusButton;

        public PlanPositionViewHolder(View view) {
            super(view);
            positionsNeeded = (TextView) view.findViewById(R.id.positions_needed);
            neededPositionsSection = view.findViewById(R.id.needed_positions_add_remove_section);
            plusButton = (ImageView) view.findViewById(R.id.plus_button);
            positionsNeededText = (TextView) view.findViewById(R.id.positions_needed_text);
            minusButton = (ImageView) view.findViewById(R.id.minus_button);
        }
    }

    /**
     * Does not notify, so the caller must refresh the adapter for bound rows to switch between
     * checkbox and status icons.
     */
    public void setAttendanceModeActive(boolean attendanceModeActive) {
        this.attendanceModeActive = attendanceModeActive;
    }

    /**
     * Rebinds all rows only when the id really changes, because both the checkbox state and its
     * enabled state depend on it.
     */
    public void setSelectedPlanTimeId(int selectedPlanTimeId) {
        if (this.selectedPlanTimeId != selectedPlanTimeId) {
            this.selectedPlanTimeId = selectedPlanTimeId;
            notifyDataSetChanged();
        }
    }

    /**
     * Like setAttendanceModeActive, this only stores the flag and leaves refreshing to the caller.
     */
    public void setEditingNeededPositions(boolean editingNeededPositions) {
        this.editingNeededPositions = editingNeededPositions;
    }

    public void setEditingNeededPositionsAllowed(boolean editingNeededPositionsAllowed) {
        if (this.editingNeededPositionsAllowed != editingNeededPositionsAllowed) {
            this.editingNeededPositionsAllowed = editingNeededPositionsAllowed;
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty lists are ignored, so the cache can't be cleared through this method and
     * earlier times stay in use. A full rebind happens only when hasTimesChanged reports a
     * difference, which avoids redrawing when the same times are fetched again.
     */
    public void setPlanTimes(List<PlanTime> planTimes) {
        if (planTimes != null && planTimes.size() > 0) {
            if (hasTimesChanged(planTimes)) {
                this.planTimes.clear();
                this.planTimes.addAll(planTimes);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The view type is computed again from the same summary, so each cast below matches the
        // holder that onCreateViewHolder built for that type.
        PlanPeopleCategoryPositionSummary summary = summaries.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)viewHolder;
                headerViewHolder.titleText.setText(StringUtils.trimOrEmpty(summary.getPositionName()));
                break;

            case 1:
                PlanPersonViewHolder planPersonViewHolder = (PlanPersonViewHolder)viewHolder;
                planPersonViewHolder.personName.setText(summary.getPlanPerson().getPersonName());
                // In attendance mode the email icon stays hidden even when a notification is being
                // prepared.
                planPersonViewHolder.emailNotification.setVisibility(
                    summary.getPlanPerson().isPrepareNotification() && !attendanceModeActive?
                        View.VISIBLE : View.GONE
                );
                // The loader shows the placeholder when the thumbnail URI is empty; no loading
                // listener is passed.
                imageLoader.displayImage(
                    summary.getPlanPerson().getPersonPhotoThumbnail(),
                    planPersonViewHolder.personThumbnail,
                    imageDisplayOptions,
                    null
                );
                bindPersonStatus(planPersonViewHolder, summary.getPlanPerson());

                // The attendance checkbox appears only in attendance mode and only when a plan time
                // is selected (id above zero).
                planPersonViewHolder.attendanceSection.setVisibility(attendanceModeActive && selectedPlanTimeId > 0?
                    View.VISIBLE : View.GONE
                );
                // Holders are recycled, so the listener and the position tag are set again on
                // every bind to point the checkbox at the current row.
                planPersonViewHolder.attendanceCheckbox.setOnCheckedChangeListener(attendanceCheckedListener);
                planPersonViewHolder.attendanceCheckbox.setTag(position);

                // In attendance mode the checkbox replaces the per-time status icons, so the icons
                // are hidden.
                if (attendanceModeActive) {
                    planPersonViewHolder.attendanceStatusSection.setVisibility(View.GONE);
                    // The checked state reflects whether the person has an attendance recorded for
                    // selectedPlanTimeId.
                    ViewUtils.setCheckedSilently(
                        planPersonViewHolder.attendanceCheckbox,
                        attendanceCheckedListener,
                        Attendance.attendanceExistsForPlanTime(
                            selectedPlanTimeId,
                            summary.getPlanPerson().getAttendances()
                        )
                    );
                    // The person's times are a comma-separated list of plan time ids, and the
                    // checkbox is usable only when the selected id is in it. Example: times
                    // "12,15" with selected id 15 enables the checkbox and hides the overlay; with
                    // selected id 20 the checkbox is disabled and the overlay becomes visible to
                    // take taps.
                    List<String> times = StringUtils.split(summary.getPlanPerson().getTimes(), ",");
                    planPersonViewHolder.attendanceCheckbox.setEnabled(
                        times.contains(String.valueOf(selectedPlanTimeId))
                    );
                    planPersonViewHolder.disabledAttendanceView.setVisibility(
                        times.contains(String.valueOf(selectedPlanTimeId))?
                            View.GONE : View.VISIBLE
                    );
                } else {
                    // Outside attendance mode the row shows colored icons for the person's
                    // attendances, either all of them or the filtered subset.
                    List<Attendance> attendances = summary.getPlanPerson().getAttendances();
                    if (filtered) {
                        attendances = summary.getPlanPerson().getFilteredAttendances(filterId, planTimes);
                    }
                    // With no attendances the whole icon section is hidden and the visibility of
                    // its child icons is left as it was.
                    if (attendances.size() == 0){
                        planPersonViewHolder.attendanceStatusSection.setVisibility(View.GONE);
                    } else {
                        planPersonViewHolder.attendanceStatusSection.setVisibility(View.VISIBLE);
                        // Icons fill in order from the first attendance. Example: with five
                        // attendances icons 1 to 3 are tinted and shown along with the "more"
                        // marker; with two attendances icon 3 and the marker are hidden.
                        tintAttendanceIcon(
                            planPersonViewHolder.attendanceStatus1,
                            attendances.get(0),
                            planTimes
                        );
                        planPersonViewHolder.attendanceStatus1.setVisibility(View.VISIBLE);
                        if (attendances.size() > 1) {
                            tintAttendanceIcon(
                                planPersonViewHolder.attendanceStatus2,
                                attendances.get(1),
                                planTimes
                            );
                            planPersonViewHolder.attendanceStatus2.setVisibility(View.VISIBLE);
                        } else {
                            planPersonViewHolder.attendanceStatus2.setVisibility(View.GONE);
                        }
                        if (attendances.size() > 2) {
                            tintAttendanceIcon(
                                planPersonViewHolder.attendanceStatus3,
                                attendances.get(2),
                                planTimes
                            );
                            planPersonViewHolder.attendanceStatus3.setVisibility(View.VISIBLE);
                        } else {
                            planPersonViewHolder.attendanceStatus3.setVisibility(View.GONE);
                        }
                        planPersonViewHolder.attendanceStatusMore.setVisibility(attendances.size() > 3?
                            View.VISIBLE : View.GONE
                        );
                    }
                }
                // The overlay's listener is set in both modes; the overlay is visible only in the
                // case set above where the checkbox is disabled.
                planPersonViewHolder.disabledAttendanceView.setOnClickListener(disabledAttendanceClickListener);

                // The whole row opens the person through personClickListener, which reads the
                // position from the row's tag.
                planPersonViewHolder.itemView.setOnClickListener(personClickListener);
                planPersonViewHolder.itemView.setTag(position);
                break;

            case 2:
                PlanPositionViewHolder planPositionViewHolder = (PlanPositionViewHolder)viewHolder;
                // A summary with no plan position shows a needed count of 0 in both count views.
                if (summary.getPlanPosition() != null) {
                    planPositionViewHolder.positionsNeeded.setText(String.valueOf(summary.getPlanPosition().getQuantity()));
                    planPositionViewHolder.positionsNeededText.setText(String.valueOf(summary.getPlanPosition().getQuantity()));
                } else {
                    planPositionViewHolder.positionsNeeded.setText(String.valueOf(0));
                    planPositionViewHolder.positionsNeededText.setText(String.valueOf(0));
                }
                // The count, plus and minus views each carry the row position so their listeners
                // can change the right position's quantity.
                planPositionViewHolder.positionsNeededText.setOnClickListener(countClickListener);
                planPositionViewHolder.positionsNeededText.setTag(position);

                planPositionViewHolder.plusButton.setOnClickListener(plusClickListener);
                planPositionViewHolder.plusButton.setTag(position);
                planPositionViewHolder.minusButton.setOnClickListener(minusClickListener);
                planPositionViewHolder.minusButton.setTag(position);

                // The plus and minus counter appears only when editing needed positions and editing is
                // allowed at the same time. In that case the row's click and long click are
                // removed. In every other combination, the plain count shows and the row responds
                // to both.
                if (editingNeededPositions && editingNeededPositionsAllowed){
                    planPositionViewHolder.positionsNeeded.setVisibility(View.GONE);
                    planPositionViewHolder.neededPositionsSection.setVisibility(View.VISIBLE);
                    planPositionViewHolder.itemView.setOnClickListener(null);
                    planPositionViewHolder.itemView.setClickable(false);
                    planPositionViewHolder.itemView.setOnLongClickListener(null);
                    planPositionViewHolder.itemView.setLongClickable(false);
                } else {
                    planPositionViewHolder.positionsNeeded.setVisibility(View.VISIBLE);
                    planPositionViewHolder.neededPositionsSection.setVisibility(View.GONE);
                    planPositionViewHolder.itemView.setOnClickListener(positionClickListener);
                    planPositionViewHolder.itemView.setClickable(true);
                    planPositionViewHolder.itemView.setOnLongClickListener(positionLongClickListener);
                    planPositionViewHolder.itemView.setLongClickable(true);
                }
                // The tag is set in both branches, so the position listeners always find the
                // current row even after recycling.
                planPositionViewHolder.itemView.setTag(position);
                break;
        }
    }

    // Tints the icon with the color of the plan time's day of the week.
    private void tintAttendanceIcon(
        ImageView attendanceIconView,
        Attendance attendance,
        List<PlanTime> planTimes
    ) {
        // When no cached plan time matches the attendance's plan time id, the icon is left as it
        // is and not tinted.
        PlanTime planTime = PlanTime.findPlanTime(attendance.getPlanTimeId(), planTimes);
        if (planTime != null && planTimes.size() > 0) {
            // The start time is formatted in the adapter's time zone with the "E" pattern in US
            // English, which gives short day names such as "Sat", and is then uppercased to match
            // the cases below.
            String dayLetters = ApiDateUtils.formatDateWithZone(StringUtils.trimOrEmpty(planTime.getStartsAt()), "E", Locale.US, true, timeZone).toUpperCase(Locale.US);
            int tint;
            switch (dayLetters) {
                case "SAT":
                    tint = saturdayColor;
                    break;
                case "MON":
                    tint = mondayColor;
                    break;
                case "TUE":
                    tint = tuesdayColor;
                    break;
                case "WED":
                    tint = wednesdayColor;
                    break;
                case "THU":
                    tint = thursdayColor;
                    break;
                case "FRI":
                    tint = fridayColor;
                    break;
                // Sunday, along with any string not listed above, gets the Sunday color.
                default:
                    tint = sundayColor;
            }
            // The drawable is wrapped and mutated before tinting so the tint applies to this icon
            // alone and not to other views that load the same drawable resource.
            DrawableCompat.setTint(
                DrawableCompat.wrap(attendanceIconView.getDrawable()).mutate(), tint
            );
        }
    }

    /**
     * Resets the name and all six status views first because holders are recycled and may still
     * show a previous person's status. Only the codes "C", "U" and "D" are recognized; a null
     * person, a null status or any other code leaves the name enabled, not struck through, and all
     * status views hidden. Example: "D" disables the name, strikes it through and shows the
     * declined frame and icon.
     */
    private void bindPersonStatus(PlanPersonViewHolder planPersonViewHolder, PlanPerson clickedPlanPerson) {
        planPersonViewHolder.personName.setEnabled(true);
        // Clears only the strike-through bit and keeps the other paint flags.
        planPersonViewHolder.personName.setPaintFlags(planPersonViewHolder.personName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        planPersonViewHolder.confirmedAvatarFrame.setVisibility(View.GONE);
        planPersonViewHolder.confirmedIcon.setVisibility(View.GONE);
        planPersonViewHolder.unconfirmedAvatarFrame.setVisibility(View.GONE);
        planPersonViewHolder.unconfirmedIcon.setVisibility(View.GONE);
        planPersonViewHolder.declinedAvatarFrame.setVisibility(View.GONE);
        planPersonViewHolder.declinedIcon.setVisibility(View.GONE);
        if (clickedPlanPerson != null && clickedPlanPerson.getStatus() != null) {
            if (clickedPlanPerson.getStatus().equals("C")){
                planPersonViewHolder.confirmedAvatarFrame.setVisibility(View.VISIBLE);
                planPersonViewHolder.confirmedIcon.setVisibility(View.VISIBLE);
            } else if (clickedPlanPerson.getStatus().equals("U")){
                planPersonViewHolder.personName.setEnabled(false);
                planPersonViewHolder.unconfirmedAvatarFrame.setVisibility(View.VISIBLE);
                planPersonViewHolder.unconfirmedIcon.setVisibility(View.VISIBLE);
            } else if (clickedPlanPerson.getStatus().equals("D")){
                planPersonViewHolder.personName.setEnabled(false);
                planPersonViewHolder.personName.setPaintFlags(planPersonViewHolder.personName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                planPersonViewHolder.declinedAvatarFrame.setVisibility(View.VISIBLE);
                planPersonViewHolder.declinedIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Header, person and position rows each occupy one entry, so the count equals the summary list
     * size.
     */
    @Override
    public int getItemCount() {
        return summaries.size();
    }

    /**
     * Inflates without attaching to the parent, since RecyclerView attaches the row itself. A view
     * type other than 0, 1 or 2 leaves the holder null; getItemViewType returns only those three
     * values.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.plan_people_category_positions_list_header_row, parent, false
                );
                viewHolder = new HeaderViewHolder(view);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.plan_people_category_positions_plan_people_list_row, parent, false
                );
                viewHolder = new PlanPersonViewHolder(view);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.plan_people_category_positions_plan_positions_list_row, parent, false
                );
                viewHolder = new PlanPositionViewHolder(view);
                break;
        }

        return viewHolder;
    }


}
