/*
 * Holds the choices offered when a new plan is made. These are three lists of named start times
 * (service, rehearsal and other) plus a list of templates, with JSON keys mapped through Gson's
 * @SerializedName. The no-argument constructor creates all four lists empty, so when Gson runs
 * that constructor a JSON body lacking a key still leaves an empty list rather than null. For
 * Android parcelling, writeToParcel writes the four lists in a fixed order, and the private Parcel
 * constructor reads them back in that same order with each element type's CREATOR.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewPlan implements Parcelable {

    @SerializedName("service_times")
    private List<NewPlanTime> serviceTimes;

    @SerializedName("rehearsal_times")
    private List<NewPlanTime> rehearsalTimes;

    @SerializedName("other_times")
    private List<NewPlanTime> otherTimes;

    @SerializedName("templates")
    private List<NewPlanTemplate> templates;

    public NewPlan() {
        serviceTimes = new ArrayList<>();
        rehearsalTimes = new ArrayList<>();
        otherTimes = new ArrayList<>();
        templates = new ArrayList<>();
    }

    public List<NewPlanTime> getOtherTimes() {
        return otherTimes;
    }

    public List<NewPlanTime> getRehearsalTimes() {
        return rehearsalTimes;
    }

    public List<NewPlanTime> getServiceTimes() {
        return serviceTimes;
    }

    public List<NewPlanTemplate> getTemplates() {
        return templates;
    }

    public void setOtherTimes(List<NewPlanTime> otherTimes) {
        this.otherTimes = otherTimes;
    }

    public void setRehearsalTimes(List<NewPlanTime> rehearsalTimes) {
        this.rehearsalTimes = rehearsalTimes;
    }

    public void setServiceTimes(List<NewPlanTime> serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public void setTemplates(List<NewPlanTemplate> templates) {
        this.templates = templates;
    }

    @Override
    public String toString() {
        return "NewPlan [serviceTimes=" + serviceTimes + ", rehearsalTimes="
                + rehearsalTimes + ", otherTimes=" + otherTimes + ", templates="
                + templates + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(serviceTimes);
        dest.writeTypedList(rehearsalTimes);
        dest.writeTypedList(otherTimes);
        dest.writeTypedList(templates);
    }

    public static final Creator<NewPlan> CREATOR = new Creator<NewPlan>() {
        @Override
        public NewPlan createFromParcel(Parcel source) {
            return new NewPlan(source);
        }

        @Override
        public NewPlan[] newArray(int size) {
            return new NewPlan[size];
        }
    };

    /**
     * Calls this() first so each list exists before readTypedList fills it. The four reads must
     * stay in writeToParcel's order (service, rehearsal, other, templates), or entries land in the
     * wrong list or fail to unpack.
     */
    private NewPlan(Parcel in) {
        this();
        in.readTypedList(serviceTimes, NewPlanTime.CREATOR);
        in.readTypedList(rehearsalTimes, NewPlanTime.CREATOR);
        in.readTypedList(otherTimes, NewPlanTime.CREATOR);
        in.readTypedList(templates, NewPlanTemplate.CREATOR);
    }
}
