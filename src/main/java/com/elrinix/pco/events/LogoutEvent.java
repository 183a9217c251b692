/*
 * Stateless class with only a no-argument constructor, so instances carry nothing but their type.
 */
package com.elrinix.pco.events;

public class LogoutEvent {

    public LogoutEvent() {
    }
}
