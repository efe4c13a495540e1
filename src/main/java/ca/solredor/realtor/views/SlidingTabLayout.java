package ca.solredor.realtor.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.solredor.realtor.R;

/**
 * Horizontal strip of tab titles with a bar under the selected one. It either follows a
 * ViewPager (setViewPager: one tab per page, titled by the adapter's page titles, the bar sliding
 * with the pages) or stands alone with TabItems (setTabItems: each tap selects its tab and calls
 * the item's onClick). Too many tabs for the width scroll sideways.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * A tab of a strip without a ViewPager.
     */
    public interface TabItem {
        String getTitle();

        /**
         * Called when the user taps this tab.
         */
        void onClick();
    }

    private static final int TAB_PADDING_HORIZONTAL_DP = 16;
    private static final int TAB_PADDING_VERTICAL_DP = 12;
    private static final int TAB_TEXT_SIZE_SP = 12;
    private static final int TITLE_OFFSET_DP = 24;

    private final TabStrip mTabStrip;
    private final int mTitleOffset;

    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private final InternalViewPagerListener mPageListener = new InternalViewPagerListener();
    private TabItem[] mTabItems;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip always fills the width, so a few tabs don't huddle on the left.
        setFillViewport(true);
        mTitleOffset = dpToPx(TITLE_OFFSET_DP);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * True gives every tab the same width; false sizes each tab to its title. Applies to the tabs
     * built by the next setViewPager or setTabItems.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Gets the page changes of the ViewPager this strip follows. Set it before or after
     * setViewPager; the strip passes each change on after moving its bar.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager, which must already have its adapter. Tapping a tab
     * shows its page.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mTabItems = null;
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(mPageListener);

        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            final int position = i;
            addTab(title != null ? title : "", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Builds the tabs of a strip without a ViewPager, the first one selected.
     */
    public void setTabItems(TabItem... items) {
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = null;
        mTabItems = items;
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            addTab(items[i].getTitle(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                    mTabItems[position].onClick();
                }
            });
        }
        selectTab(0);
    }

    /**
     * Marks a tab of a TabItem strip as selected without calling its onClick.
     */
    public void setSelectedTabItemAt(int position) {
        selectTab(position);
    }

    private void addTab(CharSequence title, OnClickListener listener) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        // The selected tab's title is dark, the others grey.
        tab.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{ContextCompat.getColor(getContext(), R.color.blackTextColor),
                        ContextCompat.getColor(getContext(), R.color.greyTextColor)}));
        tab.setAllCaps(true);
        tab.setSingleLine(true);
        tab.setPadding(dpToPx(TAB_PADDING_HORIZONTAL_DP), dpToPx(TAB_PADDING_VERTICAL_DP),
                dpToPx(TAB_PADDING_HORIZONTAL_DP), dpToPx(TAB_PADDING_VERTICAL_DP));

        // The theme's touch feedback, as on other tappable rows.
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        tab.setBackgroundResource(outValue.resourceId);

        LinearLayout.LayoutParams params;
        if (mDistributeEvenly) {
            params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        } else {
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        tab.setOnClickListener(listener);
        mTabStrip.addView(tab, params);
    }

    private void selectTab(int position) {
        if (position < 0 || position >= mTabStrip.getChildCount()) {
            return;
        }
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.onPageScrolled(position, 0f);
        scrollToTab(position, 0);
    }

    /**
     * Keeps the selected tab in sight, a little in from the left edge so the previous tab still
     * shows.
     */
    private void scrollToTab(int position, int positionOffset) {
        View selectedTab = mTabStrip.getChildAt(position);
        if (selectedTab == null) {
            return;
        }
        int targetScrollX = selectedTab.getLeft() + positionOffset;
        if (position > 0 || positionOffset > 0) {
            targetScrollX -= mTitleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tab positions are known only now; a tab selected before the first layout is brought
        // into view here.
        if (changed) {
            scrollToTab(mViewPager != null ? mViewPager.getCurrentItem() : mTabStrip.mSelectedPosition, 0);
        }
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabStrip.onPageScrolled(position, positionOffset);

            View selectedTab = mTabStrip.getChildAt(position);
            int extraOffset = selectedTab != null ? (int) (positionOffset * selectedTab.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            // A jump without dragging gets no onPageScrolled calls, so the bar moves here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Row of tabs that draws a thin line along its bottom and the selection bar over it.
     */
    private static class TabStrip extends LinearLayout {

        private static final int BOTTOM_BORDER_DP = 1;
        private static final int INDICATOR_DP = 3;

        private final Paint mIndicatorPaint;
        private final Paint mBorderPaint;
        private final int mIndicatorHeight;
        private final int mBorderHeight;

        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            mIndicatorHeight = Math.round(INDICATOR_DP * density);
            mBorderHeight = Math.round(BOTTOM_BORDER_DP * density);

            mIndicatorPaint = new Paint();
            mIndicatorPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
            mBorderPaint = new Paint();
            mBorderPaint.setColor(ContextCompat.getColor(context, R.color.greyDividerColor));
        }

        void onPageScrolled(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            canvas.drawRect(0, height - mBorderHeight, getWidth(), height, mBorderPaint);

            View selectedTab = getChildAt(mSelectedPosition);
            if (selectedTab == null) {
                return;
            }
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            // Between two pages the bar stretches from one tab towards the next.
            View nextTab = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && nextTab != null) {
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
            }
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
        }
    }
}
