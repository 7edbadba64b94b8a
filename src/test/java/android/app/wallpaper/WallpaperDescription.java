/*
 * Test-only empty stand-in for a class that Robolectric's WallpaperManager shadow names but the
 * SDK 35 android-all jar lacks; without it WallpaperManager cannot be set up in tests.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
