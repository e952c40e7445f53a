// Stand-in for the ViewPagerIndicator library: shows the ViewPager's page titles (current one in the
// middle, its neighbours at the sides; colour android:textColor, dark grey by default), passes page
// changes on, and a tap on a side title turns to it.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColor});
        paint.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
    }

    /**
     * Unlike the library, which throws IllegalStateException when the pager has no adapter, this
     * stub accepts such a pager and draws nothing until an adapter is set.
     */
    public void setViewPager(ViewPager view) {
        pager = view;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize((int) (paint.getTextSize() * 2.5f) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int current = pager.getCurrentItem();
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int i = -1; i <= 1; i++) {
            int page = current + i;
            if (page < 0 || page >= pager.getAdapter().getCount()) {
                continue;
            }
            CharSequence title = pager.getAdapter().getPageTitle(page);
            paint.setAlpha(i == 0 ? 255 : 150);
            paint.setFakeBoldText(i == 0);
            canvas.drawText(title == null ? "" : title.toString(), getWidth() * (2 + i * 1.4f) / 4, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pager != null && event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            if (x < getWidth() / 3f) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            } else if (x > getWidth() * 2 / 3f) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        }
        return true;
    }

    /**
     * This only passes scrolling on, whereas the library also redraws on each scroll so the titles
     * slide with the page; this stub redraws only in onPageSelected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
