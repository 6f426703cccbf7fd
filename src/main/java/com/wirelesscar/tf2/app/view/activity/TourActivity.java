package com.wirelesscar.tf2.app.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.JLRApplication;

/**
 * The tour shown on first use; opening it marks it as shown.
 */
public class TourActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.tour_title);
        setContentView(text);
        JLRApplication.getInstance().getSettings().setTourModeShown();
    }
}
