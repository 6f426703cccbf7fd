package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The column that holds a settings screen's items.
 */
public class SettingsContainer extends LinearLayout {

    public SettingsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
