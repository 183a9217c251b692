package com.elrinix.pco.models.organization;

import java.util.ArrayList;
import java.util.List;

/**
 * The service type of a team option: id, name and the folder path (ids) that leads to it.
 */
public class TeamOptionsOptionServiceType {

    protected int id;
    protected String name;
    protected List<Integer> path = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getPath() {
        return path;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(List<Integer> path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "TeamOptionsOptionServiceType{id=" + id + ", name='" + name + "', path=" + path + '}';
    }
}
