// Stand-in for the PullToRefreshView widget: a vertical LinearLayout around an AdapterView. Pulling
// down while the list is at its top calls the header listener, pulling up at its end the footer
// listener; a spinner shows until onHeaderRefreshComplete()/onFooterRefreshComplete().
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class PullToRefreshView extends LinearLayout {
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private final int threshold = (int) (60 * getResources().getDisplayMetrics().density);
    // Half the list's own slop, so the pull is seen before the list starts scrolling.
    private final float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() / 2f;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private ProgressBar header, footer;
    private AdapterView<?> list;
    private float startY;
    private boolean refreshing;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView) {
                list = (AdapterView<?>) getChildAt(i);
                // The list fills the height the spinners leave.
                LayoutParams params = (LayoutParams) list.getLayoutParams();
                params.height = 0;
                params.weight = 1;
            }
        }
        header = new ProgressBar(getContext());
        footer = new ProgressBar(getContext());
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void onHeaderRefreshComplete() {
        header.setVisibility(GONE);
        refreshing = false;
    }

    public void onFooterRefreshComplete() {
        footer.setVisibility(GONE);
        refreshing = false;
    }

    private boolean atTop() {
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    private boolean atBottom() {
        int count = list.getChildCount();
        return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    /** Takes over the gesture once it pulls past the list's top or end. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && list != null && !refreshing) {
            float dy = event.getY() - startY;
            return (dy > slop && headerListener != null && atTop()) || (dy < -slop && footerListener != null && atBottom());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list == null) {
            return false;
        }
        float dy = event.getY() - startY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                list.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
                list.setTranslationY(0);
                if (!refreshing && dy > threshold && headerListener != null && atTop()) {
                    refreshing = true;
                    header.setVisibility(VISIBLE);
                    headerListener.onHeaderRefresh(this);
                } else if (!refreshing && dy < -threshold && footerListener != null && atBottom()) {
                    refreshing = true;
                    footer.setVisibility(VISIBLE);
                    footerListener.onFooterRefresh(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                list.setTranslationY(0);
                return true;
        }
        return false;
    }
}
