/*
 * Checks AdUtils' coin, run-time, banner and ID bookkeeping and CoreUtils.openApp's point rewards,
 * against the local stub server. Each test starts with a fresh AdStore and the server setting
 * pointed at the stub. It also sets a buy-coin threshold of 150 and MainActivity as the shortcut
 * class, and registers a counter for the in-app refresh broadcast. Toast and dialog texts are read
 * back through Robolectric's shadows. The refresh count is read only after idling the main looper,
 * where those broadcasts are delivered.
 */
package com.melnefen.newad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.fendetra.dreamiris.app.MainActivity;
import com.melnefen.newad.StubAdServer;
import com.melnefen.newad.TestHost;
import com.melnefen.newad.core.model.AdTag;
import com.melnefen.newad.core.store.AdStore;
import com.melnefen.newad.core.util.CoreUtils;
import com.melnefen.newad.core.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

	private static final long DAY = 24 * 3600 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private final PrefsStore prefs = AdUtils.prefs(app);
	private StubAdServer server;
	/**
	 * Incremented by refreshCounter; read through refreshes(), which idles the looper first.
	 */
	private int refreshes;
	private final BroadcastReceiver refreshCounter = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshes++;
		}
	};

	@Before
	public void setUp() throws Exception {
		TestHost.freshStore();
		server = new StubAdServer().pointAt(app);
		// The threshold that buyCoin compares coins with: 149 coins ask the user, 150 pay.
		prefs.put("pref_key_showbuycoin", 150);
		prefs.put("pref_key_shortcut_class", MainActivity.class.getName());
		LocalBroadcastManager.getInstance(app).registerReceiver(refreshCounter,
				new IntentFilter("jobernowl_ACTION_REFRESH_POINTS"));
	}

	@After
	public void tearDown() {
		server.stop();
		LocalBroadcastManager.getInstance(app).unregisterReceiver(refreshCounter);
	}

	@Test
	public void coinsAndRunTimeAddUpAndGetIdRegistersOnce() {
		// 40 − 25 = 15, so a negative amount subtracts.
		AdUtils.addCoins(app, 40);
		AdUtils.addCoins(app, -25);
		assertEquals(15, AdUtils.getCoins(app));
		AdUtils.addRunTime(app, 450);
		assertFalse(AdUtils.isCoinShowTime(app)); // threshold 0: off
		// Stored as a long because Initializer.apply writes pref_key_showcointime as one. 450 <
		// 600 stays false, and 450 + 150 = 600 meets the threshold.
		prefs.put("pref_key_showcointime", 600L);
		assertFalse(AdUtils.isCoinShowTime(app));
		AdUtils.addRunTime(app, 150);
		assertTrue(AdUtils.isCoinShowTime(app));

		assertEquals(1001, AdUtils.getId(app));
		assertEquals(1001, AdUtils.getId(app));
		// The second getId is answered from prefs, so only one register request reaches the
		// server.
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/register.json")).count());
	}

	@Test
	public void removeAdSpendsCoinsOrOnlyTellsWhenTooFew() {
		// A cost of 80 against 79 coins: the refusal leaves both the coins and the banner
		// untouched.
		prefs.put("pref_key_coinnumremove", 80);
		AdUtils.addCoins(app, 79);
		AdUtils.removeAd(app, false, null);
		assertEquals("积分不足,去广告失败!", toast());
		assertEquals(79, AdUtils.getCoins(app));
		assertFalse(AdUtils.isBannerRemoved(app));

		AdUtils.addCoins(app, 1);
		// Idling delivers any broadcast from earlier calls before the counter is reset, so only
		// the successful removal is counted.
		shadowOf(Looper.getMainLooper()).idle();
		refreshes = 0;
		AdUtils.removeAd(app, false, null);
		assertEquals("去广告成功,稍候广告会自动消失!", toast());
		// 80 − 80 = 0 coins, and the banner is now marked removed.
		assertEquals(0, AdUtils.getCoins(app));
		assertTrue(AdUtils.isBannerRemoved(app));
		assertEquals(1, refreshes());
	}

	@Test
	public void bannerComesBackAfterTheConfiguredDaysButNeverWithZero() {
		// Removed 3 days and 1 s ago. A setting of 0 days keeps it removed for good, 4 days is not
		// yet up, and 3 days has passed.
		prefs.put("pref_key_remove_banner", true);
		prefs.put("pref_key_last_removed_time", System.currentTimeMillis() - 3 * DAY - 1000);
		prefs.put("pref_key_daynumremove", 0);
		assertFalse(AdUtils.canShowBanner(app));
		prefs.put("pref_key_daynumremove", 4);
		assertFalse(AdUtils.canShowBanner(app));
		prefs.put("pref_key_daynumremove", 3);
		assertTrue(AdUtils.canShowBanner(app));
	}

	@Test
	public void buyCoinPaysAtTheThresholdElseAsksInTheStartActivity() throws Exception {
		AdUtils.addCoins(app, 149);
		// At 149 coins, one below the threshold, buyCoin starts the shortcut class instead of
		// paying.
		AdUtils.buyCoin(app, null, false);
		Intent buy = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), buy.getComponent().getClassName());

		// Starting MainActivity with that intent shows the coin dialog. Waiting for slots lets its
		// background start work finish before coins change.
		Robolectric.buildActivity(MainActivity.class, buy).setup();
		assertBuyDialog();
		TestHost.waitFor(() -> !AdStore.loadSlots(app).isEmpty());

		AdUtils.addCoins(app, 1);
		// At 150 coins it spends all 150 and sets pref_key_remove_buy_dialog.
		AdUtils.buyCoin(app, null, false);
		assertEquals(0, AdUtils.getCoins(app));
		assertTrue(prefs.getBoolean("pref_key_remove_buy_dialog", false));
	}

	@Test
	public void handlerMessagesAskForCoinsTheSameWays() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Message 568 carries an activity and null, and 589 carries the application. One idle
		// handles both before the dialog and the started intent's buy extra are checked.
		AdUtils.handler.obtainMessage(568, new Object[] { activity, null }).sendToTarget();
		AdUtils.handler.obtainMessage(589, app).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertBuyDialog();
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("buy", false));
	}

	@Test
	public void firstRunPaysThePointsOnceAndALaterDayAFifth() {
		// Stores a download worth 25 points whose package resolves as a launcher app.
		downloaded("com.example.irisclock", 25);
		CoreUtils.openApp(app, "com.example.irisclock", true);
		assertEquals("安装并运行获得25个积分", toast());
		// A second open on the same day pays nothing, so coins stay at 25.
		CoreUtils.openApp(app, "com.example.irisclock", true);
		assertEquals(25, AdUtils.getCoins(app));

		ranYesterday();
		CoreUtils.openApp(app, "com.example.irisclock", true);
		// Once the stored time is a day back, a run pays a fifth: 25 / 5 = 5, for a total of 30.
		assertEquals("每天运行获得5个积分", toast());
		assertEquals(30, AdUtils.getCoins(app));
		// Two paying opens send two refreshes; the unpaid open sends none.
		assertEquals(2, refreshes());
	}

	@Test
	public void installedAppPaysOnFirstRunAndAtLeastOneOnLaterDays() {
		downloaded("com.example.irisnotes", 3);
		// After markInstalled, the first open still pays the full 3 points.
		AdStore.markInstalled(app, "com.example.irisnotes"); // the install broadcast: state 3
		CoreUtils.openApp(app, "com.example.irisnotes", true);
		assertEquals(3, AdUtils.getCoins(app));
		ranYesterday();
		CoreUtils.openApp(app, "com.example.irisnotes", true);
		// 3 / 5 is 0 in integer division, yet the later day pays 1, so the daily reward is at
		// least 1.
		assertEquals(4, AdUtils.getCoins(app));
	}

	private void downloaded(String pkg, int points) {
		AdTag tag = new AdTag();
		tag.aid = pkg;
		tag.packageName = pkg;
		tag.points = points;
		AdStore.insert(app, tag);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		// openApp finds the package's launcher activity through this resolve entry.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
	}

	private void ranYesterday() {
		// Opens the SDK's database file directly and moves every row's install time back a day.
		// openApp then treats the next open as a later day.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("newad.db").getPath(), null, 0);
		db.execSQL("UPDATE downloads SET install = ?", new Object[] { System.currentTimeMillis() - DAY });
		db.close();
	}

	private int refreshes() {
		shadowOf(Looper.getMainLooper()).idle();
		return refreshes;
	}

	private static void assertBuyDialog() { // coin dialog mode 2
		// Searches all text in the latest dialog's decor view for the phrase with the 150
		// threshold set in setUp.
		assertTrue(shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText().contains("150积分即可永久免费使用"));
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}
}
