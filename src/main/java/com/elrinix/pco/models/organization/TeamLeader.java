/*
 * Represents a team leader entry that links a person id and a team id. It carries three flags for
 * which kinds of responses are sent and an optional embedded Person. Its id is a String, which
 * isIdAString reports, and setId stores it both in BaseModel and locally. It round-trips through
 * an Android Parcel, so writeToParcel and the private constructor must keep the same field order.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.people.Person;

public class TeamLeader extends BaseModel implements Parcelable {

    private String id;
    private String type;
    private boolean sendResponsesForAccepts;
    private boolean sendResponsesForBlockouts;
    private boolean sendResponsesForDeclines;
    private int personId;
    private int teamId;
    /**
     * The embedded person is parceled whole and may be null, because writeParcelable and
     * readParcelable carry null through.
     */
    private Person person;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public Person getPerson() {
        return person;
    }

    public int getPersonId() {
        return personId;
    }

    public int getTeamId() {
        return teamId;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Returns true to match this class's String id, which is set through setId(String).
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public boolean isSendResponsesForAccepts() {
        return sendResponsesForAccepts;
    }

    public boolean isSendResponsesForBlockouts() {
        return sendResponsesForBlockouts;
    }

    public boolean isSendResponsesForDeclines() {
        return sendResponsesForDeclines;
    }

    /**
     * Passes the id to BaseModel and keeps the local field in step with it.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Does nothing; no field of this class is taken from the parent.
     */
    @Override
    public void setParent(Parent parent) {
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setSendResponsesForAccepts(boolean sendResponsesForAccepts) {
        this.sendResponsesForAccepts = sendResponsesForAccepts;
    }

    public void setSendResponsesForBlockouts(boolean sendResponsesForBlockouts) {
        this.sendResponsesForBlockouts = sendResponsesForBlockouts;
    }

    public void setSendResponsesForDeclines(boolean sendResponsesForDeclines) {
        this.sendResponsesForDeclines = sendResponsesForDeclines;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TeamLeader{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", sendResponsesForAccepts=" + sendResponsesForAccepts +
                ", sendResponsesForBlockouts=" + sendResponsesForBlockouts +
                ", sendResponsesForDeclines=" + sendResponsesForDeclines +
                ", personId=" + personId +
                ", teamId=" + teamId +
                ", person=" + person +
                '}';
    }

    /**
     * Writes in this sequence: id, type, three flag bytes (1 for true, 0 for false), personId,
     * teamId, person. The Parcel constructor must read in the same order. writeParcelable also
     * records the person's class name, so the read side needs a class loader.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(type);
        parcel.writeByte((byte) (sendResponsesForAccepts ? 1 : 0));
        parcel.writeByte((byte) (sendResponsesForBlockouts ? 1 : 0));
        parcel.writeByte((byte) (sendResponsesForDeclines ? 1 : 0));
        parcel.writeInt(personId);
        parcel.writeInt(teamId);
        parcel.writeParcelable(person, i);
    }

    public static final Creator<TeamLeader> CREATOR = new Creator<TeamLeader>() {
        public TeamLeader createFromParcel(Parcel in) {
            return new TeamLeader(in);
        }

        public TeamLeader[] newArray(int size) {
            return new TeamLeader[size];
        }
    };

    public TeamLeader() {
    }

    /**
     * Mirrors writeToParcel. The id goes through setId so BaseModel receives it as well.
     */
    private TeamLeader(Parcel in) {
        this();
        setId(in.readString());
        this.type = in.readString();
        this.sendResponsesForAccepts = in.readByte() == 1;
        this.sendResponsesForBlockouts = in.readByte() == 1;
        this.sendResponsesForDeclines = in.readByte() == 1;
        this.personId = in.readInt();
        this.teamId = in.readInt();
        // Person's class loader is passed so the class name recorded by writeParcelable can be
        // resolved. The cast relies on the stored value being a Person or null.
        this.person = (Person) in.readParcelable(Person.class.getClassLoader());
    }
}
