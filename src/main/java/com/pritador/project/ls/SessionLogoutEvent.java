/*
 * Holds no data and has one no-argument constructor; only its type carries meaning.
 */
package com.pritador.project.ls;

public class SessionLogoutEvent {
    public SessionLogoutEvent() {}
}
