/*
 * The start command (README): plays the phone's part and no more. It serves stubs/adserver on
 * 127.0.0.1, points the SDK's server setting at it, starts the launcher as a user would (a first
 * start, ten minutes of use, a second start), then attaches WallpaperSer's engine as the wallpaper
 * host does and shows it, printing what shows. Not a test: Surefire runs it only when named with
 * -Dtest=LaunchApp.
 */
package com.fendetra.dreamiris;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.fendetra.dreamiris.app.MainActivity;
import com.fendetra.dreamiris.service.WallpaperSer;
import com.fendetra.dreamiris.service.WallpaperSerTest;
import com.melnefen.newad.StubAdServer;
import com.melnefen.newad.TestHost;
import com.melnefen.newad.core.AdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LaunchApp {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launch() throws Exception {
		// The server setting is written before MainActivity first starts. Per pointAt, the shipped
		// default applied during init then keeps it.
		StubAdServer server = new StubAdServer().pointAt(app);
		System.out.println("ad server stand-in: " + server.url());
		// Makes this app's package the top task's, as a foreground app would report.
		TestHost.inFront(app, app.getPackageName());

		System.out.println("== first start");
		ActivityController<MainActivity> first = start();
		// Registration runs off the main thread. waitFor keeps idling the main looper until
		// pref_key_id differs from -1, or fails after 10 s.
		TestHost.waitFor(() -> AdUtils.prefs(app).getLong("pref_key_id", -1) != -1);
		System.out.println("registered, id " + AdUtils.getId(app));
		// Advancing the paused main-looper clock by ten minutes runs every task posted with a
		// delay in that span, as if the app stayed open that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		// The controller leaves the activity as the user would before the run time is read. The
		// print treats pref_key_run_time as seconds.
		first.pause().stop().destroy();
		System.out.println("used for " + AdUtils.prefs(app).getLong("pref_key_run_time", 0) + " s");

		System.out.println("== second start");
		// The second start shares the application and its prefs with the first, so it sees the
		// first start's registration and stored data.
		start();

		System.out.println("== the live wallpaper");
		WallpaperSer wallpaper = Robolectric.buildService(WallpaperSer.class).create().get();
		// attach binds like the system host, with a fresh Binder as the window token. It returns
		// the engine once its surface exists.
		WallpaperService.Engine engine = WallpaperSerTest.attach(IWallpaperService.Stub.asInterface(
				wallpaper.onBind(new Intent(WallpaperService.SERVICE_INTERFACE))), new Binder());
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The canvas is kept so its shadow's circle history can be counted after a second of
		// frames.
		Canvas canvas = holder.lockCanvas();
		holder.unlockCanvasAndPost(canvas);
		// Shown by direct call as in WallpaperSerTest; the one-second idle lets the renderer draw.
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println(engine.getClass().getSimpleName() + " shown " + holder.getSurfaceFrame().width() + "x"
				+ holder.getSurfaceFrame().height() + ", frames drawn in 1 s: " + shadowOf(canvas).getCirclePaintHistoryCount());
		// Hiding the engine before stopping the server leaves no renderer run queued, per
		// WallpaperSerTest.
		engine.onVisibilityChanged(false);
		server.stop();
	}

	/**
	 * Runs setup (create, start, resume) and reports the launch-card dialog if one is showing. It
	 * then waits out the dialog's countdown and prints the activity started next.
	 */
	private ActivityController<MainActivity> start() throws Exception {
		// Clearing the dialog record first means getLatestDialog can only return a dialog created
		// by this start.
		ShadowDialog.reset();
		ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog cards = ShadowDialog.getLatestDialog();
		if (cards != null && cards.isShowing()) {
			// The card count is the adapter count of the first ViewPager found in the dialog's
			// view tree.
			System.out.print("launch cards shown: "
					+ TestHost.views(cards.getWindow().getDecorView(), ViewPager.class).get(0).getAdapter().getCount());
			for (TextView text : TestHost.views(cards.getWindow().getDecorView(), TextView.class)) {
				// Empty texts are skipped; each other text is printed quoted after a comma.
				System.out.print(text.length() > 0 ? ", \"" + text.getText() + "\"" : "");
			}
			System.out.println();
			// Four seconds of main-looper time covers the 3 s countdown seen in MainActivityTest,
			// so the dialog should be closed afterwards.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			System.out.println("launch cards closed: " + !cards.isShowing());
		} else {
			System.out.println("no launch cards stored yet");
		}
		// getNextStartedActivity also removes the intent from the shadow's queue, so the second
		// start reports only its own launch.
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println("then started: " + next.getAction() + " " + next.getExtras());
		return activity;
	}
}
