/*
 * Checks the coin dialog from AdUtils.showCoinDialog in modes 0 to 3: the texts each mode shows,
 * what its ModeTextView buttons do, and how the dialog reacts when the wall it opens is closed.
 * shown joins the visible texts, click presses a ModeTextView by its index, and closeWall
 * dismisses the AdDialog in front and idles the looper so that its dismiss listeners run. setUp
 * resets the store, clears SettingsFlags.promptDisabled, which mode 1 can set, and builds the host
 * Activity.
 */
package com.melnefen.newad.core.adwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.melnefen.newad.AdDialog;
import com.melnefen.newad.TestHost;
import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.util.SettingsFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinDialogViewTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestHost.freshStore();
		SettingsFlags.promptDisabled = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * exit is true only in the buy test, where the back key then finishes the host activity.
	 */
	private CoinDialogView show(int mode, boolean exit) {
		AdUtils.showCoinDialog(activity, mode, null, exit);
		return TestHost.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CoinDialogView.class).get(0);
	}

	/** The texts on screen, each followed by |. */
	private static String shown(CoinDialogView view) {
		StringBuilder s = new StringBuilder();
		for (TextView t : TestHost.views(view, TextView.class)) {
			// Hidden buttons drop out here, which is why the expected strings list fewer buttons
			// in some modes.
			if (t.isShown()) {
				s.append(t.getText()).append('|');
			}
		}
		return s.toString();
	}

	private static void click(CoinDialogView view, int button) {
		// The index counts hidden ModeTextViews too: in mode 1 index 2 stops prompting, although
		// only two buttons show.
		TestHost.views(view, ModeTextView.class).get(button).performClick();
	}

	/** The wall now in front, closed; the dismiss listeners run. */
	private static void closeWall() {
		Dialog wall = ShadowDialog.getLatestDialog();
		// Fails unless an AdDialog wall was opened and is still showing.
		assertTrue(wall instanceof AdDialog && wall.isShowing());
		wall.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void removeAdsModeSendsToTheWallUntilCoinsSufficeThenRemovesAds() {
		CoinDialogView view = show(0, false);
		assertEquals("温馨提示|仅需100积分即可去除广告30天,\n试用免费精品应用获取积分!|去广告|免费获取积分|取消|您的当前积分:0|",
				shown(view));

		// With 0 coins against a cost of 100, the first button shows a toast and opens the wall.
		click(view, 0);
		assertEquals("积分不足.", ((TextView) ShadowToast.getLatestToast().getView()).getText());
		AdUtils.addCoins(app, 150); // earned on the wall
		closeWall();
		// The coin dialog stays open after the wall closes, and its points line refreshes to 150.
		assertTrue(view.dialog.isShowing());
		assertTrue(shown(view).endsWith("|您的当前积分:150|"));

		click(view, 0);
		// 150 − 100 = 50, the banner is marked removed and the dialog closes.
		assertEquals(50, AdUtils.getCoins(app));
		assertTrue(AdUtils.isBannerRemoved(app));
		assertFalse(view.dialog.isShowing());
	}

	@Test
	public void removeAdsModeMiddleOpensTheWallAndRightCancels() {
		// A cost of 80 with a day count of 0 changes both the price and the wording of the offer.
		AdUtils.prefs(app).put("pref_key_coinnumremove", 80);
		AdUtils.prefs(app).put("pref_key_daynumremove", 0);
		CoinDialogView view = show(0, false);
		assertTrue(shown(view).contains("|仅需80积分即可永久去除广告,"));

		// The middle button opens the wall; closing it returns to the coin dialog, which the right
		// button then cancels.
		click(view, 1);
		closeWall();
		assertTrue(view.dialog.isShowing());
		click(view, 2);
		assertFalse(view.dialog.isShowing());
	}

	@Test
	public void promptModeOpensTheWallOrStopsPrompting() {
		CoinDialogView view = show(1, false);
		assertEquals("温馨提示|积分快用完啦!\n试用免费精品应用获取积分,\n点击下方按钮免费获取积分!|免费获取积分|不再提示|您的当前积分:0|",
				shown(view));
		click(view, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
		assertFalse(view.dialog.isShowing());

		view = show(1, false);
		click(view, 2);
		assertTrue(SettingsFlags.promptDisabled);
		assertFalse(view.dialog.isShowing());
	}

	@Test
	public void readAndBuyModesCloseWithTheWallAndBackExits() {
		CoinDialogView read = show(3, false);
		assertEquals("温馨提示|仅需20积分即可继续阅读5章,\n试用免费精品应用获取积分!|免费获取积分|您的当前积分:0|", shown(read));
		// In mode 3 the single visible button is index 1, and closing its wall also closes the
		// dialog.
		click(read, 1);
		assertTrue(read.dialog.isShowing());
		closeWall();
		assertFalse(read.dialog.isShowing());

		CoinDialogView buy = show(2, true);
		assertEquals("温馨提示|仅需200积分即可永久免费使用!\n试用免费精品应用获取积分,\n点击下方按钮免费获取积分!|免费获取积分|您的当前积分:0|",
				shown(buy));
		// With exit true the back key finishes the activity and closes the dialog.
		buy.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertFalse(buy.dialog.isShowing());
	}
}
