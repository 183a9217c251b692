/*
 * Container model with four nested sections: Services, Resources, CheckIns and Accounts.
 * SerializedName maps each field to a capitalized JSON key for Gson, including the hyphenated
 * "Check-Ins" key, which cannot be a Java field name. Parcelling writes each section with
 * writeParcelable and reads them back in the same order.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Applications implements Parcelable {

        public static final Parcelable.Creator<Applications> CREATOR =
                new Parcelable.Creator<Applications>() {

                    @Override
                    public Applications createFromParcel(Parcel in) {
                        return new Applications(in);
                    }

                    @Override
                    public Applications[] newArray(int size) {
                        return new Applications[size];
                    }
                };

        @SerializedName("Services")
        private Services services;
        @SerializedName("Resources")
        private Resources resources;
        @SerializedName("Check-Ins")
        private CheckIns checkIns;
        @SerializedName("Accounts")
        private Accounts accounts;

        public Applications() {
            super();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any section that was written as null comes back as null here.
         */
        private Applications(Parcel in) {
            this();
            // readParcelable reads the class name that writeParcelable stored and uses the given
            // class loader to find that class's CREATOR.
            services = in.readParcelable(Services.class.getClassLoader());
            resources = in.readParcelable(Resources.class.getClassLoader());
            checkIns = in.readParcelable(CheckIns.class.getClassLoader());
            accounts = in.readParcelable(Accounts.class.getClassLoader());
        }

        public Accounts getAccounts() {
            return accounts;
        }

        public CheckIns getCheckIns() {
            return checkIns;
        }

        public Resources getResources() {
            return resources;
        }

        public Services getServices() {
            return services;
        }

        public void setAccounts(Accounts accounts) {
            this.accounts = accounts;
        }

        public void setCheckIns(CheckIns checkins) {
            this.checkIns = checkins;
        }

        public void setResources(Resources resources) {
            this.resources = resources;
        }

        public void setServices(Services services) {
            this.services = services;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order services, resources, checkIns, accounts must match the reads in the parcel
            // constructor.
            dest.writeParcelable(services, flags);
            dest.writeParcelable(resources, flags);
            dest.writeParcelable(checkIns, flags);
            dest.writeParcelable(accounts, flags);
        }

        @Override
        public String toString() {
            return "Applications [services=" + services + ", resources="
                    + resources + ", checkIns=" + checkIns + ", accounts="
                    + accounts + "]";
        }
}
