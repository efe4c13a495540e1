// Stand-in for ViewPagerIndicator's CirclePageIndicator (not served here), written from its callers.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager, the current page's filled. It follows the pager
 * and passes the pager's page events on to the listener given to setOnPageChangeListener.
 *
 * Gallery mode (setmIsGallery(true)) is for a pager whose first and last pages are copies padding
 * the real pages so that it can wrap around: it draws one circle per real page (two fewer), and
 * page p lights circle p - 1, the padding pages lighting the circle of the page they copy.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private boolean isGallery;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFFDDDDDD);
    }

    public void setmIsGallery(boolean isGallery) {
        this.isGallery = isGallery;
        invalidate();
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        if (viewPager == pager) {
            setCurrentItem(initialPosition);
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        setCurrentItem(initialPosition);
    }

    /** Moves the pager (if any) and the filled circle to the page. */
    public void setCurrentItem(int item) {
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        currentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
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

    private int pageCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = Math.max(1, pageCount());
        int width = (int) (getPaddingLeft() + getPaddingRight() + radius * 2 * count + radius * 2 * (count - 1) + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + strokePaint.getStrokeWidth() * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pages = pageCount();
        boolean padded = isGallery && pages >= 3;
        int dots = padded ? pages - 2 : pages;
        if (dots <= 0) {
            return;
        }
        int selected = padded ? ((currentPage - 1) % dots + dots) % dots : currentPage;
        float step = radius * 4;
        float rowWidth = step * (dots - 1);
        float x = (getWidth() - rowWidth) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < dots; i++) {
            float cx = x + i * step;
            if (i == selected) {
                canvas.drawCircle(cx, y, radius, fillPaint);
            }
            canvas.drawCircle(cx, y, radius, strokePaint);
        }
    }
}
