/*
 * Models a carrier whose string key doubles as its BaseModel id. setId and setKey each write both,
 * so getKey and the base id stay equal whichever one is called; for example, setKey("a") leaves
 * both at "a". Type, name and value are plain fields, and any parent passed in is dropped.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * A mobile carrier for text messages: its key (the resource id), display name and value.
 */
public class Carrier extends BaseModel {

    private String type;
    private String key;
    private String name;
    private String value;

    /**
     * The id is the carrier's key.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.key = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setParent(Parent parent) {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
        // Calls the base setter directly, since the overriding setId would only assign key again.
        super.setId(key);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Carrier{key='" + key + "', name='" + name + "', value='" + value + "'}";
    }
}
