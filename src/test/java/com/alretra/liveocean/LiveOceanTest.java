/*
 * Drives the wallpaper service under Robolectric the way Android does: bind the service, create an
 * engine on a surface, make it visible, then advance the main looper in 40 ms steps and read what
 * the shadow canvas recorded. Settings are written straight to the engine's shared-preferences
 * file before start(), and private engine state is read by reflection through field(). Because
 * history accumulates on the one canvas, nextFrame() clears it and steps exactly one frame so
 * counts cover a single frame.
 */
package com.alretra.liveocean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The wallpaper's jobs, driven as Android drives the service and its engine. */
@RunWith(RobolectricTestRunner.class)
public class LiveOceanTest {

	/** Binds the service, creates its engine on a surface and makes it visible. */
	static LiveOcean.LO start() {
		// setupService runs onCreate, so the service is ready before the engine is made.
		LiveOcean service = Robolectric.setupService(LiveOcean.class);
		LiveOcean.LO lo = (LiveOcean.LO) service.onCreateEngine();
		lo.onCreate(lo.getSurfaceHolder());
		// Android's window code allows drawing once the engine's surface exists.
		ReflectionHelpers.setField(lo, "mDrawingAllowed", true);
		// Becoming visible schedules the first frame; without it nothing is posted to the looper.
		lo.onVisibilityChanged(true);
		return lo;
	}

	/** Writes settings (Boolean or String values) as the settings screen stores them, then starts. */
	static LiveOcean.LO start(Object... keysAndValues) {
		// Values must be in the file before start(), so the engine sees them when it is created.
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences(LiveOcean.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String key = (String) keysAndValues[i];
			if (keysAndValues[i + 1] instanceof Boolean) editor.putBoolean(key, (Boolean) keysAndValues[i + 1]);
			else editor.putString(key, (String) keysAndValues[i + 1]);
		}
		// commit writes synchronously, so the file is complete before the engine reads it.
		editor.commit();
		return start();
	}

	static void frames(int n) {
		// Each frame is 40 ms of looper time, so frames(25) advances one second.
		ShadowLooper.idleMainLooper(40L * n, TimeUnit.MILLISECONDS);
	}

	/** The canvas the engine draws on; its shadow records every frame drawn since the last clear. */
	static ShadowLegacyCanvas canvas(LiveOcean.LO lo) {
		SurfaceHolder holder = lo.getSurfaceHolder();
		// Locked and posted back at once only to get the Canvas object; the tests rely on the
		// holder handing out the canvas the engine draws on.
		Canvas c = holder.lockCanvas();
		holder.unlockCanvasAndPost(c);
		return (ShadowLegacyCanvas) shadowOf(c);
	}

	/** What the next frame draws. */
	static String nextFrame(LiveOcean.LO lo) {
		// Runs anything already due first, so a frame pending from earlier steps is not counted in
		// the next one.
		ShadowLooper.idleMainLooper();
		canvas(lo).resetCanvasHistory();
		frames(1);
		return canvas(lo).getDescription();
	}

