/*
 * Empty interface with no members, usable only as a type.
 */
package com.elrinix.planningcenteronline.plans.people;

public interface ViewPagerWidthListener {
}
