/*
 * Builds a points prompt panel entirely in code: a title row, a message, up to three buttons and a
 * line showing the current points, all stacked in one vertical LinearLayout. The constructor lays
 * everything out, shows the current points and applies the initial mode. setMode then decides
 * which buttons show, their colour mode, their labels and the message text, filling the text from
 * values read through AdUtils and its preference store. onClick reads the same mode field to
 * choose what each button does: open another dialog through AdUtils.showDialog with one of this
 * package's dismiss listeners, remove ads, or close the Dialog given to setDialog. Those listeners
 * read back the dialog field and call setPoint, so closing only works once setDialog has been
 * called.
 */
package com.melnefen.newad.core.adwall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnefen.newad.core.AdUtils;
import com.melnefen.newad.core.util.CoreUtils;
import com.melnefen.newad.core.util.PrefsStore;
import com.melnefen.newad.core.util.ResourceUtils;
import com.melnefen.newad.core.util.SettingsFlags;

import java.io.IOException;
import java.io.InputStream;

/**
 * popup view
 *
 */
public class CoinDialogView extends RelativeLayout implements View.OnClickListener {
    // 带模式的文字提示
    private ModeTextView leftButton;
    private ModeTextView middleButton;
    private ModeTextView rightButton;
    // 按钮的布局
    private FrameLayout leftButtonContainer;
    private FrameLayout middleButtonContainer;
    private FrameLayout rightButtonContainer;
    /**
     * Passed on to AdUtils.removeAd when the remove button succeeds; null unless
     * setDismissListener was called.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Package-private so the dismiss listeners in this package can close it; null until setDialog,
     * and every dismiss checks for null first.
     */
    Dialog dialog;
    /**
     * Values stored in mode; setMode maps any other value to MODE_COINREMOVE.
     */
    private static final int MODE_COINREMOVE = 0;
    private static final int MODE_COINFREE = 1;
    private static final int MODE_BUYCOIN = 2;
    private static final int MODE_COINREAD = 3;
    /**
     * Defaults to 0, so the constructor's setMode call starts the view in MODE_COINREMOVE.
     */
    private int mode;
    private TextView messageView;
    private TextView pointsView;
    /**
     * Button height in dp, converted to pixels once in buildLayout.
     */
    private final int buttonHeight = 43;
    /**
     * One placeholder, filled with the points count by setPoint.
     */
    private String pointsFormat = "您的当前积分:%s";
    /**
     * Positional placeholders: %1$s is the point cost and %2$s the chapter count, both read from
     * preferences in setMode.
     */
    private String readFormat = "仅需%1$s积分即可继续阅读%2$s章,\n试用免费精品应用获取积分!";
    /**
     * Used when the remove-days count is non-zero; %1$s is the cost and %2$s the number of days.
     */
    private String removeDaysFormat = "仅需%1$s积分即可去除广告%2$s天,\n试用免费精品应用获取积分!";
    /**
     * Takes only the cost, because it is chosen when the day count is 0.
     */
    private String removeForeverFormat = "仅需%1$s积分即可永久去除广告,\n试用免费精品应用获取积分!";
    /**
     * Fixed text with no placeholders, shown in MODE_COINFREE.
     */
    private String promptText = "积分快用完啦!\n试用免费精品应用获取积分,\n点击下方按钮免费获取积分!";
    /**
     * Its single placeholder is filled with the pref_key_showbuycoin value in MODE_BUYCOIN.
     */
    private String buyCoinFormat = "仅需%s积分即可永久免费使用!\n试用免费精品应用获取积分,\n点击下方按钮免费获取积分!";

