/*
 * Generic holder for a page of model items with paging metadata: the item list, total and page
 * counts, a parent id and a map of named links. It answers the single-model interface without an
 * identity of its own. So id and type setters do nothing, idMatches is always false, and
 * getToJsonId and getType return null. setParent stamps the parent's id here and passes the parent
 * on to each listed item.
 */
package com.elrinix.pco.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base class that holds fields common to data model containers
 */
public abstract class BaseModelContainer<T extends JsonApiDotOrgAware> implements ModelContainer<T> {
    /**
     * Live list returned by getDataItemList, so edits made through it change the container.
     */
    private List<T> dataItems = new ArrayList<>();
    /**
     * Both counts are stored as set; neither is computed from dataItems.
     */
    private int totalCount;
    private int count;
    private int parentId;

    // link will be assigned individually to links as they are fetched
    // they should not be serialized either via Parcelable or GSON
    // they should be recreated whenever links are fetched for
    // a particular model
    private transient Map<String, String> links = new HashMap<>();


    @Override
    public void setId(int id) {

    }

    @Override
    public void setId(String id) {

    }

    @Override
    public void setType(String type) {

    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isIdAString() {
        return false;
    }

    @Override
    public boolean idMatches(JsonApiDotOrgAware container) {
        return false;
    }

    @Override
    public String getToJsonId() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public void setParent(Parent parent) {
        // Only items already in the list get the parent; a null parent throws before any item is
        // touched.
        this.parentId = parent.getId();
        for (T model : dataItems) {
            model.setParent(parent);
        }
    }


    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public List<T> getDataItemList() {
        return dataItems;
    }

    @Override
    public Map<String, String> getLinks() {
        return links;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    public void setLinks(Map<String, String> links) {
        this.links = links;
    }


    @Override
    public void setNextLink(String next) {
        links.put("next", next);
    }

    /**
     * Links use the keys next, prev and self; an absent key yields null.
     */
    public String getPreviousLink() {
        return links.get("prev");
    }

    public String getNextLink() {
        return links.get("next");
    }

    public String getSelfLink() {
        return links.get("self");
    }

    @Override
    public String toString() {
        return "BaseModelContainer{" +
                "dataItems=" + dataItems +
                ", totalCount=" + totalCount +
                ", count=" + count +
                ", parentId=" + parentId +
                ", links=" + links +
                '}';
    }
}
