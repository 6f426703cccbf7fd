/*
 * Lets the user pick a target climate temperature on a wheel, then saves the choice to preferences
 * and posts TemperatureSelectedEvent on the EventBus. The wheel shows strings from AccountUtils in
 * the user's unit. What gets saved is the index and the float from temperatureValues at the same
 * index. On create the stored index is put back into the wheel. A ClimateHandler is registered
 * only while the screen is resumed, and the last-updated label follows the in-progress flag passed
 * to setLastUpdated.
 */
package com.prireto.jaguar.app.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.presenters.Controller;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.utils.AccountUtils;
import com.prireto.jaguar.utils.DateUtils;
import com.wirelesscar.tf2.app.events.TemperatureSelectedEvent;
import com.wirelesscar.tf2.app.handlers.ClimateHandler;
import com.wirelesscar.tf2.app.view.LastUpdatedView;

import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_temperature)
@ContextSingleton
public class SelectTemperatureActivity extends NavigationActivity implements LastUpdatedView {

	private NumberPicker temperaturePicker;
    private TextView lastUpdatedView;
	private ClimateHandler climateHandler;
    @Inject
    JLRAnalytics analytics;

	/**
	 * 27 values from 15.5 to 28.5 in steps of 0.5. saveSelectedTemperature reads this array with
	 * the picker index, so the displayed list must not have more entries than this one. For
	 * example, index 9 saves 20.0.
	 */
	private float[] temperatureValues = new float[]{
		    15.5f, 16.0f, 16.5f, 17.0f, 17.5f, 18.0f, 18.5f, 19.0f, 19.5f,
		    20.0f, 20.5f, 21.0f, 21.5f, 22.0f, 22.5f, 23.0f, 23.5f, 24.0f,
		    24.5f, 25.0f, 25.5f, 26.0f, 26.5f, 27.0f, 27.5f, 28.0f, 28.5f
		};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics.trackEvent(JLRAnalytics.AnalyticsEvent.TARGET_TEMPERATURE);

        this.lastUpdatedView = (TextView) findViewById(R.id.security_last_updated);

        temperaturePicker = (NumberPicker) findViewById(R.id.temperature_picker);
        Button tempOkButton = (Button) findViewById(R.id.temp_ok);
        Button tempCancelButton = (Button) findViewById(R.id.temp_cancel);

        //Set Title
        TextView headerText = (TextView) findViewById(R.id.header_title);
        headerText.setText(getResources().getString(R.string.remote_climate_target_temperature));

        // The displayed strings depend on whether the unit preference equals "F". The picker range
        // runs from 0 to the last index of that list.
        String[] tempValues = AccountUtils.getTemperatureValues(UserPreferences.getTemperatureUnitFormat().equals("F"), this);
        temperaturePicker.setMaxValue(tempValues.length - 1);
        temperaturePicker.setMinValue(0);
        temperaturePicker.setDisplayedValues(tempValues);
        // With wrapping off the wheel stops at both ends. FOCUS_BLOCK_DESCENDANTS keeps focus off
        // the picker's inner text field, so values cannot be typed.
        temperaturePicker.setWrapSelectorWheel(false);
        temperaturePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Get the picture
		Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.target_temperature_icon);

		// resize with some padding
		Bitmap bitmapResized = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth() + 15, tempBitmap.getHeight() + 30, false);
		
		// Convert to drawable resource
		BitmapDrawable iconDrawable = new BitmapDrawable(getResources(), bitmapResized);
		
		// Put it on the layout 
		ImageView image = (ImageView)findViewById(R.id.temperature_icon);
		image.setImageDrawable(iconDrawable);
        
		
		//Apply button
		tempOkButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	saveSelectedTemperature();
		    	//Kill the activity
		    	finish();
		    }
        });
		
		//Discard button
		tempCancelButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	//Kill the activity
		    	finish();
		    }
        });
		
		//Restore last temp selection
		restoreSelection();

        // The handler is created once but registered on the EventBus only between onResume and
        // onPause.
        climateHandler = new ClimateHandler(this, preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().register(climateHandler);
        // Refreshed after registering, on every resume.
        climateHandler.refresh();
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(climateHandler);
        super.onPause();
    }
	
	/**
	 * Uses the stored index as it is. With wrapping off, NumberPicker clamps it into the range set
	 * in onCreate.
	 */
	public void restoreSelection() {
		temperaturePicker.setValue(preferences.getSelectedTargetTemperatureIndex());
	}
	
	/**
	 * Saves the index, for restoring the wheel, together with its matching value, then posts the
	 * event on the default EventBus.
	 */
	public void saveSelectedTemperature() {
      int temperatureIndex = temperaturePicker.getValue();
      float temperatureValue = temperatureValues[temperatureIndex];
      
      preferences.setSelectedTemperatureValueAndIndex(temperatureIndex, temperatureValue);
      EventBus.getDefault().post(new TemperatureSelectedEvent());
    }

    @Override
    public void onClose() {
        finish();
    }

    /**
     * This screen has no controller.
     */
    @Override
    public Controller<?> getController() {
        return null;
    }

    @Override
    public void setLastUpdated(boolean lastUpdateInProgress, Date lastUpdated) {
        // Unlike the security screen, only the passed flag decides whether "updating" is shown.
        lastUpdatedView.setText(lastUpdateInProgress ? getString(R.string.last_updated_updating) : DateUtils.formatLastUpdated(this, lastUpdated));
    }
}
