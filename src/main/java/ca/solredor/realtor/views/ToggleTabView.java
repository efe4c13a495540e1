/*
 * Builds two equal-width text tabs in a horizontal row and keeps the chosen one in mSelectedIndex.
 * A tap goes to the tab's click handler, which ignores the selected tab, restyles both tabs
 * through setInitTab, and only then calls the listener. Code that sets the tab directly calls
 * setInitTab, and no listener runs. Labels come later through setToggleTabText, and the left tab
 * starts selected.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.solredor.realtor.R;

/**
 * Two-way switch drawn as two side-by-side tabs, left index 0 and right index 1; the selected one
 * is filled. Tapping the other tab selects it and tells the listener.
 */
public class ToggleTabView extends LinearLayout {

    public interface ToggleTabListener {
        /**
         * The user chose the tab at this index.
         */
        void onTabToggle(int index);
    }

    private static final int TAB_PADDING_DP = 8;
    private static final int BORDER_DP = 1;
    private static final int TEXT_SIZE_SP = 14;

    /**
     * Always two tabs, since setToggleTabText writes indexes 0 and 1 directly.
     */
    private final TextView[] mTabs = new TextView[2];
    private int mSelectedIndex;
    /**
     * May stay null; taps then still switch the tab.
     */
    private ToggleTabListener mListener;

    public ToggleTabView(Context context) {
        super(context);
        init();
    }

    public ToggleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        int padding = dpToPx(TAB_PADDING_DP);
        for (int i = 0; i < mTabs.length; i++) {
            // A final copy of i for the click handler, which needs the tab's own index rather than
            // the loop variable.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An index other than 0 or 1 given to setInitTab matches neither tab, so the
                    // next tap on either one counts as a change.
                    if (index != mSelectedIndex) {
                        setInitTab(index);
                        if (mListener != null) {
                            mListener.onTabToggle(index);
                        }
                    }
                }
            });
            mTabs[i] = tab;
            // Zero width with weight 1 splits the row evenly, whatever the length of each label.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setInitTab(0);
    }

    public void setToggleTabText(String leftText, String rightText) {
        mTabs[0].setText(leftText);
        mTabs[1].setText(rightText);
    }

    /**
     * Shows the tab at this index as selected without telling the listener.
     */
    public void setInitTab(int index) {
        mSelectedIndex = index;
        int accent = ContextCompat.getColor(getContext(), R.color.colorAccent);
        int white = ContextCompat.getColor(getContext(), R.color.whiteTextColor);
        for (int i = 0; i < mTabs.length; i++) {
            boolean selected = i == index;
            // Each tab gets its own new drawable on every call. The selected tab has an accent
            // fill with white text, the other a white fill with accent text, and both have an
            // accent border.
            GradientDrawable background = new GradientDrawable();
            background.setColor(selected ? accent : white);
            background.setStroke(dpToPx(BORDER_DP), accent);
            mTabs[i].setBackground(background);
            mTabs[i].setTextColor(selected ? white : accent);
            mTabs[i].setSelected(selected);
        }
    }

    public void setToggleTabListener(ToggleTabListener listener) {
        mListener = listener;
    }

    /**
     * Rounds to whole pixels: 1 dp at density 1.5 is 1.5 and becomes 2.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
