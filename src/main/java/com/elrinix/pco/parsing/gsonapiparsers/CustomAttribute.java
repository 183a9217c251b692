/*
 * Holds one attribute name and a value of any type in two final fields; toString quotes the name
 * but prints the value through its own toString.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

/**
 * Name/value pair of a custom attribute.
 */
public class CustomAttribute {
    public final String name;
    public final Object value;

    public CustomAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "CustomAttribute{" +
                "name='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
