/*
 * Builds one ad list row in code. On the left is an icon in a framed box. In the middle is a
 * column with the title, a count and a description, which takes the remaining width. On the right
 * is an action button above a bonus-points line. Sizes are kept in dp and converted with
 * CoreUtils.dpToPx at build time. The child views are protected so AdWallAdapter can fill them for
 * each ad and AdItemClickListener can reach the action button. The texts set here are only initial
 * values until the adapter sets them.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnefen.newad.core.util.CoreUtils;
import com.melnefen.newad.core.util.ResourceUtils;

public class AdItemView extends LinearLayout {
	/**
	 * These sizes are in dp and are converted to pixels when the layout is built, not when they
	 * are stored.
	 */
	private int iconSize = 48;
	private int titleSize = 16;
	private int smallTextSize = 12;
	private int buttonWidth = 43;
	private int buttonHeight = 28;
	private int margin = 6;

	protected TextView bonusText;
	protected ImageView icon;
	protected TextView title;
	protected TextView subtitle;
	protected TextView description;
	protected StateButton actionButton;

	public AdItemView(Context context) {
		super(context);
		buildLayout(context);
	}

	private void buildLayout(Context context) {

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout iconWrapper = new LinearLayout(context);
		LayoutParams wrapperlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int m = CoreUtils.dpToPx(context, margin);
		wrapperlp.leftMargin = wrapperlp.topMargin = wrapperlp.bottomMargin = m;
		wrapperlp.gravity = Gravity.CENTER_VERTICAL;
		iconWrapper.setLayoutParams(wrapperlp);
		// If the framed background cannot be loaded, the stack trace is printed and the icon is
		// shown without a frame.
		try {
			iconWrapper.setBackgroundDrawable(ResourceUtils.loadDrawable(context, "resource/label.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		icon = new ImageView(context);
		// This local pixel value shadows the dp field of the same name. For example, 48 dp on a
		// 2.0-density screen gives 96 px.
		int iconSize = CoreUtils.dpToPx(context, this.iconSize);
		LayoutParams iconlp = new LayoutParams(iconSize, iconSize);
		icon.setLayoutParams(iconlp);
		iconWrapper.addView(icon);

		LinearLayout textWrapper = new LinearLayout(context);
		// A width of 0 with weight 1 lets the text column take all the space the icon box and
		// button column leave over.
		LayoutParams textWrapperLp = new LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1.0f);
		textWrapperLp.leftMargin = textWrapperLp.rightMargin = CoreUtils.dpToPx(context,
				margin);
		textWrapperLp.gravity = Gravity.CENTER;
		textWrapper.setLayoutParams(textWrapperLp);
		textWrapper.setOrientation(VERTICAL);

		LinearLayout titleWrapper = new LinearLayout(context);
		LayoutParams titleWrlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleWrlp.bottomMargin = CoreUtils.dpToPx(context, 8);
		titleWrapper.setLayoutParams(titleWrlp);
		titleWrapper.setOrientation(LinearLayout.HORIZONTAL);

		title = new TextView(context);
		// Weight 1 lets the title take the row's spare width, so the count stays at the right
		// edge. Single-line mode keeps long titles from pushing it down.
		title.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT,
				1));
		title.setTextColor(0xFF4D4D4D);
		title.setTextSize(titleSize);
		title.setSingleLine(true);
		title.setText("精品应用");

		subtitle = new TextView(context);
		LayoutParams subTitlelp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		subTitlelp.leftMargin = CoreUtils.dpToPx(context, margin);
		subTitlelp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		subtitle.setLayoutParams(subTitlelp);
		subtitle.setTextColor(0xFF999999);
		subtitle.setTextSize(smallTextSize);
		subtitle.setText(CoreUtils.formatCount(8888L));

		titleWrapper.addView(title);
		titleWrapper.addView(subtitle);

		description = new TextView(context);
		description.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		description.setSingleLine(true);
		description.setTextColor(0xFF999999);
		description.setTextSize(smallTextSize);
		description.setText("有多精品");

		textWrapper.addView(titleWrapper);
		textWrapper.addView(description);

		LinearLayout buttonWrapper = new LinearLayout(context);
		LayoutParams buttonWrapperLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// This local pixel value shadows the dp field. It gives the button column equal margins on
		// all four sides.
		int margin = CoreUtils.dpToPx(context, this.margin);
		buttonWrapperLp.setMargins(margin, margin, margin, margin);
		buttonWrapper.setLayoutParams(buttonWrapperLp);
		buttonWrapper.setOrientation(LinearLayout.VERTICAL);
		buttonWrapper.setGravity(Gravity.CENTER);

		actionButton = new StateButton(context);
		// The button gets a fixed 43 x 28 dp size, so every row's button lines up whatever its
		// label.
		LayoutParams buttonLp = new LayoutParams(CoreUtils.dpToPx(context, buttonWidth),
				CoreUtils.dpToPx(context, buttonHeight));
		buttonLp.gravity = Gravity.CENTER_HORIZONTAL;
		buttonLp.bottomMargin = CoreUtils.dpToPx(context, 6);
		actionButton.setLayoutParams(buttonLp);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setTextSize(smallTextSize);

		bonusText = new TextView(context);
		bonusText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		bonusText.setTextColor(0xFF999999);
		bonusText.setTextSize(smallTextSize);
		bonusText.setText("+3积分");

		buttonWrapper.addView(actionButton);
		buttonWrapper.addView(bonusText);

		// The order of these calls sets the left-to-right order: icon, text, then button column.
		addView(iconWrapper);
		addView(textWrapper);
		addView(buttonWrapper);
	}

	/**
	 * GONE also frees the line's space. Nothing in this class makes it visible again.
	 */
	public void hideBonus() {
		bonusText.setVisibility(GONE);
	}
}
