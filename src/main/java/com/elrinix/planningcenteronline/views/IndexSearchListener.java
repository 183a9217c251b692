/*
 * A callback that receives a search term through onIndexSearch.
 */
package com.elrinix.planningcenteronline.views;

public interface IndexSearchListener {
    void onIndexSearch(String searchTerm);
}
