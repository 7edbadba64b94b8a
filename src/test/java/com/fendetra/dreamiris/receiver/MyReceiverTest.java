/*
 * Checks the app's receiver for its own alarm action and for boot completion, against the local
 * stub server. An alarm broadcast records the run time as now, registers id 1001, syncs slots and
 * schedules the same action for the next day. A boot broadcast keeps the recorded run. It
 * schedules the alarm for today or tomorrow, depending on whether the picked hour is still ahead.
 * The scheduling checks are repeated over twenty calls because the picked hour varies.
 */
package com.fendetra.dreamiris.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.melnefen.newad.StubAdServer;
import com.melnefen.newad.TestHost;
import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.store.AdStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	private static final long DAY = 24 * 3600 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private StubAdServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.freshStore();
		server = new StubAdServer().pointAt(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void alarmRecordsItsRunRegistersSyncsAndSetsTomorrowsAlarm() throws Exception {
		app.sendBroadcast(new Intent("com.fendetra.dreamiris.alarm"));

		TestHost.waitFor(() -> !AdStore.loadSlots(app).isEmpty()); // InitTask done
		long now = System.currentTimeMillis();
		// Day numbers are compared so that any moment today counts as the run time.
		assertEquals(day(now), day(AdUtils.prefs(app).getLong("pref_key_task", 0)));
		assertEquals(1001, AdUtils.prefs(app).getLong("pref_key_id", -1));
		assertEquals("com.fendetra.dreamiris.alarm", shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getAction());
		// The update clause reschedules after each check. The first check covers the receiver's
		// own alarm; the other 19 cover fresh picks, each of which must fall on tomorrow's date.
		for (int i = 0; i < 20; i++, AdUtils.scheduleTask(app)) { // whichever hour it picks
			assertEquals(day(now + DAY), day(alarms().peekNextScheduledAlarm().triggerAtTime));
		}
	}

	@Test
	public void bootKeepsTheLastRunAndSetsTheAlarmTodayUnlessItsHourHasPassed() throws Exception {
		long yesterday = System.currentTimeMillis() - DAY;
		// A run recorded a day ago, which boot must keep rather than replace with now.
		AdUtils.prefs(app).put("pref_key_task", yesterday);
		// Read before the broadcast, so each picked hour is compared with the hour the test
		// started in.
		int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		TestHost.waitFor(() -> !AdStore.loadSlots(app).isEmpty());
		assertEquals(yesterday, AdUtils.prefs(app).getLong("pref_key_task", 0));
		for (int i = 0; i < 20; i++, AdUtils.scheduleTask(app)) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
			// Example: at 14:xx, a picked hour of 15 or later gives yesterday + DAY, which is
			// today. A picked hour of 14 or earlier gives yesterday + 2·DAY, which is tomorrow.
			boolean later = at.get(Calendar.HOUR_OF_DAY) > hourNow;
			assertEquals(day(yesterday + (later ? DAY : 2 * DAY)), day(at.getTimeInMillis()));
		}
		// After the loop's 20 reschedules only one alarm is pending, so each call replaces the
		// last.
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Encodes a date as year*1000 + day of year in the default time zone. For example, day 32 of
	 * year Y gives Y*1000 + 32. Day numbers stay below 1000, so two values are equal exactly when
	 * both times fall on one calendar day.
	 */
	private static int day(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}
}
