/*
 * LoginEditText calls onBack when Back is released over the keyboard.
 */
package com.prireto.jaguar.widget.view.listeners;

public interface BackListener {
    void onBack();
}
