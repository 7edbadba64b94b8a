/*
 * Builds the whole ad wall screen in code: a header with back and remove-ad buttons, a tab row, a
 * points line and a ViewPager with one list page per ad slot. It holds the state the other classes
 * in this package share. That includes the downloads and rewards maps, the page and tab lookups,
 * and one click listener for every row's action button. After construction, a posted
 * LoadAdsRunnable loads downloads and slots and calls setTypes, which creates the tabs and the
 * pager adapter. An AdWallReceiver updates the shared state from broadcasts until unregister is
 * called. Tab checks and page swipes are kept in step through onResult and onPageSelected.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.model.AdSlot;
import com.melnefen.newad.core.util.CoreUtils;
import com.melnefen.newad.core.util.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AdWallView extends LinearLayout implements ViewPager.OnPageChangeListener, ResultListener {
	/**
	 * This field is static and is set again by every wall built, to the package name plus
	 * ".message". AdWallReceiver compares incoming actions against it.
	 */
	public static String messageAction;
	private ViewPager pager;
	private TextView pointsText;
	private String pointsFormat;
	private ImageButton backButton;
	private CheckButtonGroup tabs;
	PackageManager packageManager;

	PressableTextView removeAdButton;
	View.OnClickListener backClickListener;
	/**
	 * AdWallReceiver reads this to map a download's slotId to the pager page that lists it.
	 */
	HashMap pageIndexByAid = new HashMap();
	/**
	 * Pages are keyed by pager position. The receiver treats a missing entry as a page not yet
	 * built.
	 */
	HashMap<Integer, ListLoadingView> pages = new HashMap<Integer, ListLoadingView>();
	/**
	 * Maps each tab position to its CheckButton. It is cleared and refilled by setTypes.
	 */
	private HashMap tabViews = new HashMap();
	/**
	 * Maps aid to AdDownload. LoadAdsRunnable and AdWallReceiver replace the whole map, so keep no
	 * reference to an old one.
	 */
	HashMap downloads = new HashMap();

	/**
	 * Maps an ad's data string to whether its download is running. The receiver replaces it
	 * whenever a service message carries a data entry.
	 */
	HashMap rewards = new HashMap();
	/**
	 * A single instance serves every row's action button.
	 */
	View.OnClickListener itemClickListener = new AdClickListener(this);

	/**
	 * Set before a swipe checks its tab, so the onResult call that follows does not move the pager
	 * again.
	 */
	private boolean suppressPageChange = false;
	ArrayList<AdSlot> types;

	private AdWallReceiver receiver;

	boolean showBonus;

	public AdWallView(Context context, boolean checkFlag,
			boolean showPointsInPromotionList) {
		super(context);

		// buildLayout must run first, because the checks below use removeAdButton and pointsText.
		buildLayout(context);

		// The remove-ad button shows only when the caller asks for it and AdUtils.canShowBanner
		// agrees.
		if (!checkFlag || !AdUtils.canShowBanner(context)) {
			removeAdButton.setVisibility(View.GONE);
		}

		showBonus = showPointsInPromotionList;
		if (!showPointsInPromotionList) {
			pointsText.setVisibility(View.GONE);
		}
	}

	private void buildLayout(Context ctx) {
		messageAction = ctx.getPackageName() + ".message";
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		setBackgroundColor(0xFFE6E6E6);
		setOrientation(VERTICAL);
		pointsFormat = "当前积分:%s  下载试用免费精品应用获取积分!";
		// Kept for AdWallReceiver, which uses it to decide whether a downloaded package can be
		// opened.
		packageManager = ctx.getPackageManager();

		FrameLayout header = new FrameLayout(ctx);
		header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		header.setBackgroundColor(Color.WHITE);

		backButton = new ImageButton(ctx);
		FrameLayout.LayoutParams backButtonLp = new FrameLayout.LayoutParams(
				CoreUtils.dpToPx(ctx, 38), CoreUtils.dpToPx(ctx, 38));
		backButtonLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		int hMargin = CoreUtils.dpToPx(ctx, 3);
		int vMargin = CoreUtils.dpToPx(ctx, 3);
		backButtonLp.setMargins(hMargin, vMargin, hMargin, vMargin);
		backButton.setLayoutParams(backButtonLp);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		try {
			backButton.setImageDrawable(ResourceUtils.loadDrawable(ctx,
					"resource/return.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		header.addView(backButton);
		backButton.setOnClickListener(new BackClickListener(this));

		TextView title = new TextView(ctx);
		FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLp.gravity = Gravity.CENTER;
		title.setLayoutParams(titleLp);
		title.setGravity(Gravity.CENTER);
		title.setText("应用推荐");
		title.setTextColor(0xFF4D4D4D);
		title.setTextSize(18);
		header.addView(title);

		try {
			removeAdButton = new PressableTextView(ctx,
					ResourceUtils.loadDrawable(ctx, "resource/remove_ad.9.png"),
					new ColorDrawable(0xFFD9D9D9));
			FrameLayout.LayoutParams removeAdLp = new FrameLayout.LayoutParams(
					CoreUtils.dpToPx(ctx, 48), CoreUtils.dpToPx(ctx, 26));
			removeAdLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			removeAdLp.setMargins(0, 0, CoreUtils.dpToPx(ctx, 18), 0);
			removeAdButton.setLayoutParams(removeAdLp);
			removeAdButton.setTextColor(0xFF4D4D4D);
			removeAdButton.setTextSize(14);
			removeAdButton.setText("去广告");
			header.addView(removeAdButton);

			removeAdButton.setOnClickListener(new RemoveAdClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		LayoutParams tabsLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tabsLp.topMargin = CoreUtils.dpToPx(ctx, 1);
		tabs = new CheckButtonGroup(ctx);
		tabs.setLayoutParams(tabsLp);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		// Tab check changes arrive at onResult below.
		tabs.setOnButtonCheckChangedListener(this);

		pointsText = new TextView(ctx);
		LayoutParams pointsTextViewlp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pointsTextViewlp.topMargin = CoreUtils.dpToPx(ctx, 1);
		pointsText.setLayoutParams(pointsTextViewlp);
		try {
			pointsText.setBackgroundDrawable(ResourceUtils.loadDrawable(ctx, "resource/backplane2.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		pointsText.setGravity(Gravity.CENTER_VERTICAL);
		pointsText.setSingleLine(true);
		pointsText.setTextColor(0xFF999999);
		pointsText.setTextSize(14);
		int hPadding = CoreUtils.dpToPx(ctx, 18);
		int vPadding = CoreUtils.dpToPx(ctx, 8);
		pointsText.setPadding(hPadding, vPadding, hPadding, vPadding);

		pager = new ViewPager(ctx);
		try {
			// Keeps one page on each side of the current page built. Any exception from this call
			// is ignored.
			pager.setOffscreenPageLimit(1);
		} catch (Exception e) {
		}
		LayoutParams pagerLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pagerLp.topMargin = CoreUtils.dpToPx(ctx, 0.8f);
		pager.setLayoutParams(pagerLp);
		pager.setOnPageChangeListener(this);

		addView(header);
		addView(tabs);
		addView(pointsText);
		addView(pager);

		// post queues slot loading on the UI thread, so setTypes runs after the constructor has
		// returned.
		post(new LoadAdsRunnable(this));
		// This text is replaced at once by setPoints with the stored coin count.
		pointsText.setText(String.format(pointsFormat, 58));
		setPoints(AdUtils.getCoins(ctx));

		// The receiver stays registered until unregister is called, which BackClickListener does.
		receiver = new AdWallReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("jobernowl_ACTION_REFRESH_ADWALL");
		filter.addAction("jobernowl_ACTION_REFRESH_POINTS");
		filter.addAction(messageAction);
		LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, filter);
	}

	/**
	 * Exceptions from unregistering are swallowed, so a failed or repeated call has no effect.
	 */
	public void unregister() {
		try {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPageSelected(int position) {
		CheckButton btn = (CheckButton) tabViews.get(position);
		if (btn != null) {

			// Marks this check as caused by a swipe, so onResult leaves the pager where it is.
			suppressPageChange = true;
			btn.setCheck(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	public void startDownloadService(Bundle bundle) {
		Context ctx = getContext();
		// The service class name comes from preferences. If none is stored, the bundle is dropped
		// without starting anything.
		String downloadName = AdUtils.prefs(ctx).getString(
				"pref_key_downloadservice", null);
		if (downloadName != null) {
			Intent intent = new Intent();
			intent.setClassName(ctx.getPackageName(), downloadName);
			intent.putExtra("data", bundle);

			ctx.startService(intent);
		}
	}

	@Override
	public void onResult(boolean isCheck, CheckButton button) {
		// Only a check made by a tab tap moves the pager. The flag is cleared on every call, so it
		// skips just one onResult.
		if (isCheck && !suppressPageChange) {
			pager.setCurrentItem(button.position);
		}
		suppressPageChange = false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void setOnBackButtonClickListener(View.OnClickListener listener) {
		backClickListener = listener;
	}

	public void setPoints(int points) {
		// Each points update also re-enables or disables the remove-ad button from
		// AdUtils.canShowBanner.
		if (AdUtils.canShowBanner(getContext())) {
			removeAdButton.setEnabled(true);
		} else {
			removeAdButton.setEnabled(false);
		}

		pointsText.setText(String.format(pointsFormat, points));
	}

	/**
	 * Builds one tab per slot and sets the pager adapter. Checking the first tab leads onResult to
	 * select page 0.
	 */
	protected void setTypes(ArrayList types) {
		this.types = types;
		int len = this.types.size();
		Context context = getContext();

		int margin = CoreUtils.dpToPx(context, 1);

		int buttonHeight = CoreUtils.dpToPx(context, 41);

		tabViews.clear();
		for (int i = 0; i < len; i++) {
			AdSlot slot = (AdSlot) this.types.get(i);
			CheckButton button = new CheckButton(context, false);
			button.position = i;

			// Equal weights share the row width evenly. Each tab after the first gets a 1 dp left
			// gap, so with 3 tabs there are 2 gaps.
			LayoutParams clp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					buttonHeight, 1.0f);
			if (i > 0) {
				clp.leftMargin = margin;
			}
			button.setLayoutParams(clp);
			button.setText(slot.title);
			button.setTextSize(18);
			button.setTextColor(0xFF4D4D4D);
			tabs.addView(button);
			tabViews.put(i, button);
		}
		// Called after all tabs are added, so the group sees every button.
		tabs.collectButtons();

		pager.setAdapter(new SlotPagerAdapter(this));
		if (tabViews.size() > 0) {
			((CheckButton) tabViews.get(0)).setCheck(true);
		}
	}

}
