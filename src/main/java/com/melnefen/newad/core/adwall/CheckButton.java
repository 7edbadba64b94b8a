/*
 * A button with separate checked and unchecked backgrounds. A click goes through
 * CheckButtonClickListener to setCheck, which notifies the group's callback and then swaps the
 * background. setState swaps the background without notifying anyone, so the group can clear
 * sibling buttons without starting another round of callbacks.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.melnefen.newad.core.util.ResourceUtils;

public class CheckButton extends Button {

	boolean checked = false;
	/**
	 * Set by the group's collector to the button's slot in its array; stays -1 until then.
	 */
	protected int index = -1;
	/**
	 * The page index this button stands for. SplashAdView sets it, and
	 * CheckButtonGroup.setButtonCheckedByPosition matches against it.
	 */
	protected int position;

	private Drawable checkedDrawable;
	private Drawable uncheckedDrawable;
	private ResultCallback checkListener;
	private boolean useDrawableSize;

	public CheckButton(Context context, boolean useDrawableSize) {
		super(context);
		this.useDrawableSize = useDrawableSize;
		loadDrawables();
	}

	private void loadDrawables() {
		Context context = getContext();
		// A failed load is only printed, which leaves that drawable null.
		try {
			checkedDrawable = ResourceUtils.loadDrawable(context,
					"resource/check_button2.9.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			uncheckedDrawable = ResourceUtils.loadDrawable(context,
					"resource/check_button.9.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setState(false);
		setOnClickListener(new CheckButtonClickListener(this));
	}

	/**
	 * 设置状态Icon
	 * 
	 * @param checked
	 *            选中
	 * @param unchecked
	 *            未选中
	 */
	public void setDrawables(Drawable checked, Drawable unchecked) {
		checkedDrawable = checked;
		uncheckedDrawable = unchecked;
		setState(this.checked);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces the button to the unchecked drawable's intrinsic size whatever the parent allows.
		// This needs uncheckedDrawable to be non-null.
		if (useDrawableSize) {
			int width = uncheckedDrawable.getIntrinsicWidth();
			int height = uncheckedDrawable.getIntrinsicHeight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setCheck(boolean check) {
		// The callback fires before checked changes, and only for true. The callback fires even
		// when the button is already checked, and the group listener then unchecks every other
		// button.
		if (check && checkListener != null) {
			checkListener.onResult(check, this);
		}
		checked = check;
		if (checked) {
			setBackgroundDrawable(checkedDrawable);
		} else {
			setBackgroundDrawable(uncheckedDrawable);
		}
	}

	protected void setCheckChangedCallback(ResultCallback listener) {
		checkListener = listener;
	}

	/**
	 * Never invokes the callback, so the group listener can call this on sibling buttons without
	 * causing further notifications.
	 */
	protected void setState(boolean checked) {
		this.checked = checked;
		if (this.checked) {
			setBackgroundDrawable(checkedDrawable);
		} else {
			setBackgroundDrawable(uncheckedDrawable);
		}
	}

}
