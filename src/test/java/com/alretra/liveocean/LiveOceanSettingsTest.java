/*
 * Checks that the wallpaper picker can reach this settings activity through the service's
 * meta-data, that the screen offers exactly the keys the engine reads with their defaults, and
 * that changing a preference while the wallpaper runs changes its objects and what it draws. The
 * tests use LiveOceanTest's helpers: start() for a running engine, frames() to advance the main
 * looper, and nextFrame() with count() to read what was drawn.
 */
package com.alretra.liveocean;

import static com.alretra.liveocean.LiveOceanTest.*;
import static org.junit.Assert.*;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.service.wallpaper.WallpaperService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen that the wallpaper picker opens, and a running wallpaper following it. */
@RunWith(RobolectricTestRunner.class)
public class LiveOceanSettingsTest {

	/** Every key the engine reads, with the default it reads. */
	static final Object[] DEFAULTS = {
		"showLights", false, "speedLights", "Medium", "numberLights", "Medium", "moveCoral", false,
		"showBubbles", false, "speedBubbles", "Medium", "numberBubbles", "Medium", "disperseBubbles", "Some",
		"touchFishes", false, "distanceSwim", "Short", "feedingFishes", false, "speedFall", "Slow",
	};

	/**
	 * Walks the preference tree depth first and adds every node to out, including groups and the
	 * root itself, so callers must skip keyless entries.
	 */
	static void all(Preference p, List<Preference> out) {
		out.add(p);
		if (p instanceof PreferenceGroup) {
			for (int i = 0; i < ((PreferenceGroup) p).getPreferenceCount(); i++) all(((PreferenceGroup) p).getPreference(i), out);
		}
	}

	@Test
	public void showsEveryKeyTheEngineReadsWithItsDefault() throws Exception {
		// The wallpaper picker finds the service and opens the settings activity its meta-data names.
		Context context = RuntimeEnvironment.getApplication();
		// Exactly one service must answer the wallpaper interface, otherwise the picker would list
		// this package more than once or not at all.
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(LiveOcean.class.getName(), info.getServiceName());
		// asSubclass throws ClassCastException if the meta-data names any activity other than
		// LiveOceanSettings.
		LiveOceanSettings settings = Robolectric.setupActivity(Class.forName(info.getSettingsActivity()).asSubclass(LiveOceanSettings.class));
		assertEquals(LiveOcean.SHARED_PREFS_NAME, settings.getPreferenceManager().getSharedPreferencesName());
		List<Object> expected = new ArrayList<>(List.of(DEFAULTS));
		// Seven fish kinds, each adding three keys, so expected holds 12 + 21 = 33 pairs.
		for (int k = 1; k <= 7; k++) {
			expected.addAll(List.of("showFishes" + k, false, "speedFishes" + k, "Medium", "numberFishes" + k, "Min"));
		}
		List<Preference> shown = new ArrayList<>();
		all(settings.getPreferenceScreen(), shown);
		int keys = 0;
		for (Preference p : shown) if (p.getKey() != null) keys++;
		// Counts every keyed node, groups included, so a stray key anywhere on the screen fails
		// here even if every expected key is found.
		assertEquals(expected.size() / 2, keys);
		for (int i = 0; i < expected.size(); i += 2) {
			Preference p = settings.findPreference((String) expected.get(i));
			assertNotNull((String) expected.get(i), p);
			// Every Boolean default is false, so isChecked only needs to be false; the casts also
			// fail if a key is bound to the wrong widget type.
			if (expected.get(i + 1) instanceof Boolean) assertFalse(((CheckBoxPreference) p).isChecked());
			else assertEquals(expected.get(i + 1), ((ListPreference) p).getValue());
		}
	}

	@Test
	public void choosingAValueChangesTheRunningWallpaper() {
		LiveOcean.LO lo = start();
		LiveOceanSettings settings = Robolectric.setupActivity(LiveOceanSettings.class);

		((ListPreference) settings.findPreference("speedFishes1")).setValue("Fast");
		// Integer division gives 320 / 60 = 5, so speedX must be exactly 5.0 once "Fast" is
		// stored.
		assertEquals(320 / 60, ((Ca[]) field(lo, "ca1s"))[0].speedX, 0f);

		((ListPreference) settings.findPreference("disperseBubbles")).setValue("Many");
		// 320 * 6 / 10 = 192 for every bubble's R0 under "Many".
		for (Bot bot : (Bot[]) field(lo, "bots20")) assertEquals(320 * 6 / 10, bot.R0);

		((CheckBoxPreference) settings.findPreference("showLights")).setChecked(true);
		((ListPreference) settings.findPreference("numberLights")).setValue("Many");
		// The light count switches to eight as soon as the two preferences are stored, with no
		// restart of the engine.
		assertEquals(8, count(nextFrame(lo), "drawable/tiasang "));
	}

	@Test
	public void everyChoiceOnTheScreenRunsInTheWallpaper() {
		LiveOcean.LO lo = start();
		LiveOceanSettings settings = Robolectric.setupActivity(LiveOceanSettings.class);
		List<Preference> shown = new ArrayList<>();
		all(settings.getPreferenceScreen(), shown);
		// Every checkbox is turned on first, so each list value below runs with its feature
		// active.
		for (Preference p : shown) if (p instanceof CheckBoxPreference) ((CheckBoxPreference) p).setChecked(true);
		for (Preference p : shown) {
			if (!(p instanceof ListPreference)) continue;
			ListPreference list = (ListPreference) p;
			// Each label needs a matching stored value, else the list dialog would pair labels
			// with the wrong values.
			assertEquals(list.getKey(), list.getEntries().length, list.getEntryValues().length);
			for (CharSequence value : list.getEntryValues()) {
				list.setValue(value.toString());
				// One frame per value makes the engine draw with each choice at least once.
				frames(1);
			}
		}
		frames(100);
		// Each list was left at its last entry: "Some" lights, "Some" bubbles.
		String drawn = nextFrame(lo);
		assertEquals(3, count(drawn, "drawable/tiasang "));
		// Compare 30 + 1 + 3 under "Medium" in LiveOceanTest: only the first term follows
		// numberBubbles.
		assertEquals(15 + 1 + 3, count(drawn, "drawable/b20 "));
	}
}
