/*
 * Carries the HTML body of a message together with its type and id, and parcels them for Android.
 * The Parcel constructor reads type, id and html in the same order that writeToParcel writes them,
 * and setId keeps the base class id in step.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class MessageHtml extends BaseModel implements Parcelable {

    public static final String BASE_URL = "http://bogus.base.url";
    /**
     * A MIME type that carries a UTF-8 charset.
     */
    public static final String ENCODING = "text/html; charset=utf-8";

    public static final Creator<MessageHtml> CREATOR = new Creator<MessageHtml>() {
        @Override
        public MessageHtml createFromParcel(Parcel in) {
            return new MessageHtml(in);
        }

        @Override
        public MessageHtml[] newArray(int size) {
            return new MessageHtml[size];
        }
    };

    private String type;
    private String id;
    private String html;

    /**
     * This class reads type before id, unlike its sibling models, to match the write order in
     * writeToParcel below.
     */
    private MessageHtml(Parcel in) {
        this();
        type = in.readString();
        setId(in.readString());
        html = in.readString();
    }

    public MessageHtml() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getHtml() {
        return html;
    }

    public boolean isIdAString() {
        return true;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setParent(Parent parent) {
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MessageHtml{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", html='" + html + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(html);
    }
}
