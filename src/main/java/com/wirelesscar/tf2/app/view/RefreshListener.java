package com.wirelesscar.tf2.app.view;

/**
 * A screen whose status is polled: told when polling can't go on.
 */
public interface RefreshListener {

    /** The user is no longer signed in. */
    void onCancelled();

    /** There is no selected vehicle to poll. */
    void onDismissed();
}
