/*
 * Lightweight reference to another record, identified by an id and a type string and built with
 * from(id, type). equals and hashCode both use the pair, so references with the same id but
 * different types are not equal.
 */
package com.elrinix.pco.models;

public class Attachable extends BaseModel {
    private String type;
    private int id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attachable that = (Attachable) o;

        if (id != that.id) return false;
        return type != null ? type.equals(that.type) : that.type == null;

    }

    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    public static Attachable from(int id, String type) {
        Attachable attachable = new Attachable();
        attachable.setId(id);
        attachable.setType(type);
        return attachable;
    }

    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public int hashCode() {
        int result = id;
        // Example: id 5 with a null type gives 31 * 5 + 0 = 155.
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public void setId(int id) {
        // Passes the id on to BaseModel as well, so its copy matches the local field that equals
        // and hashCode read.
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Attachable{" +
                "id=" + id +
                ", type='" + type + '\'' +
                '}';
    }
}
