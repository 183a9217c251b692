/*
 * Empty event class with no fields; only its type carries meaning.
 */
package com.elrinix.planningcenteronline.sidemenu.events;

public class HelpEvent {
}
