/*
 * Keeps the coin balance, run time, ad-removal state and card timing under one PrefsStore name,
 * and decides when ads, coin dialogs and card screens appear. init stores the configured class
 * names, loads defaults once, and starts a background thread for registration, alarm scheduling
 * and sync. It then queues card messages on the shared static handler, and HandlerCallback turns
 * those messages into CheckThread loads. Every method reads and writes through prefs(), so they
 * all share the same keys. Dialogs and toasts are built here, so the showing methods must run on a
 * thread with a Looper, normally the main thread.
 */
package com.melnefen.newad.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.melnefen.newad.AdDialog;
import com.melnefen.newad.core.adwall.CoinDialogView;
import com.melnefen.newad.core.adwall.SplashAdView;
import com.melnefen.newad.core.model.AdTag;
import com.melnefen.newad.core.store.AdStore;
import com.melnefen.newad.core.util.CoreUtils;
import com.melnefen.newad.core.util.Initializer;
import com.melnefen.newad.core.util.PrefsStore;
import com.melnefen.newad.core.util.SettingsFlags;

import java.util.ArrayList;
import java.util.Calendar;

public class AdUtils {

	static {
		// Runs when the class is first loaded, before any static method here can run.
		CoreUtils.setup();
	}

	/**
	 * Set to true by HandlerCallback when it handles message 568 or 589.
	 */
	static boolean started = false;
	/**
	 * Created when the class loads and bound to that thread's Looper, so this class must first be
	 * touched on a thread that has one.
	 */
	public static Handler handler = new Handler(new HandlerCallback());

	/**
	 * Every method goes through this store name, so all state in this class lives in one place.
	 */
	public static PrefsStore prefs(Context context) {
		return new PrefsStore(context, "jobernowl");
	}

	/**
	 * The amount is signed, so a negative value spends coins. For example, a balance of 40 with
	 * coins -25 stores 15, and nothing here keeps the result at or above zero.
	 */
	public static void addCoins(Context context, int coins) {

		PrefsStore prefs = prefs(context);

		prefs.put("pref_key_coins",
				prefs.getInt("pref_key_coins", 0) + coins);
	}

