package com.telvodex.casino;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.telvodex.domino.R;

/**
 * The settings: vibration, coloured tiles and tile size, kept in the default preferences.
 */
public class EditPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
