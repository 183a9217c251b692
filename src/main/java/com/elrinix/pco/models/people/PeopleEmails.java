/*
 * Holds an email addressed to a list of people: message, subject, plan id, a who value, the
 * recipients and whether it was sent externally. It is a plain model with getters, setters and a
 * toString that prints every field.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class PeopleEmails extends BaseModel {

    /**
     * getType returns the type field set through setType, not this constant, so a new instance
     * reports null until setType runs.
     */
    public static final String TYPE = "PeopleEmails";

    private String type;
    private String id;

    private String message;
    private String subject;
    /**
     * Stored as an int and left at 0 when never set.
     */
    private int planId;
    private String who;
    /**
     * Starts as an empty list; getPeople returns this live list, while setPeople replaces it with
     * the caller's list, so later edits by the caller show up here.
     */
    private List<Person> people = new ArrayList<>();
    private boolean sentExternally;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public List<Person> getPeople() {
        return people;
    }

    public int getPlanId() {
        return planId;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getWho() {
        return who;
    }

    public boolean isSentExternally() {
        return sentExternally;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setPeople(List<Person> people) {
        this.people = people;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setSentExternally(boolean sentExternally) {
        this.sentExternally = sentExternally;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setWho(String who) {
        this.who = who;
    }

    @Override
    public String toString() {
        return "PeopleEmails{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", message='" + message + '\'' +
                ", subject='" + subject + '\'' +
                ", planId=" + planId +
                ", who='" + who + '\'' +
                ", people=" + people +
                ", sentExternally=" + sentExternally +
                '}';
    }
}
