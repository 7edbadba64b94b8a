/*
 * Builds the body of a centred splash dialog: a square ad pager in a white-bordered frame, a row
 * of page indicator buttons above it, a close button and a loading label. setItems fills the pager
 * and the indicators. startAutoScroll and startCountdown post self-rescheduling tasks on the
 * view's handler; one advances pages and the other dismisses the dialog. Indicator clicks and page
 * changes drive each other through onResult and onPageSelected, and userSelecting stops that loop
 * after a single round.
 */
package com.melnefen.newad.core.adwall;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnefen.newad.core.util.ResourceUtils;

import java.io.InputStream;
import java.util.ArrayList;

import static com.melnefen.newad.core.util.CoreUtils.dpToPx;

@SuppressLint("ViewConstructor")
public class SplashAdView extends FrameLayout implements ViewPager.OnPageChangeListener, ResultListener {

	/**
	 * Sizes below are in dp and converted with dpToPx() before use.
	 */
	private final int minSize = 238;
	private final int maxSize = 438;
	private final int closeSize = 23;
	/**
	 * The delay in milliseconds between automatic page advances. AutoScrollTask reuses it each
	 * time it reposts itself.
	 */
	final int autoPlayDelay = 3000;
	private final int pageDelay = 3000;

	/**
	 * Set by onPageSelected before it checks the matching indicator, and cleared by onResult. This
	 * lets the indicator's callback skip moving the pager that just moved.
	 */
	private boolean userSelecting;

	/**
	 * Remaining time in milliseconds. CountdownTask lowers it by 1000 per run and dismisses the
	 * dialog once it drops below zero. It is never reset, so a second startCountdown continues
	 * from whatever value is left.
	 */
	long countdown = 3000L;

	ViewPager viewPager;

	private TextView loadingText;

	private CheckButtonGroup buttonGroup;
	private ImageButton closeButton;
	/**
	 * The checked (touchIcon) and unchecked (icon) indicator images handed to every page button.
	 * Either stays null if its asset fails to load.
	 */
	Drawable touchIcon = null;
	Drawable icon = null;

	/**
	 * Ad entries that the adapter and the click listener cast to AdInfo. itemViews holds one
	 * ImageView per entry at the same index, and setItems rebuilds both.
	 */
	ArrayList items;

	ArrayList itemViews;

	private OnClickListener itemClickListener = new SplashAdClickListener(this);

	/**
	 * Created on the constructing thread, so the scroll and countdown tasks run on that thread.
	 */
	Handler handler = new Handler();

	/**
	 * May be null. Every dismiss call checks for that first.
	 */
	Dialog dialog;

	public SplashAdView(Context context, Dialog dialog) {
		super(context);
		this.dialog = dialog;
		initViews(context);
	}

