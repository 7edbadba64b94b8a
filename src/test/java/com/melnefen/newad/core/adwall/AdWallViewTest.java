/*
 * Covers the ad wall dialog opened by AdUtils.showDialog: its two tabs bound to a pager, item
 * lists and icons from the stub server, the points line, buying ad removal with coins, and closing
 * by the image button. It also checks that AdStore never lets a reader see a slot half saved.
 * setUp resets the store, points the app at a stub server, syncs through CoreUtils.sync and builds
 * a host Activity, and tearDown stops the server. show opens the wall, idles the looper so the
 * dialog is built, and takes the AdWallView out of the latest dialog.
 */
package com.melnefen.newad.core.adwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melnefen.newad.StubAdServer;
import com.melnefen.newad.TestHost;
import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.model.AdTag;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AdWallViewTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;
	private StubAdServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.freshStore();
		server = new StubAdServer().pointAt(app);
		CoreUtils.sync(app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * checkFlag decides whether the remove-ad button may appear at all, as the second test shows.
	 */
	private AdWallView show(boolean checkFlag, DialogInterface.OnDismissListener listener) {
		AdUtils.showDialog(activity, checkFlag, true, listener);
		shadowOf(Looper.getMainLooper()).idle();
		return TestHost.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdWallView.class).get(0);
	}

	/**
	 * A prefix match, so the checks depend only on the start of the points line.
	 */
	private static boolean showsText(View root, String start) {
		return TestHost.views(root, TextView.class).stream().anyMatch(t -> t.getText().toString().startsWith(start));
	}

	@Test
	public void wallShowsTabsListsIconsPointsSwitchesTabsRemovesAdsAndBackCloses() throws Exception {
		AdUtils.addCoins(app, 120);
		AdUtils.getRemoveDayNum(app); // loads the shipped defaults (costs 100 coins, for 30 days), as the start does
		boolean[] closed = {false};
		AdWallView wall = show(true, d -> closed[0] = true);
		Dialog dialog = ShadowDialog.getLatestDialog();

		List<CheckButton> tabs = TestHost.views(wall, CheckButton.class);
		assertEquals("精品应用", tabs.get(0).getText().toString());
		assertEquals("热门游戏", tabs.get(1).getText().toString());
		ListView list = wall.pages.get(0).listView;
		// Rows and icons load asynchronously, so the test waits until both rows exist and the
		// second has its drawable.
		TestHost.waitFor(() -> list.getChildCount() == 2
				&& ((AdItemView) list.getChildAt(1)).icon.getDrawable() != null);
		assertEquals("Iris Clock", ((AdItemView) list.getChildAt(1)).title.getText().toString());
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/items.json")));
		assertTrue(showsText(wall, "当前积分:120 "));

		ViewPager pager = TestHost.views(wall, ViewPager.class).get(0);
		// The tab and the pager are linked both ways: clicking a tab moves the pager, and moving
		// the pager checks the matching tab.
		tabs.get(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(tabs.get(0).checked && !tabs.get(1).checked);

		// 120 coins minus the 100 cost leaves 20, the banner is marked removed and the button is
		// disabled.
		wall.removeAdButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, AdUtils.getCoins(app));
		assertTrue(AdUtils.isBannerRemoved(app) && !wall.removeAdButton.isEnabled());
		assertTrue(showsText(wall, "当前积分:20 "));

		// The first ImageButton closes the wall, and closing it runs the dismiss listener.
		TestHost.views(wall, ImageButton.class).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(closed[0]);
		AdUtils.addCoins(app, 5); // a closed wall no longer follows the points
		// The wall's refresh broadcast is sent after dismissal; the text must stay at 20 although
		// the coins are now 25.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("jobernowl_ACTION_REFRESH_POINTS"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(showsText(wall, "当前积分:20 "));
	}

	@Test
	public void removeAdButtonHiddenWithoutTheFlagOrWhenAdsAreOff() {
		assertEquals(View.GONE, show(false, null).removeAdButton.getVisibility());
		// Ads already removed, with pref_key_daynumremove at 0, hide the button even with the flag
		// set.
		AdUtils.prefs(app).put("pref_key_remove_banner", true);
		AdUtils.prefs(app).put("pref_key_daynumremove", 0);
		assertEquals(View.GONE, show(true, null).removeAdButton.getVisibility());
	}

	@Test
	public void aPageReadingItsSlotWhileTheyAreSavedSeesNoneOrAll() throws Exception {
		List<AdTag> tags = new ArrayList<AdTag>();
		for (int i = 0; i < 400; i++) {
			AdTag tag = new AdTag();
			tag.aid = "a" + i;
			tag.slotId = 9;
			tags.add(tag);
		}
		Thread saver = new Thread(() -> AdStore.saveItems(app, tags));
		Set<Integer> counts = new TreeSet<Integer>();
		saver.start();
		while (saver.isAlive()) {
			// Spins until the saver ends and collects each distinct size read, so any partial
			// write shows up as a middle count.
			counts.add(AdStore.loadItems(app, 9).size());
		}
		assertEquals(400, AdStore.loadItems(app, 9).size());
		// Removing the two allowed sizes leaves only partial counts, which the message prints.
		counts.removeAll(List.of(0, 400));
		assertTrue("partial pages: " + counts, counts.isEmpty());
	}
}
