package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One row of a settings screen; the screen is its ClickListener.
 */
public class SettingsItem extends LinearLayout {

    public interface ClickListener {
        void onItemClicked(SettingsItem item, Action action);
    }

    public enum Action {
        OPEN
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
