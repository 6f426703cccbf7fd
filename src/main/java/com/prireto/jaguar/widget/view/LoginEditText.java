/*
 * Lets a screen react to Back while the keyboard is up: onKeyPreIme sees the key before the input
 * method consumes it.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.prireto.jaguar.widget.view.listeners.BackListener;

/**
 * An EditText that tells its BackListener when Back is pressed while it has the keyboard.
 */
public class LoginEditText extends EditText {

    private BackListener backListener;

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Both key-down and key-up arrive here, and only ACTION_UP is acted on, so one press
        // notifies the listener once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBack();
        }
        // Passing the key on keeps the default Back handling, such as closing the keyboard.
        return super.onKeyPreIme(keyCode, event);
    }
}
