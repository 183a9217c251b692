package com.elrinix.pco.api;

import com.elrinix.pco.models.ComparableModel;
import com.elrinix.pco.models.JsonApiDotOrgAware;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApi {

    /**
     * A null source list gives an empty list. modelType must not be null, because equals is called
     * on it. Models whose type is null are dropped.
     */
    protected <T extends JsonApiDotOrgAware> List<T> filterByType(List<T> sourceList,
                                                                  String modelType) {
        List<T> filtered = new ArrayList<>();
        if (sourceList != null) {
            for (T model : sourceList) {
                if (modelType.equals(model.getType())) {
                    filtered.add(model);
                }
            }
        }
        return filtered;
    }

    /**
     * Returns the localList entries whose compare id does not occur in serverList. Matching is a
     * nested scan, so the cost is the product of the two list sizes.
     */
    protected  <T extends ComparableModel<T>> List<T> selectAdded(List<T> serverList,
                                                                        List<T> localList) {
        List<T> result = new ArrayList<>();
        for (T server : localList) {
            boolean found = false;
            for (T local: serverList) {
                if (local.getCompareId() == server.getCompareId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(server);
            }
        }
        return result;
    }

    /**
     * Returns the serverList entries with no matching compare id in localList. A single localList
     * entry with item id 0 matches everything and makes the result empty.
     */
    protected  <T extends ComparableModel<T>> List<T> selectRemoved(List<T> serverList,
                                                                    List<T> localList) {
        List<T> result = new ArrayList<>();
        for (T local : serverList) {
            boolean found = false;
            for (T server : localList) {
                // an entry without an item id counts as a match
                if (server.getItemId() == 0 || local.getCompareId() == server.getCompareId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(local);
            }
        }
        return result;
    }

    /**
     * For each serverList entry, only the first localList entry with the same compare id is
     * checked. That localList entry is returned when the contents are equal.
     */
    protected  <T extends ComparableModel<T>> List<T> selectUnchanged(List<T> serverList,
                                                                      List<T> localList) {
        List<T> result = new ArrayList<>();
        for (T local : serverList) {
            for (T server : localList) {
                if (server.getCompareId() == local.getCompareId()) {
                    if (server.isContentEqual(local)) {
                        result.add(server);
                    }
                    // only search up to matching compare id
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Mirrors selectUnchanged, but returns the matching localList entry when its contents differ.
     */
    protected  <T extends ComparableModel<T>> List<T> selectChanged(List<T> serverList,
                                                                    List<T> localList) {
        List<T> result = new ArrayList<>();
        for (T local : serverList) {
            for (T server : localList) {
                if (server.getCompareId() == local.getCompareId()) {
                    if (!server.isContentEqual(local)) {
                        result.add(server);
                    }
                    // only search up to matching compare id
                    break;
                }
            }
        }
        return result;
    }


}