	static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a x a "
		// split on "a " gives three pieces, so 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	static void touch(LiveOcean.LO lo, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; meta state is 0.
		lo.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object target, String name) {
		// The cast is unchecked; a wrong target type fails with ClassCastException where the
		// result is assigned.
		return (T) ReflectionHelpers.getField(target, name);
	}

	@Test
	public void startsAndAnimates() {
		LiveOcean.LO lo = start();
		// 320 x 470 is Robolectric's default display when no qualifiers are given.
		assertEquals(320, lo.SCRwidth);
		assertEquals(470, lo.SCRheight);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The first frame is posted 40 ms after becoming visible.
		assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 40), looper.getNextScheduledTaskTime());
		frames(2);
		String drawn = canvas(lo).getDescription();
		// Three draws of each layer after two steps means one frame was already drawn during
		// start().
		assertEquals(3, count(drawn, "drawable/bg "));
		assertEquals(3, count(drawn, "drawable/dad "));
		assertEquals(3, count(drawn, "drawable/dat "));
		assertEquals(3, count(drawn, "drawable/sh "));
		// Background scaled from the 768x1280 layout to the display.
		assertTrue(drawn.contains("drawable/bg at (0,0) with width 768 and height 1280 using matrix Matrix[pre=[], set={}, post=[scale 0.416 0.367]]"));

		// Hiding the wallpaper must remove the posted frame; ZERO means nothing is scheduled.
		lo.onVisibilityChanged(false);
		assertTrue(looper.isIdle());
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}

	@Test
	public void noFrameAfterSurfaceOrEngineIsGone() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		LiveOcean.LO lo = start();
		// Losing the surface cancels the next frame just as destroying the engine does.
		lo.onSurfaceDestroyed(lo.getSurfaceHolder());
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
		lo = start();
		lo.onDestroy();
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}

	@Test
	public void everyIdInRMatchesThePackagedResources() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int checked = 0;
		// Every nested R class is checked field by field against the id the resources resolve by
		// name.
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null),
						context.getResources().getIdentifier(f.getName(), type.getSimpleName(), context.getPackageName()));
				checked++;
			}
		}
		// Pins the number of ids, so an added or removed resource fails here.
		assertEquals(215, checked);
	}

	@Test
	public void lightsSwayBetweenTheirBounds() {
		LiveOcean.LO lo = start("showLights", true);
		Light[] lights = field(lo, "lights");
		// Only the first five lights move, and a step may overshoot the bounds by one speed.
		int shown = 5, speed = 4; // numberLights and speedLights "Medium"
		int[] first = new int[lights.length];
		boolean[] moved = new boolean[lights.length];
		for (int i = 0; i < lights.length; i++) first[i] = lights[i].x;
		for (int f = 0; f < 200; f++) {
			frames(1);
			for (int i = 0; i < lights.length; i++) {
				moved[i] |= lights[i].x != first[i];
				assertTrue(lights[i].x >= lo.X0L - speed && lights[i].x <= lo.X0L + lo.R0L + speed);
			}
		}
		// Lights beyond the shown count must stay exactly where they started.
		for (int i = 0; i < lights.length; i++) assertEquals("light " + i, i < shown, moved[i]);
		assertEquals(shown, count(nextFrame(lo), "drawable/tiasang "));
	}

	@Test
	public void bubblesRiseAndStartAgainAtTheBottom() {
		LiveOcean.LO lo = start("showBubbles", true);
		Bot[] bots = field(lo, "bots20");
		Bot[] large = field(lo, "bots40");
		// Large bubbles rise twice as fast as small ones.
		assertEquals(2 * bots[0].speedY, large[0].speedY);
		boolean restarted = false;
		for (int f = 0; f < 600 && !restarted; f++) {
			int y = bots[0].y;
			frames(1);
			// A bubble rises every frame until it is put back at the screen height, which must
			// happen within 600 frames.
			if (bots[0].y == lo.SCRheight) restarted = true;
			else assertTrue(bots[0].y < y);
		}
		assertTrue(restarted);
		String drawn = nextFrame(lo);
		// numberBubbles "Medium" plus the three small distant ones; large bubbles half as many.
		assertEquals(30 + 1 + 3, count(drawn, "drawable/b20 "));
		assertEquals(15, count(drawn, "drawable/b40 "));
	}

	@Test
	@Config(instrumentedPackages = "com.alretra.liveocean") // fish frames follow the looper's clock
	public void fishOfEveryKindSwimAcross() {
		// Seven key and value pairs turn on every fish kind.
		Object[] settings = new Object[14];
		for (int k = 1; k <= 7; k++) {
			settings[2 * k - 2] = "showFishes" + k;
			settings[2 * k - 1] = true;
		}
		LiveOcean.LO lo = start(settings);
		// Indexed by kind 1 to 7; slot 0 is unused.
		Ca[] fish = new Ca[8];
		int[] x = new int[8];
		for (int k = 1; k <= 7; k++) {
			fish[k] = ((Ca[]) field(lo, "ca" + k + "s"))[0];
			x[k] = fish[k].x;
			// Every first fish starts with chieuCa 1, and the x check below shows that means
			// swimming left.
			assertEquals(1, fish[k].chieuCa);
		}
		frames(25);
		String drawn = canvas(lo).getDescription();
		for (int k = 1; k <= 7; k++) {
			assertTrue("kind " + k, fish[k].x < x[k]);
			// Animated from each frame of the three-frame strip.
			for (int frame = 0; frame < 3; frame++) {
				// The strip is cut at x 0, 60 and 120, each 60 wide.
				assertTrue("kind " + k, drawn.contains("drawable/ca" + k + " at (" + frame * 60 + ",0) with width 60"));
			}
		}
		boolean[] respawned = new boolean[8];
		for (int f = 0; f < 1000; f++) {
			frames(1);
			// Within 1000 frames each kind must reappear with chieuCa -1, swimming the other way.
			for (int k = 1; k <= 7; k++) respawned[k] |= fish[k].chieuCa == -1;
		}
		for (int k = 1; k <= 7; k++) assertTrue("kind " + k, respawned[k]);
	}

	@Test
	public void touchGivesTheFishABurstThatDecays() {
		LiveOcean.LO lo = start("showFishes1", true, "touchFishes", true, "distanceSwim", "Long");
		Ca fish = ((Ca[]) field(lo, "ca1s"))[0];
		// Waits until the fish lies wholly inside the screen, so both touches below land where
		// intended.
		for (int f = 0; f < 1000 && !(fish.x > 0 && fish.x + fish.bmp.getWidth() < lo.SCRwidth); f++) frames(1);
		assertTrue(fish.x > 0 && fish.x + fish.bmp.getWidth() < lo.SCRwidth);
		int w = fish.bmp.getWidth(), h = fish.bmp.getHeight();
		touch(lo, MotionEvent.ACTION_DOWN, fish.x - 5, fish.y + h / 2);
		touch(lo, MotionEvent.ACTION_UP, fish.x - 5, fish.y + h / 2);
		// A touch 5 px left of the fish gives no burst.
		assertEquals(0, fish.speedDemX);

		touch(lo, MotionEvent.ACTION_DOWN, fish.x + w / 2, fish.y + h / 2);
		touch(lo, MotionEvent.ACTION_UP, fish.x + w / 2, fish.y + h / 2);
		// distanceSwim "Long" is 3: 3 * 320 / 18, away from the side it swims to.
		assertEquals(53 * fish.chieuCa, fish.speedDemX);
		frames(1);
		// The burst loses 1 per frame.
		assertEquals(52 * fish.chieuCa, fish.speedDemX);
		frames(60);
		// 52 frames would reach zero; after 60 it is still 0, so the decay stops there and does
		// not go negative.
		assertEquals(0, fish.speedDemX);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void foodFallsFromTheTopThirdAndAFishTurnsToIt() {
		LiveOcean.LO lo = start("showFishes1", true, "numberFishes1", "Max", "feedingFishes", true);
		ThucAn food = field(lo, "thucan");
		// Just below the top third, a touch drops nothing and the food stays at minus the screen
		// height.
		touch(lo, MotionEvent.ACTION_DOWN, 100, lo.SCRheight / 3 + 1);
		frames(1);
		assertFalse(food.dop);
		assertEquals(-lo.SCRheight, food.y);

		// Waits for a fish that swims to the left near the top, then drops food ahead of and below it.
		Ca[] fishes = field(lo, "ca1s");
		Ca fish = null;
		for (int f = 0; f < 5000 && fish == null; f++) {
			frames(1);
			for (Ca ca : fishes) {
				// The fish swims left, sits at least 100 px from the left edge, and its bottom
				// plus 60 px is still inside the top third, so the drop point below also is.
				if (ca.chieuCa == 1 && ca.x > 100 && ca.x + ca.bmp.getWidth() < lo.SCRwidth
						&& ca.y > 0 && ca.y + ca.bmp.getHeight() + 60 < lo.SCRheight / 3 && !ca.ctan) fish = ca;
			}
		}
		assertNotNull(fish);
		float rotation = fish.rotation;
		// 50 px ahead of the fish in its direction of travel and 60 px below it.
		int x = fish.x - 50, y = fish.y + fish.bmp.getHeight() + 60;
		touch(lo, MotionEvent.ACTION_DOWN, x, y);
		touch(lo, MotionEvent.ACTION_UP, x, y);
		frames(1);
		assertTrue(food.dop);
		// The food falls 3 px per frame, so 6 after the second frame.
		assertEquals(y + 3, food.y); // speedFall "Slow"
		assertTrue(fish.ctan);
		// Turning to the food changes the fish's rotation.
		assertNotEquals(rotation, fish.rotation, 0f);
		frames(1);
		assertEquals(y + 6, food.y);
	}

	@Test
	public void dragMovesCoralAndRocksUntilReleased() {
		LiveOcean.LO lo = start("moveCoral", true);
		touch(lo, MotionEvent.ACTION_DOWN, 200, 300);
		// A drag of 90 px to the left.
		touch(lo, MotionEvent.ACTION_MOVE, 110, 300);
		// A third of the drag a frame: the coral at -30, the rocks at half that.
		String drawn = nextFrame(lo);
		String scaled = " using matrix Matrix[pre=[], set={}, post=[scale 0.416 0.367]] with filter at (";
		assertTrue(drawn.contains("drawable/sh at (0,0) with width 2304 and height 180" + scaled + "-30,"));
		assertTrue(drawn.contains("drawable/dad at (0,0) with width 2304 and height 240" + scaled + "-15,"));
		assertTrue(drawn.contains("drawable/dat at (0,0) with width 2304 and height 120" + scaled + "-15,"));
		touch(lo, MotionEvent.ACTION_UP, 110, 300);
		// kc keeps its value after release rather than springing back.
		frames(2);
		assertEquals(-30, lo.kc);

		// Dragged back past its start, the coral stops at 0.
		touch(lo, MotionEvent.ACTION_DOWN, 0, 300);
		// A 300 px drag to the right would pass the start; kc is held at 0.
		touch(lo, MotionEvent.ACTION_MOVE, 300, 300);
		frames(1);
		assertEquals(0, lo.kc);
	}
}
