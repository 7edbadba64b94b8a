/*
 * A clickable, centred text view that shows one background at rest and another while pressed,
 * using the two drawables passed in.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class PressableTextView extends TextView {
    private Drawable normalBackground;
    private Drawable pressedBackground;

    public PressableTextView(Context context, Drawable normalBackground, Drawable pressedBackground) {
        super(context);
        // Clickable, so super.onTouchEvent takes the whole gesture and the move and up events that
        // the background swap needs keep arriving.
        setClickable(true);
        setGravity(Gravity.CENTER);
        this.normalBackground = normalBackground;
        this.pressedBackground = pressedBackground;
        setBackgroundDrawable(normalBackground);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views skip the swap and keep whatever background is showing.
        if (!isEnabled())
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // Each move event re-applies the pressed drawable until an up or cancel arrives.
            case MotionEvent.ACTION_MOVE:
                setBackgroundDrawable(pressedBackground);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(normalBackground);
                break;
        }
        return super.onTouchEvent(event);
    }

}
