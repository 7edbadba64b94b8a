/*
 * Loads the SDK's images from the app's assets.
 */
package com.melnefen.newad.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {

	/**
	 * Throws when the asset is missing, so each caller can drop just that decoration.
	 */
	public static Drawable loadDrawable(Context context, String assetPath)
			throws IOException {
		InputStream in = context.getAssets().open(assetPath);
		try {
			return Drawable.createFromStream(in, assetPath);
		} finally {
			in.close();
		}
	}
}
