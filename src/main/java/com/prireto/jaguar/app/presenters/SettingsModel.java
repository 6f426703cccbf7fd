package com.prireto.jaguar.app.presenters;

/**
 * The model of a settings screen.
 */
public abstract class SettingsModel<V> extends Controller<V> {

    /**
     * True when the user changed a setting on the screen.
     */
    public abstract boolean hasChanges();
}
