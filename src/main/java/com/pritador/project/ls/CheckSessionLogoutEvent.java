/*
 * An empty EventBus marker; posting it triggers BaseActivity's session-expiry handling on the main
 * thread.
 */
package com.pritador.project.ls;

public class CheckSessionLogoutEvent {
    public CheckSessionLogoutEvent() {}
}
