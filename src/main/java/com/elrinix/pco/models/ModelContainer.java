/*
 * A model that also holds a list of same-typed items plus paging data: a next link, an item count
 * and a total count.
 */
package com.elrinix.pco.models;

import java.util.List;

public interface ModelContainer<T extends JsonApiDotOrgAware> extends JsonApiDotOrgAware {


    public List<T> getDataItemList();


    public String getNextLink();

    public void setNextLink(String nextLink);

    public int getCount();

    public void setCount(int count);

    public int getTotalCount();

    public void setTotalCount(int totalCount);


}
