/*
 * Runnable that draws one wallpaper frame per run on a SurfaceHolder and reposts itself on a
 * Handler every FRAME_MS while visible. Each frame is a background colour and one centred circle
 * whose size moves with the frame count. When not visible it draws nothing and stops posting.
 */
package com.fendetra.dreamiris.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.SurfaceHolder;

public class FrameRenderer implements Runnable {

	static final long FRAME_MS = 40L;

	final Context context;
	private final SurfaceHolder holder;
	private final Handler handler;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean visible;
	private int frame;

	public FrameRenderer(Context context, SurfaceHolder holder, Handler handler) {
		this.context = context;
		this.holder = holder;
		this.handler = handler;
		paint.setColor(Color.WHITE);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void start() {
		// Only one run of this renderer is ever queued.
		handler.removeCallbacks(this);
		handler.post(this);
	}

	@Override
	public void run() {
		if (!visible) {
			return;
		}
		Canvas canvas = holder.lockCanvas();
		// A null canvas means the surface is not ready; this frame is skipped, posting goes on.
		if (canvas != null) {
			try {
				drawFrame(canvas);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
		handler.postDelayed(this, FRAME_MS);
	}

	private void drawFrame(Canvas canvas) {
		// The circle grows by 2 px a frame for 50 frames, then starts small again.
		float radius = 20 + (frame++ % 50) * 2;
		canvas.drawColor(Color.rgb(10, 20, 60));
		canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, radius, paint);
	}
}
