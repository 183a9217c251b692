package com.elrinix.planningcenteronline.analytics;

/**
 * One name/value pair attached to a logged event. EventLogUtils copies String and Integer values.
 */
public class EventLogCustomAttribute {

    private final String name;
    private final Object value;

    public EventLogCustomAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public EventLogCustomAttribute(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
