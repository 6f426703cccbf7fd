/*
 * Base for settings screens. It sets the settings header image, and on close or back it returns
 * resultChanged to the caller when the controller, cast to SettingsModel, reports changes.
 */
package com.prireto.jaguar.app.views;

import android.os.Bundle;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.presenters.SettingsModel;
import com.prireto.jaguar.widget.view.SettingsContainer;
import com.prireto.jaguar.widget.view.SettingsItem;

public abstract class SettingsActivity extends NavigationActivity implements SettingsItem.ClickListener {
	
	public static final int resultChanged = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeaderImage(R.drawable.header_settings);
	}

	protected SettingsContainer getSettingsContainer() {
		return (SettingsContainer)findViewById(R.id.settings_items_container);
	}

	@Override
	public void onClose() {
		if (((SettingsModel)getController()).hasChanges()) {
			setResult(resultChanged);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back behaves like close and finishes without calling super.
		if (((SettingsModel)getController()).hasChanges()) {
			setResult(resultChanged);
		}
		finish();
	}
}
