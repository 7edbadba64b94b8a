/*
 * Checks one start of MainActivity against the local stub server when launch cards are already
 * stored. Setup shows the card dialog while background start work registers id 1001, stores slots,
 * loads defaults, records the card activity and schedules an alarm and handler message 598. Once
 * the countdown ends, the dialog closes and the live-wallpaper picker opens with WallpaperSer
 * preselected. setUp gives each test a fresh AdStore and points the server setting at the stub
 * before anything reads it.
 */
package com.fendetra.dreamiris.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fendetra.dreamiris.service.WallpaperSer;
import com.melnefen.newad.StubAdServer;
import com.melnefen.newad.TestHost;
import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.store.AdStore;
import com.melnefen.newad.core.util.CoreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StubAdServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.freshStore();
		server = new StubAdServer().pointAt(app);
		TestHost.inFront(app, app.getPackageName());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startInitialisesShowsLaunchCardsThenOpensThePicker() throws Exception {
		// Storing cards before the activity exists is what makes setup find them and show the
		// dialog.
		CoreUtils.fetchAds(app, 2); // the launch cards an earlier start stored

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Dialog cards = ShadowDialog.getLatestDialog();
		assertTrue(cards.isShowing());
		// The slots and the id come from background work, so the test polls for both before
		// asserting the rest.
		TestHost.waitFor(() -> !AdStore.loadSlots(app).isEmpty() && AdUtils.prefs(app).getLong("pref_key_id", -1) == 1001);
		assertEquals(100, AdUtils.getRemoveCoinNum(app)); // defaults loaded
		assertEquals(MainActivity.class.getName(), AdUtils.prefs(app).getString("pref_key_card_activity", ""));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(AdUtils.handler.hasMessages(598));

		// Idling 5 s rather than 3 leaves a margin past the countdown's last tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the 3 s countdown
		assertFalse(cards.isShowing());
		// The picker intent names WallpaperSer through EXTRA_LIVE_WALLPAPER_COMPONENT, so the
		// picker opens on it.
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(app, WallpaperSer.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}
}
