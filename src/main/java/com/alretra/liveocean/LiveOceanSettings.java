/*
 * Shows the wallpaper's preference screen, inflated from an XML resource, and keeps its values in
 * the shared-preferences file the engine reads.
 */
package com.alretra.liveocean;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen that the wallpaper picker opens; stores into the file the engine listens to.
 */
public class LiveOceanSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The name must be set before the preferences are inflated, or they would read and write
		// the activity's default file.
		getPreferenceManager().setSharedPreferencesName(LiveOcean.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.liveoceanwallpaper_settings);
	}
}
