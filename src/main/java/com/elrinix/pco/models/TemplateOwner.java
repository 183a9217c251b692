/*
 * Model holding a numeric id and a type string, with no parent link.
 */
package com.elrinix.pco.models;

public class TemplateOwner extends BaseModel {

    private String type;
    private int id;

    public int  getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Forwards the id to BaseModel and keeps a copy for getId. The string overload is not
     * overridden, so calling it leaves this copy at its last int value.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent m) {

    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TemplateOwner{" +
                "type='" + type + '\'' +
                ", id=" + id +
                '}';
    }
}
