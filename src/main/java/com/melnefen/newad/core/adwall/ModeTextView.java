/*
 * A centred text button with two looks. setMode picks the normal (0) or selected (1) background
 * and text colour, and onTouchEvent swaps in the matching pressed background on touch down and
 * restores the resting one on release or cancel. All four backgrounds come from the constructor,
 * so CoinDialogView can give every button the same set.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 带有mode的文字提示
 *
 */
public class ModeTextView extends TextView {
    //标志着按钮的模式
    private int mode;
    /**
     * Text colour for mode 1; normalColor is used for mode 0.
     */
    private int selectedColor = 0xFFFF9600;
    private int normalColor = 0xFF51C000;

    private Drawable normalBackground;
    private Drawable selectedBackground;
    private Drawable pressedNormalBackground;
    private Drawable pressedSelectedBackground;

    /**
     * No background is set here; the button has none until setMode or the first release.
     */
    public ModeTextView(Context context, Drawable normalBackground, Drawable selectedBackground, Drawable pressedNormalBackground, Drawable pressedSelectedBackground) {
        super(context);
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.pressedNormalBackground = pressedNormalBackground;
        this.pressedSelectedBackground = pressedSelectedBackground;
        setupView(context);
    }

    private void setupView(Context context) {
        setGravity(Gravity.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Mode 0 uses the pressed-normal drawable; any other stored value uses the
                // pressed-selected one.
                if (mode == 0) setBackgroundDrawable(pressedNormalBackground);
                else setBackgroundDrawable(pressedSelectedBackground);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mode == 0) setBackgroundDrawable(normalBackground);
                else setBackgroundDrawable(selectedBackground);
                break;
        }
        // Always passes the event on, so normal click handling still runs.
        return super.onTouchEvent(event);
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            setBackgroundDrawable(normalBackground);
            this.setTextColor(normalColor);
        } else if (mode == 1) {
            setBackgroundDrawable(selectedBackground);
            this.setTextColor(selectedColor);
        } else {
            // Any other value recurses into mode 0, so the stored mode always ends as 0 or 1.
            setMode(0);
        }
    }

}
