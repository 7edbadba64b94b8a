/*
 * The SDK's shared helpers: sizes, random times, opening pages, apps and the installer, and the
 * calls to the ad server. The server's address is the pref_key_server setting; every call is a GET
 * of JSON below it, and relative URLs in its answers resolve against it. A call that fails leaves
 * the store as it was and throws nothing.
 */
package com.melnefen.newad.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.AdsCallback;
import com.melnefen.newad.core.model.AdInfo;
import com.melnefen.newad.core.model.AdSlot;
import com.melnefen.newad.core.model.AdTag;
import com.melnefen.newad.core.store.AdStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreUtils {

	private static Random random;
	private static ExecutorService executor;

	/**
	 * Makes the random source and the worker threads that the other members share, once.
	 */
	public static synchronized void setup() {
		if (random == null) {
			random = new Random();
			executor = Executors.newCachedThreadPool();
		}
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Both ends included.
	 */
	public static int randomBetween(int a, int b) {
		setup();
		return a + random.nextInt(b - a + 1);
	}

	/**
	 * The app is a debuggable build.
	 */
	public static boolean isTestMode(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getAlarmAction(Context context) {
		return context.getPackageName() + ".alarm";
	}

	/**
	 * For example 8888 stays 8888, 12345 becomes 1.2万 and 230000000 becomes 2.3亿.
	 */
	public static String formatCount(long count) {
		if (count < 10000L) {
			return String.valueOf(count);
		} else if (count < 100000000L) {
			return String.format("%.1f万", count / 10000.0);
		}
		return String.format("%.1f亿", count / 100000000.0);
	}

	public static void openUrl(Context context, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the ad's deeplink when asked and some app takes it, else its url.
	 */
	public static void handleClick(Context context, AdInfo ad, boolean deeplink) {
		if (deeplink && ad.deeplink != null && ad.deeplink.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.deeplink));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
				return;
			}
		}
		openUrl(context, ad.url);
	}

	/**
	 * Launches the package; with reward, the install or daily-run reward is checked.
	 */
	public static void openApp(Context context, String packageName, boolean reward) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		if (reward) {
			AdUtils.checkInstallReward(context, packageName);
		}
	}

	/**
	 * Hands the APK to the system installer. others are the permission bits, as in chmod's last
	 * digit, that other apps get on the file, so that the installer can read it (5: read and
	 * execute).
	 */
	public static void installApk(Context context, File file, int others) {
		file.setReadable((others & 4) != 0, false);
		file.setExecutable((others & 1) != 0, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for this install's id, once: a stored id is kept.
	 */
	public static void register(Context context) {
		PrefsStore prefs = AdUtils.prefs(context);
		if (prefs.getLong("pref_key_id", -1L) != -1L) {
			return;
		}
		try {
			JSONObject answer = new JSONObject(get(context, "register.json?package="
					+ URLEncoder.encode(context.getPackageName(), "UTF-8")));
			prefs.put("pref_key_id", answer.getLong("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the offer wall's slots, in the server's order.
	 */
	public static void sync(Context context) {
		try {
			JSONArray answer = new JSONArray(get(context, "slots.json"));
			ArrayList<AdSlot> slots = new ArrayList<AdSlot>();
			for (int i = 0; i < answer.length(); i++) {
				JSONObject o = answer.getJSONObject(i);
				AdSlot slot = new AdSlot();
				slot.aid = o.getInt("aid");
				slot.title = o.optString("title");
				slots.add(slot);
			}
			AdStore.saveSlots(context, slots);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the server's settings over the stored ones, then runs callback, if any.
	 */
	public static void requestConfig(final Context context, final Runnable callback, boolean async) {
		Runnable request = new Runnable() {
			public void run() {
				try {
					Initializer.apply(new JSONObject(get(context, "config.json")),
							AdUtils.prefs(context), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callback != null) {
					callback.run();
				}
			}
		};
		run(request, async);
	}

	/**
	 * Stores the card ads the server gives for that type; each keeps the type the server gives it.
	 */
	public static void fetchAds(Context context, int type) {
		try {
			JSONArray answer = new JSONArray(get(context, "cards.json?type=" + type));
			ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
			for (int i = 0; i < answer.length(); i++) {
				JSONObject o = answer.getJSONObject(i);
				AdInfo ad = new AdInfo();
				ad.id = o.getString("id");
				ad.type = o.optInt("type", type);
				ad.imageUrl = resolve(context, o.optString("imageUrl"));
				ad.url = resolve(context, o.optString("url"));
				ad.deeplink = o.optString("deeplink");
				ads.add(ad);
			}
			AdStore.saveAds(context, ads);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the offer wall's items, then hands them to callback; an empty list when the call
	 * failed, so the wall stops waiting.
	 */
	public static void fetchAds(final Context context, final AdsCallback callback, boolean async) {
		Runnable request = new Runnable() {
			public void run() {
				ArrayList<AdTag> tags = new ArrayList<AdTag>();
				try {
					JSONArray answer = new JSONArray(get(context, "items.json"));
					for (int i = 0; i < answer.length(); i++) {
						JSONObject o = answer.getJSONObject(i);
						AdTag tag = new AdTag();
						tag.aid = o.getString("aid");
						tag.slotId = o.getInt("slotId");
						tag.title = o.optString("title");
						tag.subtitle = o.optString("subtitle");
						tag.description = o.optString("description");
						tag.iconUrl = resolve(context, o.optString("iconUrl"));
						tag.packageName = o.getString("packageName");
						tag.data = resolve(context, o.getString("data"));
						tag.points = o.optInt("points");
						tag.bonusPoints = o.optInt("bonusPoints");
						tags.add(tag);
					}
					AdStore.saveItems(context, tags);
				} catch (Exception e) {
					e.printStackTrace();
					tags.clear();
				}
				if (callback != null) {
					callback.onLoaded(tags);
				}
			}
		};
		run(request, async);
	}

	/**
	 * Tells the server the card was shown, off the calling thread.
	 */
	public static void reportShow(final Context context, final AdInfo ad) {
		run(new Runnable() {
			public void run() {
				try {
					get(context, "show.json?ad=" + URLEncoder.encode(ad.id, "UTF-8") + "&uid="
							+ AdUtils.prefs(context).getLong("pref_key_id", -1L));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void run(Runnable task, boolean async) {
		if (async) {
			setup();
			executor.execute(task);
		} else {
			task.run();
		}
	}

	private static String server(Context context) {
		return AdUtils.prefs(context).getString("pref_key_server", "");
	}

	private static String resolve(Context context, String url) throws IOException {
		if (url == null || url.length() == 0) {
			return url;
		}
		return new URL(new URL(server(context)), url).toString();
	}

	private static String get(Context context, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(server(context)), path)
				.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
			}
			InputStream in = connection.getInputStream();
			try {
				return readText(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
