/*
 * A Gson-mapped result holding a list of conflict strings and a list of PlanTime entries, both
 * empty after the no-argument constructor. It parcels conflicts with the generic writeList and
 * times with writeTypedList, and the private constructor reads them back in that same order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewSignup implements Parcelable {

    @SerializedName("conflicts")
    private List<String> conflicts;

    @SerializedName("times")
    private List<PlanTime> times;

    public NewSignup() {
        this.conflicts = new ArrayList<>();
        this.times = new ArrayList<>();
    }

    public List<String> getConflicts() {
        return conflicts;
    }

    public List<PlanTime> getTimes() {
        return times;
    }

    public void setConflicts(List<String> conflicts) {
        this.conflicts = conflicts;
    }

    public void setTimes(List<PlanTime> times) {
        this.times = times;
    }

    @Override
    public String toString() {
        return "NewSignup [conflicts=" + conflicts + ", times=" + times + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(conflicts);
        dest.writeTypedList(times);
    }

    public static final Creator<NewSignup> CREATOR = new Creator<NewSignup>() {
        @Override
        public NewSignup createFromParcel(Parcel source) {
            return new NewSignup(source);
        }

        @Override
        public NewSignup[] newArray(int size) {
            return new NewSignup[size];
        }
    };

    /**
     * this() supplies the empty lists that readList and readTypedList append into. Conflicts must
     * be read before times to match the write order, and the String class loader serves the
     * generic list because its elements are plain strings.
     */
    private NewSignup(Parcel in) {
        this();
        in.readList(conflicts, String.class.getClassLoader());
        in.readTypedList(times, PlanTime.CREATOR);
    }
}