	/**
	 * Shows CoinDialogView in the given mode inside a black dialog with no title. When exit is
	 * true, BackKeyListener consumes every key and finishes an Activity on back.
	 */
	public static void showCoinDialog(Context context, int type,
			OnDismissListener listener, boolean exit) {

		CoinDialogView coinView = new CoinDialogView(context);
		coinView.setMode(type);

		Dialog dialog = new Dialog(context);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(coinView);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.BLACK));
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int deviceWidth = Math.min(dm.widthPixels, dm.heightPixels);
		// Example: if the screen's short side is 1080 px and dpToPx gives 96, then maxWidth is
		// 984, and the max with 810 (75%) gives a width of 984.
		int maxWidth = deviceWidth
				- CoreUtils.dpToPx(context, 32.0F);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) Math.max(deviceWidth * 0.75, maxWidth);
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;

		dialog.getWindow().setAttributes(lp);
		coinView.setDialog(dialog);

		// Wrapping the listener lets callers pass null.
		dialog.setOnDismissListener(new ForwardDismissListener(listener));

		if (exit) {
			dialog.setOnKeyListener(new BackKeyListener(context));
		}

		// A failure from show, such as a window token that is no longer valid, is printed and the
		// dialog is simply not shown.
		try {

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accumulated here and compared with pref_key_showcointime by isCoinShowTime.
	 */
	public static void addRunTime(Context context, long time) {
		PrefsStore prefs = prefs(context);
		prefs.put("pref_key_run_time",
				prefs.getLong("pref_key_run_time", 0l) + time);
	}

	public static void showToast(Context context, String msg) {
		Toast toast = new Toast(context);

		TextView tv = new TextView(context);
		tv.setTextSize(18);
		tv.setText(msg);
		toast.setView(tv);

		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);

		toast.show();
	}

	public static void init(Context context, String clsShortCut,
			String clsCard, String clsDownload) {
		// Same as the five-argument form, with card scheduling turned on.
		init(context, clsShortCut, clsCard, clsDownload, true);
	}

	public static void init(Context context, String clsShortCut,
			String clsCard, String clsDownload, boolean schedule) {

		SettingsFlags.enabled = false;
		PrefsStore prefs = prefs(context);

		// A null or empty name leaves any stored value in place, so a later call can pass null for
		// classes it does not change.
		if (clsShortCut != null && clsShortCut.length() > 0) {
			prefs.put("pref_key_shortcut_class", clsShortCut);
		}
		if (clsCard != null && clsCard.length() > 0) {
			prefs.put("pref_key_card_activity", clsCard);
		}
		if (clsDownload != null && clsDownload.length() > 0) {
			prefs.put("pref_key_downloadservice", clsDownload);
		}

		// Defaults are loaded on the calling thread before InitTask starts its registration, alarm
		// and sync work in the background.
		initOnce(context);

		new Thread(new InitTask(context)).start();

		// Once enough run time has built up, config is requested and type 2 ads are fetched right
		// away on this thread.
		if (isCoinShowTime(context)) {
			CoreUtils.requestConfig(context, null, true);
			CoreUtils.fetchAds(context, 2);
		}

		if (schedule)
			scheduleCard(context);
	}

	/**
	 * The cost is pref_key_coinnumremove. When useCoinsFromUser is true, coin dialog mode 0 is
	 * shown whatever the balance. Otherwise coins are spent, the time is recorded, and
	 * pref_key_remove_banner is set, which canShowBanner clears after the configured number of
	 * days.
	 */
	public static void removeAd(Context context,
			boolean useCoinsFromUser, OnDismissListener listener) {

		int valueToRemove = prefs(context).getInt(
				"pref_key_coinnumremove", 0);
		if (getCoins(context) >= valueToRemove) {

			if (useCoinsFromUser) {
				showCoinDialog(context, 0, listener, false);
			} else {
				addCoins(context, -valueToRemove);
				prefs(context).put("pref_key_last_removed_time",
						System.currentTimeMillis());
				// The toast reports that removal succeeded.
				showToast(context, "去广告成功,稍候广告会自动消失!");
				prefs(context).put("pref_key_remove_banner", true);
			}

		} else {
			if (useCoinsFromUser) {
				showCoinDialog(context, 0, listener, false);
			} else {
				// The toast reports that there were too few points.
				showToast(context, "积分不足,去广告失败!");
			}

		}
		// Sent on every path, so any point display can refresh.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("jobernowl_ACTION_REFRESH_POINTS"));
	}

	public static void showCard(final Context context, boolean launch,
			Runnable onDismiss, ArrayList items) {

		// Reads the package of the top task's top activity to tell whether this app is in front.
		ActivityManager.RunningTaskInfo info = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1).get(0);

		// Only show while this app is in the foreground
		if (!context.getPackageName().equals(
				info.topActivity.getPackageName())) {
			// Cancels any pending card message, so cards stop repeating while the app is in the
			// background until scheduleCard or a dismissal queues one again.
			handler.removeMessages(598);
			return;
		}

		// With nothing to show, onDismiss still runs so the caller carries on, and non-launch
		// calls try again later.
		if (items == null || items.size() == 0) {

			if (onDismiss != null)
				onDismiss.run();

			if (!launch) {
				int value = prefs(context).getInt(
						"pref_key_carddelayed", 0);

				if (value != 0) {
					Message msg = new Message();
					msg.what = 598;
					msg.obj = context;
					handler.removeMessages(598);
					// The value is in minutes. For example, 30 becomes 30 * 60 * 1000 = 1,800,000
					// ms.
					handler.sendMessageDelayed(msg, value * 60 * 1000);
				}
			}
			return;
		}

		// At launch the cards fill a full-screen translucent dialog.
		if (launch) {
			Dialog dialog = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			final SplashAdView splash = new SplashAdView(context,
					dialog);
			splash.setItems(items, launch);

			dialog.setContentView(splash);
			if (launch) {
				dialog.getWindow().setBackgroundDrawable(
						context.getResources().getDrawable(
								android.R.drawable.screen_background_dark));
			} else {

				dialog.getWindow()
						.setBackgroundDrawable(
								context.getResources().getDrawable(
										android.R.drawable.screen_background_dark_transparent));
			}

			LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.CENTER;

			dialog.getWindow().setAttributes(lp);
			// Back presses and outside touches cannot close it, so it closes only through the
			// SplashAdView that holds the dialog.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			// ShowListener reports impressions and starts the timers, and CardDismissListener
			// stops scrolling and runs onDismiss.
			dialog.setOnShowListener(new ShowListener(items, context,
					launch, splash));
			dialog.setOnDismissListener(new CardDismissListener(splash,
					launch, onDismiss, context));

			try {
				dialog.show();
			} catch (Exception e) {
				// If show fails, onDismiss still runs, so the caller does not wait for a dialog
				// that never appeared.
				if (onDismiss != null)
					onDismiss.run();

			}
		} else {

			String cardActivity = prefs(context).getString(
					"pref_key_card_activity", "");
			// With no card activity configured, nothing is shown and onDismiss is not run.
			if (cardActivity.length() != 0) {

				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), cardActivity);
				// The list goes in as a Serializable extra, so every item in it must be
				// serializable.
				intent.putExtra("list", items);
				// Needed because the context here may not be an Activity, for example the one
				// carried by a handler message.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	public static void showDialog(Context context, boolean launch,
			boolean market, OnDismissListener dismissListener) {

		AdDialog dialog = new AdDialog(
				context, launch, market);
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}

	/**
	 * Once the balance reaches pref_key_showbuycoin, that cost is
	 * deducted and the buy dialog is marked removed. For example, with a threshold of 0, any
	 * balance of zero or more deducts 0 and only sets the flag.
	 */
	public static void buyCoin(Context context, OnDismissListener listener,
			boolean exit) {

		boolean activityContext = context instanceof Activity;

		PrefsStore prefs = prefs(context);

		int value = prefs.getInt(
				"pref_key_coins", 0);
		int showValue = prefs.getInt("pref_key_showbuycoin", 0);
		if (value >= showValue) {

			removeBuyDialog(context, showValue);
		} else {

			// An activity is started when exit is asked for or when there is no Activity window to
			// attach a dialog to. The shortcut class receives the "buy" extra.
			if (exit || !activityContext) {

				Intent buyIntent = new Intent();
				buyIntent.setComponent(new ComponentName(context
						.getPackageName(), prefs(context).getString(
						"pref_key_shortcut_class", "")));

				buyIntent.addCategory("android.intent.category.DEFAULT");
				buyIntent.putExtra("buy", true);
				buyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(buyIntent);
				return;
			} else {
				showCoinDialog(context, 2, listener, true);

			}
		}
	}

	/**
	 * Compares the year first, then the day of the year, in the local calendar. A time on 31
	 * December of last year returns true, and a time earlier today or any future time returns
	 * false.
	 */
	public static boolean isBeforeToday(long time) {
		long currentTime = System.currentTimeMillis();

		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(currentTime);

		int today = now.get(Calendar.DAY_OF_YEAR);
		int year = now.get(Calendar.YEAR);

		now.setTimeInMillis(time);
		int day = now.get(Calendar.DAY_OF_YEAR);
		int nowYear = now.get(Calendar.YEAR);
		return year > nowYear || (year == nowYear && today > day);
	}

	public static int getCoins(Context context) {
		return prefs(context).getInt("pref_key_coins", 0);
	}

	/**
	 * Callers check that the balance covers value before calling this.
	 */
	public static void removeBuyDialog(Context context, int value) {
		addCoins(context, -value);
		prefs(context).put("pref_key_remove_buy_dialog", true);
	}

	/**
	 * scheduleCard reads this to work out how much of the card interval is left.
	 */
	public static void setLastShowCardTime(Context context, long currentTimeMillis) {
		prefs(context).put("pref_key_last_show_card_time",
				currentTimeMillis);

	}

	/**
	 * Synchronized, so calls for different packages also run one at a time. Nothing happens unless
	 * the package has a launch intent.
	 */
	public static synchronized void checkInstallReward(Context context, String packageName) {

		PackageManager packageManager = context
				.getPackageManager();
		if (packageManager.getLaunchIntentForPackage(packageName) != null) {

			long installTime = AdStore.getInstallState(context, packageName);

			// State 3 grants the tag's full points, but only when updateRunCount returns a
			// positive value.
			if (installTime == 3) {

				int updated = AdStore.updateRunCount(context, packageName);
				AdTag tag = AdStore.getTag(context, packageName);

				if (updated > 0 && tag != null) {
					int pointsToAdd = tag.points;
					addCoins(context, pointsToAdd);
					AdStore.updateRunCount(context,
							packageName);

					showToast(context, "安装并运行获得" + pointsToAdd + "个积分");
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
							"jobernowl_ACTION_REFRESH_POINTS"));
				}
			} else {

				// State 0 is marked installed and read again. If the state is now 3, the full
				// reward path runs and the method returns.
				if (installTime == 0) {

					AdStore.markInstalled(context, packageName);

					if (AdStore.getInstallState(context, packageName) == 3) {

						int updated = AdStore.updateRunCount(context, packageName);
						AdTag tag = AdStore.getTag(context, packageName);

						if (updated > 0 && tag != null) {
							int pointsToAdd = tag.points;
							addCoins(context, pointsToAdd);
							AdStore.updateRunCount(context, packageName);

							showToast(context, "安装并运行获得" + pointsToAdd + "个积分");
							LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
									"jobernowl_ACTION_REFRESH_POINTS"));
						}
						return;

					}
				}

				// Any other positive value is treated as a millisecond timestamp. Once it falls
				// before today, a fifth of the points is granted, with at least 1. For example, 12
				// points gives 2, and 3 points gives 0, raised to 1.
				if (installTime > 0 && isBeforeToday(installTime)) {

					AdStore.updateRunCount(context, packageName);
					AdTag tag = AdStore.getTag(context, packageName);

					if (tag != null) {

						int pointsToAdd = Math.max(tag.points / 5, 1);
						addCoins(context, pointsToAdd);
						AdStore.updateRunCount(context, packageName);

						showToast(context, "每天运行获得" + pointsToAdd + "个积分");
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
								"jobernowl_ACTION_REFRESH_POINTS"));
					}
				}
			}
		}
	}

	/**
	 * Returns a random time on the given day of the current calendar year. The seconds and
	 * milliseconds keep the values they had at the current moment.
	 */
	private static long nextTime(Context context, int day) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		int currentHour = calendar
				.get(Calendar.HOUR_OF_DAY);
		int today = calendar.get(Calendar.DAY_OF_YEAR);

		calendar.set(Calendar.DAY_OF_YEAR, day);

		// Randomly picks an evening or a midday hour
		int[] ranges = new int[] { CoreUtils.randomBetween(18, 22),
				CoreUtils.randomBetween(11, 13) };
		// index runs from 0 to 6. Values 0 to 2 choose the evening hour and values 3 to 6 choose
		// the midday hour, so midday is picked 4 times in 7.
		int index = (int) (Math.random() * 7);
		int hourOfDay = ranges[index >= 3 ? 1 : 0];

		// Example: at 12:10 with hour 11 chosen, the time moves to the next day. In test mode it
		// stays on today even when that hour has passed.
		if (day == today
				&& currentHour >= hourOfDay
				&& !CoreUtils.isTestMode(context)) {

			calendar.set(Calendar.DAY_OF_YEAR, day + 1);
		}

		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE,
				CoreUtils.randomBetween(30, 59));

		return calendar.getTimeInMillis();
	}

	/**
	 * Returns null for a null or empty action, and scheduleTask then sets no alarm. Request code 0
	 * with FLAG_UPDATE_CURRENT reuses one PendingIntent per action, so a new alarm replaces the
	 * old one.
	 */
	private static PendingIntent broadcastIntent(Context context, String action) {
		if (action == null || action.length() == 0) {
			return null;
		}
		Intent intent = new Intent(action);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * A missing or zero threshold turns this off. For example, a threshold of 600 with a run time
	 * of 450 returns false.
	 */
	public static boolean isCoinShowTime(Context context) {
		PrefsStore prefs = prefs(context);
		long showTime = prefs.getLong("pref_key_showcointime", 0l);
		return showTime > 0
				&& prefs.getLong("pref_key_run_time", 0l) >= showTime;
	}

	/**
	 * Registers first, so the id is stored whenever registration succeeds. Otherwise the result is
	 * -1.
	 */
	public static synchronized long getId(Context context) {
		CoreUtils.register(context);
		return prefs(context).getLong("pref_key_id", -1l);
	}

	public static boolean isBannerRemoved(Context context) {
		return prefs(context).getBoolean("pref_key_remove_banner", false);
	}

	/**
	 * If pref_key_task falls on today's date, the alarm goes to tomorrow. Otherwise it goes later
	 * today, or to tomorrow once nextTime finds the chosen hour has passed.
	 */
	public static void scheduleTask(Context context) {
		PrefsStore pref = prefs(context);

		long milliTime = pref.getLong("pref_key_task", 0L);
		long currentTime = System.currentTimeMillis();

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(currentTime);
		int today = c.get(Calendar.DAY_OF_YEAR);
		int currentYear = c.get(Calendar.YEAR);

		c.setTimeInMillis(milliTime);
		int day = c.get(Calendar.DAY_OF_YEAR);
		int taskYear = c.get(Calendar.YEAR);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = broadcastIntent(context,
				CoreUtils.getAlarmAction(context));

		if (pi != null) {
			long time = 0;
			// Already ran today: schedule for tomorrow
			if (currentYear == taskYear
					&& today == day) {
				time = nextTime(context, today + 1);
			} else {
				time = nextTime(context, today);
			}
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
		}
	}

	public static int getRemoveCoinNum(Context context) {
		return prefs(context).getInt(
				"pref_key_coinnumremove", 0);
	}

	/**
	 * -1 means the defaults were never loaded. The method loads them, then reads again with a
	 * default of 0.
	 */
	public static int getRemoveDayNum(Context context) {

		PrefsStore prefs = prefs(context);
		int value = prefs.getInt(
				"pref_key_daynumremove", -1);
		if (value == -1) {
			initOnce(context);
			value = prefs.getInt("pref_key_daynumremove", 0);
		}
		return value;
	}

	/**
	 * When the stored removal has lasted the configured days, the banner is allowed again and the
	 * flag is cleared. For example, removal 3 days ago with a setting of 2 gives 3 >= 2, so the
	 * banner shows.
	 */
	public static boolean canShowBanner(Context context) {
		boolean canShowBanner = false;
		PrefsStore prefs = prefs(context);
		if (isBannerRemoved(context)) {

			long lastRemoveTime = prefs.getLong(
					"pref_key_last_removed_time", 0l);
			int daysToRemove = prefs.getInt(
					"pref_key_daynumremove", -1);
			// A setting of 0 keeps the banner removed for good.
			if (daysToRemove != 0) {
				// Whole days elapsed, rounded down.
				int days = (int) ((System.currentTimeMillis() - lastRemoveTime) / (24 * 60 * 60 * 1000));
				if (days >= daysToRemove) {
					canShowBanner = true;
					prefs.put("pref_key_remove_banner", false);
				}
			}
		} else {

			canShowBanner = true;
		}
		return canShowBanner;
	}

	public static void scheduleCard(Context context) {

		PrefsStore prefs = prefs(context);

		int cardDelayed = prefs(context).getInt(
				"pref_key_carddelayed", 0);

		// A card interval of 0 turns card scheduling off.
		if (cardDelayed == 0)
			return;

		// Message 598 loads the card ads and shows them
		Message msg = new Message();
		msg.obj = context;
		msg.what = 598;
		handler.removeMessages(598);

		// Once coin time is reached, the first card comes after 15 s and later ones after what is
		// left of the interval, with at least 15 s. For example, a 30-minute interval 10 minutes
		// after the last card gives 20 minutes.
		if (isCoinShowTime(context)) {

			long lastTime = getLastShowCardTime(context);
			if (lastTime == 0) {
				handler.sendMessageDelayed(msg, 15000);
			} else {

				long curTime = System.currentTimeMillis();

				if (curTime > lastTime) {
					long diff = curTime - lastTime;
					handler.sendMessageDelayed(msg,
							Math.max(cardDelayed * 60 * 1000 - diff, 15000));
				} else {
					handler.sendMessageDelayed(msg, Math.max(cardDelayed * 60 * 1000, 15000));
				}

			}
		} else {

			long remainTime = prefs(context).getLong("pref_key_run_time",
					0L);
			long showCoinTime = prefs(context).getLong(
					"pref_key_showcointime", 0l);

			// Run time and threshold are in seconds. For example, 600 - 450 = 150 s, so the card
			// is due in 165,000 ms.
			long gap = (showCoinTime - remainTime) * 1000;

			handler.sendMessageDelayed(msg, 15000 + gap);
		}
	}

	public static long getLastShowCardTime(Context context) {

		return prefs(context).getLong(
				"pref_key_last_show_card_time", 0l);
	}

	/**
	 * The init flag is written only after load and applyTo succeed, so a failure is retried on the
	 * next call.
	 */
	private static void initOnce(Context context) {

		PrefsStore prefs = prefs(context);

		if (!prefs.getBoolean("pref_key_init", false)) {
			Initializer initializer = new Initializer(
					context);
			try {
				initializer.load();
				initializer.applyTo(prefs);
				prefs.put("pref_key_init", true);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
}
