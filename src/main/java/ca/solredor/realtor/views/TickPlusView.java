package ca.solredor.realtor.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import ca.solredor.realtor.R;

/**
 * Round button drawn as a plus while unchecked and as a tick once checked; toggle() turns one
 * into the other. setError() shows it red for a moment when the action behind it failed.
 */
public class TickPlusView extends View {

    private static final long TOGGLE_DURATION_MS = 250;
    private static final long ERROR_DURATION_MS = 1000;

    /**
     * End points of the two strokes, as fractions of the view's size: {x1, y1, x2, y2}. The plus
     * strokes turn into the tick strokes of the same index.
     */
    private static final float[][] PLUS = {{0.3f, 0.5f, 0.7f, 0.5f}, {0.5f, 0.3f, 0.5f, 0.7f}};
    private static final float[][] TICK = {{0.28f, 0.52f, 0.44f, 0.68f}, {0.44f, 0.68f, 0.74f, 0.36f}};

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    private int mUncheckedColor;
    private int mCheckedColor;
    private int mErrorColor;

    private boolean mChecked;
    private boolean mError;
    /**
     * 0 draws the plus, 1 the tick, values between a shape on the way.
     */
    private float mProgress;
    private ValueAnimator mAnimator;

    private final Runnable mClearError = new Runnable() {
        @Override
        public void run() {
            mError = false;
            invalidate();
        }
    };

    public TickPlusView(Context context) {
        super(context);
        init();
    }

    public TickPlusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TickPlusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mUncheckedColor = ContextCompat.getColor(getContext(), R.color.greyTextColor);
        mCheckedColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        mErrorColor = ContextCompat.getColor(getContext(), R.color.red);

        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.whiteTextColor));
        mCirclePaint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    /**
     * Shows the state at once, without the animation.
     */
    public void setChecked(boolean checked) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mChecked = checked;
        mProgress = checked ? 1f : 0f;
        invalidate();
    }

    /**
     * Changes the state, turning the plus into the tick or back.
     */
    public void toggle() {
        mChecked = !mChecked;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, mChecked ? 1f : 0f);
        mAnimator.setDuration(TOGGLE_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * Red for a second; the state itself does not change.
     */
    public void setError() {
        mError = true;
        removeCallbacks(mClearError);
        postDelayed(mClearError, ERROR_DURATION_MS);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mClearError);
        mError = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;

        int color = mError ? mErrorColor
                : (Integer) mArgbEvaluator.evaluate(mProgress, mUncheckedColor, mCheckedColor);
        mCirclePaint.setColor(color);
        canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, mCirclePaint);

        mStrokePaint.setStrokeWidth(size / 12f);
        for (int i = 0; i < PLUS.length; i++) {
            float[] from = PLUS[i];
            float[] to = TICK[i];
            canvas.drawLine(
                    left + size * blend(from[0], to[0]), top + size * blend(from[1], to[1]),
                    left + size * blend(from[2], to[2]), top + size * blend(from[3], to[3]),
                    mStrokePaint);
        }
    }

    private float blend(float from, float to) {
        return from + (to - from) * mProgress;
    }
}
