/*
 * Model pairing an integer id with a type string; setId keeps this class's id and the base model's
 * integer id equal, and setting a parent is ignored.
 */
package com.elrinix.pco.models;

public class AttachmentType extends BaseModel {

    private int id;
    private String type;


    @Override
    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "AttachmentType{" +
                "id=" + id +
                ", type='" + type + '\'' +
                '}';
    }


    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setParent(Parent parent) {}
}
