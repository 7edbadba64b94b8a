/*
 * Drives card ads against a stub ad server. showCard either opens a dialog with a pager of cards
 * or, from an app context, waits for the app to be in front, while scheduleCard posts a delayed
 * main-looper task that later starts the configured card activity. Its delay depends on run time,
 * coin time, the last card time and pref_key_carddelayed. setUp gives each test a fresh store, a
 * server the app points at, the app's own package in front, MainActivity as card activity and a
 * card interval of 30, which the last test reads as 30 minutes. Time moves by idling the main
 * looper, and network and image work is awaited with TestHost.waitFor.
 */
package com.melnefen.newad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.fendetra.dreamiris.app.MainActivity;
import com.melnefen.newad.StubAdServer;
import com.melnefen.newad.TestHost;
import com.melnefen.newad.core.adwall.CheckButton;
import com.melnefen.newad.core.adwall.SplashAdView;
import com.melnefen.newad.core.model.AdInfo;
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
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CardAdsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StubAdServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.freshStore();
		server = new StubAdServer().pointAt(app);
		// cardsWaitForTheAppInFront replaces this with another package to check that no card
		// starts then.
		TestHost.inFront(app, app.getPackageName());
		// Scheduled cards start this activity; the second test checks the started intent's class
		// name against it.
		AdUtils.prefs(app).put("pref_key_card_activity", MainActivity.class.getName());
		AdUtils.prefs(app).put("pref_key_carddelayed", 30);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void launchCardsShowReportScrollAndClose() throws Exception {
		// Fetches type 2 ads from the stub server; the show reports below show that they are c1
		// and c2.
		CoreUtils.fetchAds(app, 2);
		ArrayList<AdInfo> cards = AdStore.getAds(app, 2);
		assertEquals(2, cards.size());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] done = new boolean[1];

		// With an Activity context the cards appear in a dialog; the callback sets done[0] so the
		// close can be seen later.
		AdUtils.showCard(activity, true, () -> done[0] = true, cards);
		// Runs the posted work so that the dialog exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewPager pager = TestHost.views(dialog.getWindow().getDecorView(), ViewPager.class).get(0);
		assertEquals(2, TestHost.views(dialog.getWindow().getDecorView(), CheckButton.class).size());
		// The show reports and image loads finish asynchronously, so the test polls for them
		// instead of asserting at once.
		TestHost.waitFor(() -> server.requests.contains("/show.json?ad=c1&uid=-1")
				&& server.requests.contains("/show.json?ad=c2&uid=-1"));
		TestHost.waitFor(() -> TestHost.views(pager, ImageView.class).stream().allMatch(v -> v.getDrawable() != null));

		// Idles to 100 ms short of the 3 s step, to prove that nothing scrolls or closes early.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(0, pager.getCurrentItem());
		assertTrue(dialog.isShowing());
		// at 3 s the pager scrolls on and the countdown closes the cards
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, pager.getCurrentItem());
		assertFalse(dialog.isShowing());
		assertTrue(done[0]);

		// set once more, as after the loading state: still one indicator per card
		SplashAdView splash = TestHost.views(dialog.getWindow().getDecorView(), SplashAdView.class).get(0);
		// A second setItems must replace the indicators, not add to them: 2 cards still give 2,
		// not 4.
		splash.setItems(cards, false);
		assertEquals(2, TestHost.views(splash, CheckButton.class).size());
	}

	@Test
	public void scheduledCardIsShownInTheCardActivityAndOpensOnClick() throws Exception {
		// Coin time equals the added run time, so 60 − 60 leaves no wait beyond the 15 s base
		// delay, and idling 15 s fires the task.
		AdUtils.prefs(app).put("pref_key_showcointime", 60L);
		AdUtils.addRunTime(app, 60);

		AdUtils.scheduleCard(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		// no type 3 card stored: CheckThread fetches, then shows the type 3 ones
		TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), card.getComponent().getClassName());
		// The cards travel to the card activity as a serializable ArrayList under "list".
		ArrayList<?> list = (ArrayList<?>) card.getSerializableExtra("list");
		assertEquals("c3", ((AdInfo) list.get(0)).id);
		assertTrue(AdUtils.getLastShowCardTime(app) > 0);

		// Building MainActivity with the card intent is what puts the card dialog on screen.
		Robolectric.buildActivity(MainActivity.class, card).setup();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		ViewPager pager = TestHost.views(shown.getWindow().getDecorView(), ViewPager.class).get(0);
		assertEquals(1, pager.getAdapter().getCount());

		// Clicking the card page opens its landing page with ACTION_VIEW and closes the dialog.
		pager.getChildAt(0).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse(server.url() + "landing/c3.html"), opened.getData());
		assertFalse(shown.isShowing());
	}

	@Test
	public void cardsWaitForTheAppInFront() {
		// Message 598 is queued 60 s ahead so the test can see showCard remove it even when it
		// shows nothing.
		AdUtils.handler.sendEmptyMessageDelayed(598, 60000);
		TestHost.inFront(app, "com.example.other");

		// From an app context with another package in front, no card activity may start.
		AdUtils.showCard(app, false, null, AdStore.getAds(app, 2));

		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(AdUtils.handler.hasMessages(598));
	}

	@Test
	public void cardDelayFollowsRunTimeAndTheLastCard() {
		// 150 s of run time short of coin time: 15 s + 150 s
		AdUtils.prefs(app).put("pref_key_showcointime", 600L);
		AdUtils.addRunTime(app, 450);
		AdUtils.scheduleCard(app);
		assertEquals(165000, nextCardIn());

		// coin time reached, the last card 10 minutes ago, every 30 minutes: 20 minutes left
		AdUtils.addRunTime(app, 150);
		// System.currentTimeMillis moves between this line and scheduling, hence the 1000 ms
		// tolerance in the assertion.
		AdUtils.setLastShowCardTime(app, System.currentTimeMillis() - 10 * 60 * 1000);
		AdUtils.scheduleCard(app);
		assertEquals(20 * 60 * 1000, nextCardIn(), 1000);

		// nothing to show in a scheduled card: the next one comes after the interval
		AdUtils.showCard(app, false, null, new ArrayList());
		assertEquals(30 * 60 * 1000, nextCardIn());
	}

	/**
	 * Milliseconds until the earliest task on the main looper, measured on the uptime clock that
	 * Robolectric drives; it assumes that the card task is the next one scheduled.
	 */
	private long nextCardIn() {
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}
}
