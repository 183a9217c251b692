/*
 * Binds Layout and Layouts to the base stream parser with no attribute handling or relationships
 * of its own.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.Layout;
import com.elrinix.pco.models.plans.Layouts;

public class LayoutApiStreamParser extends BaseApiStreamParser<Layout, Layouts> {

    public LayoutApiStreamParser() {
        super(Layout.class, Layouts.class);
    }
}
