/*
 * Shows a full-size list or, while loading, a centred spinner in its place. showLoading and
 * showList switch between the two, each making one child visible and hiding the other.
 */
package com.melnefen.newad.core.adwall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melnefen.newad.core.util.CoreUtils;

/**
 * 加载view
 * 
 */
public class ListLoadingView extends FrameLayout {

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * 列表view
     */
    protected ListView listView;

    public ListLoadingView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        // Opaque white, so the list shows on white whatever the parent draws.
        setBackgroundColor(Color.WHITE);
        // Fills its parent; the list below fills this frame in turn.
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // 列表
        listView = new ListView(context);
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // A transparent cache hint stops the list painting a solid colour behind its rows while
        // scrolling, so the white background shows through.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(new ColorDrawable(0xffe6e6e6));
        // A 1dp divider line between rows.
        listView.setDividerHeight(CoreUtils.dpToPx(context, 1));
        // 进度条
        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);

        // The spinner is added last, so it would draw over the list, though the two methods below
        // never leave both visible.
        addView(listView);
        addView(progressBar);
        // Starts in the list state with the spinner hidden.
        showList();
    }

    /**
     * 显示加载状态
     */
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        // GONE rather than INVISIBLE, so the list takes no layout space and gets no touches while
        // loading.
        listView.setVisibility(GONE);
    }

    /**
     * 显示列表
     */
    public void showList() {
        progressBar.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
    }
}
