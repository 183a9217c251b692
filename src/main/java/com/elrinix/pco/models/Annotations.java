/*
 * Parcelable wrapper around a list of Annotation objects. Its whole parcel form is one typed list,
 * written with writeTypedList and read back into the empty list created at construction, using
 * Annotation.CREATOR.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Annotations implements Parcelable {

    private List<Annotation> annotations = new ArrayList<Annotation>();


    public static final Parcelable.Creator<Annotations> CREATOR =
            new Parcelable.Creator<Annotations>() {

                @Override
                public Annotations createFromParcel(Parcel in) {
                    return new Annotations(in);
                }

                @Override
                public Annotations[] newArray(int size) {
                    return new Annotations[size];
                }
            };

    public Annotations() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Annotations(Parcel in) {
        this();
        in.readTypedList(annotations, Annotation.CREATOR);
    }

    public void addAnnotation(Annotation annotation) {
        // setAnnotations may have stored null, so the list is recreated here and adding does not
        // throw.
        if (annotations == null) {
            annotations = new ArrayList<Annotation>();
        }
        annotations.add(annotation);
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(List<Annotation> annotations) {
        this.annotations = annotations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(annotations);
    }

    @Override
    public String toString() {
        return "Annotations [annotations=" + annotations + "]";
    }
}
