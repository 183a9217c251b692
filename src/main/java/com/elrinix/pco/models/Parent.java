package com.elrinix.pco.models;

/**
 * The parent resource named in a JSON:API document's meta.parent ({"type": ..., "id": ...}).
 * The parsers copy its id into the models they read (plan id, song id, organization id, ...).
 */
public class Parent {

    private int id;
    private String type;

    public Parent() {
    }

    public Parent(int id, String type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Parent{id=" + id + ", type='" + type + "'}";
    }
}