	/**
	 * Builds the view tree: this view holds content, and content holds loadingText and wrap.
	 * Inside wrap, a vertical root stacks buttonGroup above galleryWrap. galleryWrap holds
	 * galleryContainer, which holds the pager, plus the close button in its top-right corner.
	 */
	private void initViews(Context context) {
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.TRANSPARENT);
		try {
			touchIcon = ResourceUtils.loadDrawable(context,
					"resource/icon_point_touchh.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			icon = ResourceUtils.loadDrawable(context, "resource/icon_point.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		FrameLayout content = new FrameLayout(context);
		content.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		addView(content);
		// 正在启动标签
		loadingText = new TextView(context);
		FrameLayout.LayoutParams loadingTextLP = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingTextLP.gravity = Gravity.CENTER | Gravity.TOP | Gravity.RIGHT;
		loadingTextLP.topMargin = dpToPx(context, 18);
		loadingText.setLayoutParams(loadingTextLP);
		loadingText.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		loadingText.setTextColor(0xFFDEDEDE);
		loadingText.setText("正在启动....");
		content.addView(loadingText);
		// 初始化界面框架

		FrameLayout wrap = new FrameLayout(context);
		FrameLayout.LayoutParams wrapLP = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		wrapLP.gravity = Gravity.CENTER;
		wrap.setLayoutParams(wrapLP);
		content.addView(wrap);
		LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		wrap.addView(root);

		// 按钮组
		buttonGroup = new CheckButtonGroup(context);
		buttonGroup.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonGroup.setOrientation(LinearLayout.HORIZONTAL);
		buttonGroup
				.setOnButtonCheckChangedListener(this);
		buttonGroup.setGravity(Gravity.CENTER);
		root.addView(buttonGroup);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// Uses three quarters of the shorter screen side, capped at 438 dp. If that falls below
		// 238 dp, the whole short side is used instead. At density 2 a 1080-pixel side gives 810,
		// which lies between 476 and 876, so width is 810. A 480-pixel side gives 360, which is
		// below 476, so width stays 480.
		int width = Math.min(screenWidth, screenHeight);
		int scaledWidth = Math.round(0.75f * width);
		int max = dpToPx(context, maxSize);
		// 缩放后过小时沿用整个短边
		if (scaledWidth >= dpToPx(context, minSize)) {
			if (scaledWidth > max) {
				width = max;
			} else {
				width = scaledWidth;
			}
		}
		FrameLayout galleryWrap = new FrameLayout(context);
		galleryWrap.setLayoutParams(new FrameLayout.LayoutParams(width,
				width));
		root.addView(galleryWrap);
		galleryWrap.setBackgroundColor(Color.TRANSPARENT);
		int galleryMargin = 23;
		// The container is 23 dp smaller than galleryWrap, the same size as the close button that
		// sits in galleryWrap's top-right corner.
		int galleryWidth = width - dpToPx(context, galleryMargin);
		// 滚动广告的容器
		FrameLayout galleryContainer = new FrameLayout(context);
		galleryContainer.setLayoutParams(new FrameLayout.LayoutParams(
				galleryWidth, galleryWidth, Gravity.CENTER));
		try {
			galleryContainer.setBackgroundDrawable(createRoundBackground(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		galleryContainer.setPadding(0, 0, 0, 0);
		galleryWrap.addView(galleryContainer);

		// 添加viewPager
		viewPager = new ViewPager(context);
		viewPager.setOnPageChangeListener(this);
		viewPager.setPageMargin(dpToPx(context, 2));

		int inset = dpToPx(context, 10);
		// Centering a pager 10 dp smaller than the container leaves 5 dp on each side. This
		// matches the 5 dp white stroke from createRoundBackground, so the border stays visible
		// around the images.
		int pagerSize = galleryWidth - inset;
		FrameLayout.LayoutParams vpLP = new FrameLayout.LayoutParams(pagerSize, pagerSize,
				Gravity.CENTER);
		viewPager.setLayoutParams(vpLP);
		galleryContainer.addView(viewPager);
		// x size
		int xSize = dpToPx(context, closeSize);
		closeButton = new ImageButton(context);
		closeButton.setLayoutParams(new FrameLayout.LayoutParams(xSize, xSize,
				Gravity.RIGHT | Gravity.TOP));
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setAdjustViewBounds(true);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		try {
			// If opening or decoding fails, the exception is printed and the button has no image,
			// but it still dismisses the dialog.
			InputStream in = context.getAssets().open("resource/icon_exit.png");
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			BitmapDrawable bmd = new BitmapDrawable(getResources(), bitmap);
			bmd.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			closeButton.setImageDrawable(bmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		galleryWrap.addView(closeButton);
		closeButton.setOnClickListener(new DismissClickListener(this));
	}

	private Drawable createRoundBackground(Context context) {
		int borderWidth = dpToPx(context, 5);
		int radius = dpToPx(context, 5);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(Color.BLACK);
		gd.setCornerRadius(radius);
		gd.setStroke(borderWidth, Color.WHITE);
		return gd;
	}

	/**
	 * With fewer than two items, no task is scheduled and the indicator row is hidden. Each call
	 * starts another posting chain, so call stopAutoScroll first when restarting.
	 */
	public void startAutoScroll() {
		if (items != null && items.size() > 1) {
			handler.postDelayed(autoScrollTask, autoPlayDelay);
			buttonGroup.setVisibility(View.VISIBLE);
		} else {
			buttonGroup.setVisibility(View.GONE);
		}
	}

	public void stopAutoScroll() {
		// Removes the pending post. Since AutoScrollTask reposts itself only while it runs, this
		// ends the chain.
		handler.removeCallbacks(autoScrollTask);
	}

	Runnable autoScrollTask = new AutoScrollTask(this);

	@Override
	public void onPageSelected(int position) {
		// For example, tapping button 2 calls onResult with userSelecting false, which moves the
		// pager. The pager fires this method, which sets the flag and checks button 2 again. That
		// second onResult sees the flag, skips the move and clears it.
		userSelecting = true;
		buttonGroup.setButtonCheckedByPosition(position);
		// Restarting the delay gives a page the user picked a full 3000 ms before the next
		// automatic advance.
		stopAutoScroll();
		handler.postDelayed(autoScrollTask, autoPlayDelay);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 设置要显示的数据
	 * 
	 * @param items
	 *            数据
	 * @param loading
	 *            为 true 时显示启动提示并隐藏关闭按钮
	 */
	public void setItems(ArrayList items, boolean loading) {
		this.items = items;
		// Clears the previous indicators. Passing null or an empty list leaves no buttons and does
		// not rebuild itemViews.
		buttonGroup.removeAllViews();
		if (items != null && items.size() > 0) {
			int size = items.size();
			itemViews = new ArrayList();
			Context context = getContext();
			int margin = dpToPx(context, 8);
			int buttonSize = dpToPx(context, 18);

			for (int i = 0; i < size; i++) {
				FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				ImageView item = new ImageView(context);
				item.setLayoutParams(lparams);
				item.setAdjustViewBounds(true);
				item.setScaleType(ImageView.ScaleType.FIT_CENTER);
				item.setOnClickListener(itemClickListener);
				itemViews.add(item);

				CheckButton button = new CheckButton(context, false);
				button.position = i;
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						buttonSize, buttonSize);
				if (i > 0) {
					llp.leftMargin = margin;
				} else {
					// The first button starts checked through setState, so no callback fires
					// during construction. The setDrawables call below reapplies the checked
					// background.
					button.setState(true);
				}
				button.setLayoutParams(llp);
				button.setText("");
				button.setDrawables(touchIcon, icon);
				buttonGroup.addView(button);
			}

		}
		// Called even with no items, so the group ends up with an empty buttons array rather than
		// null.
		buttonGroup.collectButtons();
		// A new adapter on every call makes the pager re-read items and itemViews.
		viewPager.setAdapter(new ImagePagerAdapter(this));
		// While loading, the close button is hidden and the startup label is shown; otherwise the
		// reverse.
		if (loading) {
			closeButton.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
		} else {
			closeButton.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.GONE);
		}
		viewPager.setCurrentItem(0);
	}

	/**
	 * 按钮被选中时切换到对应页
	 */
	@Override
	public void onResult(boolean checked, CheckButton button) {
		// Only a change coming from an indicator moves the pager. An echo caused by onPageSelected
		// is skipped, and either way the flag is cleared for the next round.
		if (checked && !userSelecting)
			viewPager.setCurrentItem(button.position);
		userSelecting = false;
	}

	Runnable countdownTask = new CountdownTask(this);

	public void startCountdown() {
		// Posts the first tick at once, taking countdown from 3000 to 2000. With the default
		// value, the dialog closes about three seconds later.
		handler.post(countdownTask);
	}
}
