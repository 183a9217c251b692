package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Container for PraiseChartsPurchase models; all behavior comes from BaseModelContainer.
 */
public class PraiseChartsPurchases extends BaseModelContainer<PraiseChartsPurchase> {
}
