package ca.solredor.realtor.utils.autofittextview;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that makes its text smaller, down to 8sp, until it fits the width on one line. The
 * size set in the layout, by setTextSize or by setTextAppearance is the largest it uses.
 */
public class AutofitTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float mMaxTextSize;
    private float mMinTextSize;

    public AutofitTextView(Context context) {
        super(context);
        init();
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        refitText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
        refitText();
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        mMaxTextSize = getTextSize();
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText();
        }
    }

    /**
     * Steps down one pixel at a time from the largest size. Before the first layout the width is
     * unknown and nothing changes; onSizeChanged fits it then.
     */
    private void refitText() {
        // Called from the TextView constructor through onTextChanged, before init has run.
        if (mMinTextSize <= 0) {
            return;
        }
        int availableWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (availableWidth <= 0) {
            return;
        }
        CharSequence text = getText();
        if (getTransformationMethod() != null) {
            text = getTransformationMethod().getTransformation(text, this);
        }

        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        while (size > mMinTextSize && Layout.getDesiredWidth(text, paint) > availableWidth) {
            size = Math.max(size - 1, mMinTextSize);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
