/*
 * Shows the selected vehicle's VIN in one text view built in code, with no layout file. With no
 * selected vehicle, an empty string fills the text's format, so the screen still opens.
 */
package com.prireto.jaguar.app.views;

import android.os.Bundle;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.interfaces.IPreferences;

import roboguice.activity.RoboActivity;

/**
 * The main screen after signing in: it names the selected vehicle.
 */
public class MainActivity extends RoboActivity {

    @Inject
    IPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        Vehicle vehicle = preferences.getSelectedVehicle();
        text.setText(getString(R.string.main_selected_vehicle, vehicle == null ? "" : vehicle.vin));
        setContentView(text);
    }
}
