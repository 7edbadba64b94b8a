/*
 * Wallpaper engine that drives a FrameRenderer through one Handler that the engine owns. When the
 * wallpaper becomes visible, the renderer is marked visible and started. When it is hidden or its
 * surface is destroyed, the renderer is marked invisible and its queued runs are removed. Touch
 * events are turned on, and offset changes are ignored.
 */
package com.fendetra.dreamiris.service;

import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.fendetra.dreamiris.render.FrameRenderer;

class LiveEngine extends WallpaperService.Engine {

	final WallpaperSer wallpaperService;
	private final Handler handler = new Handler();
	private FrameRenderer renderer;

	LiveEngine(WallpaperSer wallpaper) {
		// Engine is an inner class of WallpaperService, so it has to be built on an outer service
		// instance.
		wallpaper.super();
		this.wallpaperService = wallpaper;
	}
	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		setTouchEventsEnabled(true);
		// The renderer posts to the engine's handler, which is why that handler's queue is cleared
		// whenever drawing has to stop.
		renderer= new FrameRenderer(wallpaperService.getApplicationContext(),
				getSurfaceHolder(), handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
			boolean resultRequested) {
		return super.onCommand(action, x, y, z, extras, resultRequested);
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.onSurfaceChanged(holder, format, width, height);

	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		
		renderer.setVisible(false);
		// Clears queued renderer runs before super tears down the surface, so no frame is left
		// waiting for a surface that is gone.
		handler.removeCallbacks(renderer);
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		
		if (visible) {
			renderer.setVisible(true);
			renderer.start();
		} else {
			renderer.setVisible(false);
			// FrameRenderer is passed to removeCallbacks, so it is a Runnable, and every pending
			// run of it is dropped here.
			handler.removeCallbacks(renderer);
		}
	}
}
