/*
 * J1: the host binds WallpaperSer, which makes its LiveEngine; once shown, the engine's
 * FrameRenderer draws frame after frame on the engine's surface, and once hidden or with its
 * surface gone no renderer run stays queued and no frame is drawn.
 */
package com.fendetra.dreamiris.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WallpaperSerTest {

	private static final Duration FRAME = Duration.ofMillis(40);

	@Test
	public void shownEngineDrawsFrameAfterFrameAndLeavesNoRunQueuedWhenHiddenOrGone()
			throws Exception {
		WallpaperSer service = Robolectric.buildService(WallpaperSer.class).create().get();
		IWallpaperService host = IWallpaperService.Stub.asInterface(
				service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
		Binder window = new Binder();
		LiveEngine engine = attach(host, window);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Robolectric's Surface hands out the same Canvas on every lock, so locking it once here
		// gives the canvas that every frame is drawn on.
		SurfaceHolder holder = engine.getSurfaceHolder();
		Canvas surfaceCanvas = holder.lockCanvas();
		holder.unlockCanvasAndPost(surfaceCanvas);
		ShadowCanvas drawn = shadowOf(surfaceCanvas);

		// Robolectric's display never reports a committed "on" state, so the engine's own
		// visibility report would keep it hidden; the test calls onVisibilityChanged as that
		// report does on a lit display.
		engine.onVisibilityChanged(true);
		looper.idle();
		assertEquals(1, drawn.getCirclePaintHistoryCount());
		looper.idleFor(FRAME);
		looper.idleFor(FRAME);
		assertEquals(3, drawn.getCirclePaintHistoryCount());
		assertTrue(drawn.getDrawnCircle(2).radius > drawn.getDrawnCircle(1).radius);

		engine.onVisibilityChanged(false);
		assertNoTaskWithinAFrame(looper);
		looper.idleFor(FRAME.multipliedBy(10));
		assertEquals(3, drawn.getCirclePaintHistoryCount());

		// Shown again, then the host detaches it, which destroys its surface.
		engine.onVisibilityChanged(true);
		looper.idle();
		assertEquals(4, drawn.getCirclePaintHistoryCount());
		host.detach(window);
		looper.idle();
		assertNoTaskWithinAFrame(looper);
		looper.idleFor(FRAME.multipliedBy(10));
		assertEquals(4, drawn.getCirclePaintHistoryCount());
	}

	/**
	 * Attaches an engine as the system's wallpaper host does, and returns it once its surface is
	 * created.
	 */
	public static <T extends WallpaperService.Engine> T attach(IWallpaperService host, Binder window)
			throws Exception {
		IWallpaperEngine[] attached = new IWallpaperEngine[1];
		host.attach(new IWallpaperConnection.Default() {
			@Override
			public void attachEngine(IWallpaperEngine engine, int displayId) {
				attached[0] = engine;
			}
		}, window, WindowManager.LayoutParams.TYPE_WALLPAPER, false, 320, 480, new Rect(),
				Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		shadowOf(Looper.getMainLooper()).idle();
		return ReflectionHelpers.getField(attached[0], "mEngine");
	}

	private static void assertNoTaskWithinAFrame(ShadowLooper looper) {
		long next = looper.getNextScheduledTaskTime().toMillis();
		assertTrue(next == 0 || next > SystemClock.uptimeMillis() + FRAME.toMillis());
	}
}
