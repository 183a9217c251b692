package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Container for RecentArrangement models; all behavior comes from BaseModelContainer.
 */
public class RecentArrangements extends BaseModelContainer<RecentArrangement> {
}
