/*
 * Contract shared by models that carry a type string, a map of named links, an id settable from an
 * int or a string, and a parent.
 */
package com.elrinix.pco.models;

import java.util.Map;

public interface JsonApiDotOrgAware {

    public static final String SELF_LINK_KEY = "self";

    public Map<String, String> getLinks();

    public String getType();

    public void setType(String type);

    public boolean isIdAString();

    public String getToJsonId();

    public void setId(int id);

    public void setId(String id);

    public boolean idMatches(JsonApiDotOrgAware otherObj);

    public void setParent(Parent m);
}
