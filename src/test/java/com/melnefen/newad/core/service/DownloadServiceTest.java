/*
 * Follows a download from the ad wall through MyService, the DownloadService named in
 * pref_key_downloadservice. A click on an item's StateButton sends a service intent, which the
 * test hands to onStartCommand itself, and the stub server holds irisnotes.apk so that progress
 * shows before release. The tests then check the installer intent, the saved file, the button
 * turning to 打开 after package-added, and the coin reward on opening. They also check that a second
 * click or a missing APK leaves the row stopped. button re-renders every adapter row to find an
 * item by its AdTag aid, so each read reflects the adapter at that moment.
 */
package com.melnefen.newad.core.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fendetra.dreamiris.receiver.MyReceiver;
import com.fendetra.dreamiris.service.MyService;
import com.melnefen.newad.StubAdServer;
import com.melnefen.newad.TestHost;
import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.adwall.StateButton;
import com.melnefen.newad.core.model.AdDownload;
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

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private static final String PKG = "com.example.irisnotes";
	private final Application app = RuntimeEnvironment.getApplication();
	private StubAdServer server;
	private DownloadService service;

	@Before
	public void setUp() throws Exception {
		TestHost.freshStore();
		server = new StubAdServer().pointAt(app);
		AdUtils.prefs(app).put("pref_key_downloadservice", MyService.class.getName());
		CoreUtils.sync(app);
		service = Robolectric.buildService(MyService.class).create().get();
		// Holding the APK keeps the download running until release, so the percent text can be
		// seen.
		server.hold("apk/irisnotes.apk");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void clickDownloadsWithProgressInstallsThenOpensAndPays() throws Exception {
		openWall();
		click("a1");
		TestHost.waitFor(() -> text("a1").endsWith("%"));
		server.release();
		TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(AdStore.loadDownloads(app).get("a1").filePath);
		assertEquals(Uri.fromFile(apk), installer.getData());
		// The saved file must match the stub source byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/adserver/apk/irisnotes.apk").toPath()),
				Files.readAllBytes(apk.toPath()));

		ComponentName main = new ComponentName(PKG, PKG + ".Main");
		// Registers a launcher activity for the package so that opening it can resolve a main
		// activity.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// Robolectric registers manifest receivers without their data scheme: deliver it as the system would.
		new MyReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
		// The button changes only after the package-added broadcast is handled, so the test waits
		// for it.
		TestHost.waitFor(() -> text("a1").equals("打开"));

		// A new wall still shows 打开, so the state lasts beyond the first dialog.
		ShadowDialog.getLatestDialog().dismiss();
		openWall();
		assertEquals("打开", text("a1"));
		int coins = AdUtils.getCoins(app);
		button("a1").performClick();
		assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		// Opening the installed app pays 10 coins.
		assertEquals(coins + 10, AdUtils.getCoins(app));
	}

	@Test
	public void secondClickAndFailedDownloadEndStopped() throws Exception {
		openWall();
		click("a1");
		TestHost.waitFor(() -> text("a1").endsWith("%"));
		click("a1"); // 583 while it runs
		server.release();
		// After release the first download ends paused, not installed.
		TestHost.waitFor(() -> text("a1").equals("暂停中"));
		assertStopped("a1");

		click("a3"); // its APK is missing on the server
		// The missing file shows up asynchronously, so the test polls the stored row instead of
		// the button.
		TestHost.waitFor(() -> AdStore.loadDownloads(app).get("a3").state == StateButton.STATE_PAUSED);
		assertStopped("a3");
	}

	private void assertStopped(String aid) {
		AdDownload row = AdStore.loadDownloads(app).get(aid);
		// A stopped row must not be pending and must be in STATE_PAUSED.
		assertFalse(row.pending);
		assertEquals(StateButton.STATE_PAUSED, row.state);
	}

	private void openWall() throws InterruptedException {
		// Opened from the app context; it waits until both items are listed.
		AdUtils.showDialog(app, true, true, null);
		TestHost.waitFor(() -> button("a1") != null && button("a3") != null);
	}

	/** Clicks the item's button and runs the intent it sends on the service. */
	private void click(String aid) {
		button(aid).performClick();
		// Robolectric only records started services, so the captured intent is delivered by hand
		// with startId 1.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
	}

	private String text(String aid) {
		return button(aid).getText().toString();
	}

	/** The item's StateButton, as the wall's adapter makes it now; null while not listed. */
	private StateButton button(String aid) {
		for (ListView list : TestHost.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)) {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// A null convertView makes the adapter build a fresh row, so the text reflects its
				// present state.
				StateButton b = TestHost.views(adapter.getView(i, null, list), StateButton.class).get(0);
				if (aid.equals(((AdTag) b.getTag()).aid)) {
					return b;
				}
			}
		}
		return null;
	}
}
