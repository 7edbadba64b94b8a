/*
 * Checks that ProgressReceiver hands each progress broadcast of a running download to its
 * listener. Ads are fetched from the local stub server and the first item is recorded as a
 * download. MyService is started with a bundle carrying message 598 and that tag. The server sends
 * half the file and then waits for release(), so at least one step arrives before completion.
 * Every step must carry the download state and the full length, and the last step the full size.
 */
package com.fendetra.dreamiris.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fendetra.dreamiris.service.MyService;
import com.melnefen.newad.StubAdServer;
import com.melnefen.newad.TestHost;
import com.melnefen.newad.core.adwall.StateButton;
import com.melnefen.newad.core.model.AdTag;
import com.melnefen.newad.core.service.DownloadService;
import com.melnefen.newad.core.store.AdStore;
import com.melnefen.newad.core.util.CoreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProgressReceiverTest {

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
	public void eachStepOfARunningDownloadReachesTheListener() throws Exception {
		CoreUtils.fetchAds(app, null, false);
		AdTag tag = AdStore.loadItems(app, 1).get(0);
		AdStore.insert(app, tag);
		// The listener adds from the delivering thread while the test thread reads, which is why a
		// copy-on-write list is used.
		List<long[]> steps = new CopyOnWriteArrayList<long[]>();
		ProgressReceiver receiver = new ProgressReceiver();
		receiver.setListener((id, state, progress, length) -> {
			assertEquals(tag.aid, id);
			steps.add(new long[] { state, progress, length });
		});
		app.registerReceiver(receiver, new IntentFilter(DownloadService.ACTION_PROGRESS));

		// Set before the service starts, so the first request for this file already stops halfway.
		server.hold("apk/irisnotes.apk");
		Bundle data = new Bundle();
		data.putInt("what", 598);
		data.putSerializable("obj", tag);
		Robolectric.buildService(MyService.class, new Intent().putExtra("data", data)).create().startCommand(0, 1);
		// A step arriving while the answer is held shows that progress is reported before the
		// download ends.
		TestHost.waitFor(() -> !steps.isEmpty());
		server.release();
		// The expected size comes from the same file the server sends, relative to the working
		// directory.
		long size = new File("stubs/adserver/apk/irisnotes.apk").length();
		TestHost.waitFor(() -> steps.get(steps.size() - 1)[1] == size);

		// Below the full size because only half had been sent before release().
		assertTrue(steps.get(0)[1] < size);
		for (long[] step : steps) {
			assertEquals(StateButton.STATE_DOWNLOAD, step[0]);
			assertEquals(size, step[2]);
		}
	}
}
