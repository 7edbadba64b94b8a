/*
 * A clickable text button that shows one of five states, each with its own label and background
 * colour, chosen through setState. Each colour pair holds a resting colour at index 0 and a
 * pressed colour at index 1. onTouchEvent uses the pressed colour on down or move and restores the
 * resting one on up or cancel, then passes the event on to TextView.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 应用状态按钮
 * 
 */
public class StateButton extends TextView {
    /**
     * State codes are download 0, install 1, open 2, paused 3 and upgrade 4; setState ignores any
     * other value.
     */
    public static int STATE_DOWNLOAD = 0;
    public static int STATE_OPEN = 2;
    /**
     * Index 0 is the resting colour and index 1 the pressed colour; the paused state also rests on
     * index 0.
     */
    private int[] downloadColors = new int[] { 0xFF51C000, 0xFF48A802 };

    public static int STATE_INSTALL = 1;
    /**
     * Shared by the install and upgrade states.
     */
    private int[] installColors = new int[] { 0xFFFF8B03, 0xFFD96C02 };

    private int[] openColors = new int[] { 0xFF2AB6FF, 0xFF0793DC };
    private String downloadText = "下载";
    private String installText = "安装";
    private String openText = "打开";
    public static int STATE_PAUSED = 3;
    private String pausedText = "暂停中";
    public static int STATE_UPGRADE = 4;
    private String upgradeText = "升级";
    /**
     * Overwritten by the constructor's setState(STATE_DOWNLOAD), so a new button starts in the
     * download state.
     */
    private int state = 1;

    public StateButton(Context context) {
        super(context);
        setClickable(true);
        setGravity(Gravity.CENTER);
        setState(STATE_DOWNLOAD);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Paused has no branch here, so pressing it leaves the resting colour in place.
                if (state == STATE_DOWNLOAD)
                    setBackgroundColor(downloadColors[1]);
                else if ((state == STATE_INSTALL) || (state == STATE_UPGRADE))
                    setBackgroundColor(installColors[1]);
                else if (state == STATE_OPEN)
                    setBackgroundColor(openColors[1]);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if ((state == STATE_DOWNLOAD) || (state == STATE_PAUSED))
                    setBackgroundColor(downloadColors[0]);
                else if ((state == STATE_INSTALL) || (state == STATE_UPGRADE))
                    setBackgroundColor(installColors[0]);
                else if (state == STATE_OPEN)
                    setBackgroundColor(openColors[0]);
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setState(int state) {
        // Unknown values leave the current state, text and colour unchanged.
        if ((state == STATE_DOWNLOAD) || (state == STATE_INSTALL)
                || (state == STATE_OPEN) || (state == STATE_PAUSED)
                || (state == STATE_UPGRADE)) {
            this.state = state;
            if (this.state == STATE_DOWNLOAD) {
                setBackgroundColor(downloadColors[0]);
                setText(downloadText);
            } else if (this.state == STATE_INSTALL) {
                setBackgroundColor(installColors[0]);
                setText(installText);
            } else if (this.state == STATE_OPEN) {
                setBackgroundColor(openColors[0]);
                setText(openText);
            } else if (this.state == STATE_PAUSED) {
                setBackgroundColor(downloadColors[0]);
                setText(pausedText);
            } else if (this.state == STATE_UPGRADE) {
                setBackgroundColor(installColors[0]);
                setText(upgradeText);
            }
        }
    }

}