    /**
     * Builds the whole layout at once, so every view field is non-null once construction returns.
     */
    public CoinDialogView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        int buttonHeightInPixels = CoreUtils.dpToPx(context, buttonHeight);
        // LayoutParams here resolves to RelativeLayout.LayoutParams because this class extends
        // RelativeLayout.
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        LinearLayout linearLayout = new LinearLayout(context);
        params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Each asset load has its own try, so one missing file only leaves that drawable unset and
        // the rest still load; here the panel would then have no background image.
        try {
            linearLayout.setBackgroundDrawable(ResourceUtils.loadDrawable(context, "resource/pop_up_box.9.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same two nine-patch drawables and two pressed colours go to all three buttons, which
        // choose between them by their own mode.
        Drawable normalCoinButton = null;
        Drawable selectedCoinButton = null;
        try {
            normalCoinButton = ResourceUtils.loadDrawable(context, "resource/push_button1.9.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            selectedCoinButton = ResourceUtils.loadDrawable(context, "resource/push_button.9.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Drawable pressedNormalCoinButton = null;
        Drawable pressedSelectedCoinButton = null;
        try {
            // Pressed backgrounds are plain colour fills rather than image assets.
            pressedNormalCoinButton = new ColorDrawable(0xB051C000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            pressedSelectedCoinButton = new ColorDrawable(0xB0FF9600);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FrameLayout titleLayout = new FrameLayout(context);
        // Fixed 58dp title bar holding the emoticon on the left and the centred title text.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                CoreUtils.dpToPx(context, 58));
        titleLayout.setLayoutParams(titleParams);
        titleLayout.setBackgroundColor(0xfff9f9f9);

        ImageView emoticonView = new ImageView(context);
        int emoticonSizeInPixels = CoreUtils.dpToPx(context, 33);
        FrameLayout.LayoutParams emoticonParams = new FrameLayout.LayoutParams(
                emoticonSizeInPixels,
                emoticonSizeInPixels);
        // Chained assignment gives 23dp on both sides.
        emoticonParams.rightMargin = emoticonParams.leftMargin = CoreUtils.dpToPx(context, 23);
        emoticonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        emoticonView.setLayoutParams(emoticonParams);
        emoticonView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            emoticonView.setImageDrawable(ResourceUtils.loadDrawable(context, "resource/smile.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView titleView = new TextView(context);
        FrameLayout.LayoutParams titleViewParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        titleViewParams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(titleViewParams);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.setTextColor(0xff666666);
        titleView.setTextSize(19f);
        titleView.setText("温馨提示");

        titleLayout.addView(emoticonView);
        titleLayout.addView(titleView);

        linearLayout.addView(titleLayout);

        ImageView projectionView = new ImageView(context);
        projectionView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        projectionView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // Decoded straight from assets rather than through ResourceUtils; if opening or reading
        // throws IOException, the image view is left empty.
        try {
            InputStream in = context.getAssets().open("resource/title_projection.png");
            Bitmap backgroundBitmap = BitmapFactory.decodeStream(in);
            in.close();
            BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
            backgroundDrawable.setBounds(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            projectionView.setImageDrawable(backgroundDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        linearLayout.addView(projectionView);

        messageView = new TextView(context);
        // Height 0 with weight 1 lets the message take any spare height in the column, and the
        // 56dp minimum keeps room for the text setMode adds later.
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                0,
                1f);
        messageParams.setMargins(CoreUtils.dpToPx(context, 18),
                CoreUtils.dpToPx(context, 28),
                CoreUtils.dpToPx(context, 18),
                CoreUtils.dpToPx(context, 28));
        messageView.setLayoutParams(messageParams);
        messageView.setMinimumHeight(CoreUtils.dpToPx(context, 56));
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(0xff666666);
        messageView.setTextSize(18);
        // Adds 3dp plus a 1.3 multiplier to each line's height.
        messageView.setLineSpacing(CoreUtils.dpToPx(context, 3), 1.3f);

        linearLayout.addView(messageView);

        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.leftMargin = buttonLayoutParams.rightMargin = CoreUtils.dpToPx(context, 6);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        leftButtonContainer = new FrameLayout(context);
        // Weights 1, 1.5 and 1 split the row's width: with all three shown the middle slot gets
        // 1.5/3.5, about 43%, and each side slot about 29%, before margins.
        LinearLayout.LayoutParams leftButtonContainerParams = new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1);
        leftButtonContainerParams.leftMargin = CoreUtils.dpToPx(context, 6);
        leftButtonContainer.setLayoutParams(leftButtonContainerParams);
        leftButton = new ModeTextView(context, normalCoinButton, selectedCoinButton, pressedNormalCoinButton, pressedSelectedCoinButton);
        FrameLayout.LayoutParams leftButtonParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                buttonHeightInPixels,
                Gravity.CENTER);
        // 1.5dp on each side; the middle and right buttons copy these params.
        leftButtonParams.rightMargin = leftButtonParams.leftMargin = CoreUtils.dpToPx(context, 1.5f);
        leftButton.setLayoutParams(leftButtonParams);
        int paddingInPixels = CoreUtils.dpToPx(context, 6);
        leftButton.setPadding(0, paddingInPixels, 0, paddingInPixels);
        leftButtonContainer.addView(leftButton);
        leftButton.setMaxWidth(CoreUtils.dpToPx(context, 38));

        middleButtonContainer = new FrameLayout(context);
        LinearLayout.LayoutParams middleButtonContainerParams = new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1.5f);
        middleButtonContainerParams.leftMargin = CoreUtils.dpToPx(context, 6);
        middleButtonContainer.setLayoutParams(middleButtonContainerParams);
        middleButton = new ModeTextView(context, normalCoinButton, selectedCoinButton, pressedNormalCoinButton, pressedSelectedCoinButton);
        // The MarginLayoutParams copy constructor keeps width, height and margins but not gravity,
        // so gravity must be set again afterwards.
        FrameLayout.LayoutParams middleButtonParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) leftButtonParams);
        middleButtonParams.gravity = Gravity.CENTER;
        middleButton.setLayoutParams(middleButtonParams);
        middleButton.setPadding(0, paddingInPixels, 0, paddingInPixels);
        middleButtonContainer.addView(middleButton);
        middleButton.setMaxWidth(CoreUtils.dpToPx(context, 38));

        rightButtonContainer = new FrameLayout(context);
        LinearLayout.LayoutParams rightButtonContainerParams = new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1);
        rightButtonContainerParams.leftMargin = CoreUtils.dpToPx(context, 6);
        // With the row's own 6dp margins, this gives 12dp of inset at each end of the row.
        rightButtonContainerParams.rightMargin = CoreUtils.dpToPx(context, 6);
        rightButtonContainer.setLayoutParams(rightButtonContainerParams);
        rightButton = new ModeTextView(context, normalCoinButton, selectedCoinButton, pressedNormalCoinButton, pressedSelectedCoinButton);
        FrameLayout.LayoutParams rightButtonParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) leftButtonParams);
        rightButtonParams.gravity = Gravity.CENTER;
        rightButton.setLayoutParams(rightButtonParams);
        rightButton.setPadding(0, paddingInPixels, 0, paddingInPixels);
        rightButtonContainer.addView(rightButton);
        rightButton.setMaxWidth(CoreUtils.dpToPx(context, 38));

        buttonLayout.addView(leftButtonContainer);
        buttonLayout.addView(middleButtonContainer);
        buttonLayout.addView(rightButtonContainer);
        // One listener for all three buttons; onClick tells them apart by identity and acts on the
        // current mode.
        leftButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        linearLayout.addView(buttonLayout);

        pointsView = new TextView(context);
        LinearLayout.LayoutParams pointsParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Same 23dp as the emoticon's left margin, so the points line lines up with the emoticon's
        // left edge.
        final int pointsMarginLeftInPixels = CoreUtils.dpToPx(context, 23);
        pointsParams.bottomMargin = pointsParams.topMargin = CoreUtils.dpToPx(context, 18);
        pointsParams.leftMargin = pointsMarginLeftInPixels;
        pointsView.setLayoutParams(pointsParams);
        // The text appearance sets its own colour, so the colour on the following line must come
        // after it to win.
        pointsView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        pointsView.setTextColor(0xff666666);
        linearLayout.addView(pointsView);
        addView(linearLayout);
        // Shows the balance from AdUtils.getCoins at construction; later changes only appear when
        // setPoint is called again, as the refresh listeners do.
        setPoint(AdUtils.getCoins(context));
        // mode is still 0 here, so this applies the MODE_COINREMOVE layout and reads its cost and
        // day count.
        setMode(mode);
    }

    @Override
    public void onClick(View v) {
        // Behaviour depends on the mode last given to setMode; button and mode pairs with no
        // branch fall through and do nothing.
        switch (mode) {
            case MODE_COINREMOVE:
                if (v == leftButton) {
                    Context context = getContext();
                    PrefsStore store = AdUtils.prefs(context);

                    // Reads both the balance and the cost straight from the preference store, each
                    // defaulting to 0.
                    int coins = store.getInt("pref_key_coins", 0);
                    int coinnumremove = store.getInt("pref_key_coinnumremove", 0);

                    // Example: 30 points against a cost of 50 shows the shortage toast and opens
                    // the offer dialog; 50 against 50 is not less, so ads are removed. With
                    // neither key stored, 0 against 0 also removes.
                    if (coins < coinnumremove) {
                        AdUtils.showToast(context, "积分不足.");
                        // When that dialog closes, PointsRefreshListener either refreshes the
                        // points label or closes this dialog.
                        AdUtils.showDialog(getContext(), true, true, new PointsRefreshListener(this));
                    } else {
                        // Hands on the listener from setDismissListener, then closes this popup.
                        AdUtils.removeAd(getContext(), false, dismissListener);
                        if (dialog != null)
                            dialog.dismiss();
                    }
                } else if (v == middleButton)
                    AdUtils.showDialog(getContext(), true, true, new PointsRefreshFallbackListener(this));
                else if (v == rightButton) {
                    // The right button acts as cancel and only closes the popup.
                    if (dialog != null)
                        dialog.dismiss();
                }
                break;
            case MODE_COINFREE:
                if (v == leftButton) {
                    // Opens the other dialog with no dismiss listener and closes this popup
                    // straight away, so nothing here reacts when that one closes.
                    AdUtils.showDialog(getContext(), false, true, null);
                    if (dialog != null)
                        dialog.dismiss();
                } else if (v == rightButton) {
                    // A plain write to a static flag, so it holds for the rest of the process;
                    // nothing in this class saves it.
                    SettingsFlags.promptDisabled = true;
                    if (dialog != null)
                        dialog.dismiss();
                }
                break;

            case MODE_BUYCOIN:
            case MODE_COINREAD:
                // Only the middle button shows in these two modes; when the dialog it opens
                // closes, DismissDialogListener closes this one too.
                if (v == middleButton)
                    AdUtils.showDialog(getContext(), false, true, new DismissDialogListener(this));
                break;
        }
    }

    /**
     * The dismiss calls in onClick and in the listeners do nothing until this is called.
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Used only on the successful remove path in onClick.
     */
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Stores the mode first so onClick matches what is shown. Preference values are read on each
     * call, so calling it again picks up changed costs.
     */
    public void setMode(int mode) {
        this.mode = mode;
        Context context = getContext();
        switch (mode) {
            case MODE_COINREMOVE:
                // Sets all three buttons and the middle container visible again, undoing what the
                // other modes hid.
                leftButton.setVisibility(View.VISIBLE);
                middleButtonContainer.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                // The left and right buttons use the selected look (1) and the middle one the
                // normal look (0).
                leftButton.setMode(1);
                middleButton.setMode(0);
                rightButton.setMode(1);
                leftButton.setText("去广告");
                middleButton.setText("免费获取积分");
                rightButton.setText("取消");

                // 天数为0时显示永久去广告的文字描述
                int removeDays = AdUtils.getRemoveDayNum(context);
                if (removeDays == 0) {
                    messageView.setText(String.format(removeForeverFormat, AdUtils.getRemoveCoinNum(context)));
                } else {
                    // Example: a cost of 100 and 7 days fill %1$s with 100 and %2$s with 7.
                    messageView.setText(String.format(removeDaysFormat, AdUtils.getRemoveCoinNum(context), removeDays));
                }
                break;
            case MODE_COINFREE:
                leftButton.setVisibility(View.VISIBLE);
                // Hides the whole container, not just the button, so its 1.5 weight goes to the
                // other two. The other modes show it again.
                middleButtonContainer.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setMode(0);
                rightButton.setMode(1);
                leftButton.setText("免费获取积分");
                rightButton.setText("不再提示");
                messageView.setText(promptText);
                break;

            case MODE_BUYCOIN:
                // Only the side buttons are hidden, not their containers, so the empty side slots
                // keep their weight and the middle button stays centred in its 1.5/3.5 share.
                leftButton.setVisibility(View.GONE);
                middleButtonContainer.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                middleButton.setMode(0);
                middleButton.setText("免费获取积分");
                PrefsStore store = AdUtils.prefs(getContext());
                // The single placeholder gets the stored pref_key_showbuycoin value, or 0 when it
                // is missing.
                messageView.setText(String.format(buyCoinFormat, store.getInt("pref_key_showbuycoin", 0)));
                break;

            case MODE_COINREAD:
                // Same layout as MODE_BUYCOIN; only the message differs.
                leftButton.setVisibility(View.GONE);
                middleButtonContainer.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                middleButton.setMode(0);
                middleButton.setText("免费获取积分");
                PrefsStore preferencesStore = AdUtils.prefs(getContext());
                // The cost and the chapter count fill %1$s and %2$s in that order, each 0 when
                // missing.
                messageView.setText(String.format(readFormat, preferencesStore.getInt("pref_key_coinnumread", 0), preferencesStore.getInt("pref_key_chapternumread", 0)));
                break;

            default:
                // Any unknown value recurses once into MODE_COINREMOVE, which also stores 0 in
                // mode.
                setMode(MODE_COINREMOVE);
        }
    }

    /**
     * Only updates the label; the value is not stored anywhere.
     */
    public void setPoint(int coins) {
        pointsView.setText(String.format(pointsFormat, coins));
    }

}
