package com.wirelesscar.tf2.app.view;

/**
 * A screen that can be told to close.
 */
public interface CloseListener {
    void onClose();
}
