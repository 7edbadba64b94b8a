/*
 * Live wallpaper service that hands each new engine a LiveEngine.
 */
package com.fendetra.dreamiris.service;

import android.service.wallpaper.WallpaperService;

public class WallpaperSer extends WallpaperService {

	@Override
	public Engine onCreateEngine() {

		return new LiveEngine(this);
	}

}
