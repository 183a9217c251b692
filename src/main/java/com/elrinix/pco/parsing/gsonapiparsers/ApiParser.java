package com.elrinix.pco.parsing.gsonapiparsers;

import ad.n_2;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;

import hd.a_2;

import java.io.IOException;

/**
 * Contract for parsers that fill a container D with items T and turn an item back into an n_2. The
 * create methods declare the reflective instantiation exceptions.
 */
public interface ApiParser<T extends JsonApiDotOrgAware, D extends ModelContainer<T>> {

    D createContainer() throws IllegalAccessException, InstantiationException;

    void parseContainer(a_2 in, D t) throws IOException, InstantiationException, IllegalAccessException;

    T createItem() throws IllegalAccessException, InstantiationException;

    void parseItem(a_2 in, T item) throws IOException, IllegalAccessException, InstantiationException;

    void parseAttributes(a_2 in, T item) throws IOException;

    void parseRelationships(a_2 in, T item) throws IOException, IllegalAccessException, InstantiationException;

    n_2 toNode(T item, String type, CustomAttribute ... customAttributes);
}
