/*
 * The app's start. It sets up the ad SDK with its own class and MyService, counts its time in
 * front, and, started plainly, shows the launch cards and then opens the live-wallpaper picker on
 * WallpaperSer. Started with extra "buy" it runs the unlock with coins; started with extra "list"
 * (by a scheduled card) it shows those cards.
 */
package com.fendetra.dreamiris.app;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.fendetra.dreamiris.service.MyService;
import com.fendetra.dreamiris.service.WallpaperSer;
import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.store.AdStore;

import java.util.ArrayList;

public class MainActivity extends Activity {

	private long resumedAt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdUtils.init(this, MainActivity.class.getName(), MainActivity.class.getName(),
				MyService.class.getName());

		Intent intent = getIntent();
		if (intent.hasExtra("buy")) {
			AdUtils.buyCoin(this, null, false);
		} else if (intent.hasExtra("list")) {
			AdUtils.showCard(this, true, null, (ArrayList) intent.getSerializableExtra("list"));
		} else {
			AdUtils.showCard(this, true, new Runnable() {
				public void run() {
					openWallpaperPicker();
				}
			}, AdStore.getAds(this, 2));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumedAt = SystemClock.elapsedRealtime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdUtils.addRunTime(this, (SystemClock.elapsedRealtime() - resumedAt) / 1000);
	}

	private void openWallpaperPicker() {
		Intent picker = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		picker.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(this, WallpaperSer.class));
		startActivity(picker);
	}
}
