package com.prireto.jaguar.app.models;

/**
 * Posted on the EventBus when signing in starts (true) and when it ends (false).
 */
public class LoginEvent {

    private final boolean loading;

    public LoginEvent(boolean loading) {
        this.loading = loading;
    }
}
