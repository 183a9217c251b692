package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Contract for parsers that fill a container D with items T and turn an item back into an JsonObject. The
 * create methods declare the reflective instantiation exceptions.
 */
public interface ApiParser<T extends JsonApiDotOrgAware, D extends ModelContainer<T>> {

    D createContainer() throws IllegalAccessException, InstantiationException;

    void parseContainer(JsonReader in, D container) throws IOException, InstantiationException, IllegalAccessException;

    T createItem() throws IllegalAccessException, InstantiationException;

    void parseItem(JsonReader in, T item) throws IOException, IllegalAccessException, InstantiationException;

    void parseAttributes(JsonReader in, T item) throws IOException;

    void parseRelationships(JsonReader in, T item) throws IOException, IllegalAccessException, InstantiationException;

    JsonObject toNode(T item, String type, CustomAttribute ... customAttributes);
}
