/*
 * Turns a SeekBar into a tab selector that snaps to one of three stops and draws a dot at each of
 * the first dotCount positions except the selected one. onSizeChanged records the padded track
 * ends and the height, which onDraw uses for dot spacing and size. onTouchEvent replaces normal
 * dragging with a snap when the finger is released.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import ca.solredor.realtor.R;

import java.util.Arrays;
import java.util.List;

public class SlidingSeekTabLayout extends SeekBar
{
    private int     left;
    private int     right;
    private int     dotCount = 0;
    private int     width;
    private int     height;
    private int     top;
    private int     bottom;
    private Paint   dotPaint;
    private Paint   dotStrokePaint;

    public SlidingSeekTabLayout(Context context)
    {
        super(context);
        init(null);
    }

    public SlidingSeekTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);

    }

    public SlidingSeekTabLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // height is still 0 here, so both stroke widths start at 0 until onSizeChanged sets them
        // from the real height.
        dotPaint.setStrokeWidth(height / 3);
        dotStrokePaint.setStrokeWidth(height / 2);
        dotStrokePaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        dotStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        dotStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.greyDividerColor));
        dotPaint.setColor(ContextCompat.getColor(getContext(), R.color.whiteBtnColor));
    }

    public int getDotCount()
    {
        return dotCount;
    }

    /**
     * Invalidates so the new number of dots is drawn on the next pass.
     */
    public void setDotCount(int dotCount)
    {
        this.dotCount = dotCount;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        left = getPaddingLeft();
        right = w - getPaddingRight();
        width = w;
        height = h;
        dotPaint.setStrokeWidth(height / 3);
        dotStrokePaint.setStrokeWidth(height / 2);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Dots sit at the padded left edge plus multiples of the track length divided by max: with
        // left 20, right 400 and max 2, spacing is 190 and dots land at 20, 210 and 400. For a
        // height of 30 each dot has a radius of about 10.7, drawn as a grey outline under a white
        // fill. The dot at the current progress is skipped so the thumb shows there.
        float spacing = (float) (right - left) / (float) getMax();

        for (int x = 0; x < dotCount; x++)
        {
            if (x != getProgress())
            {
                canvas.drawCircle(left + x * spacing, height / 2, height / 2.8f, dotStrokePaint);
                canvas.drawCircle(left + x * spacing, height / 2, height / 2.8f, dotPaint);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only the release is handled, and every event returns true, so the SeekBar's own drag
        // handling never runs. The touch x snaps to the nearest of 0, half width and full width,
        // and that stop's index (0, 1 or 2) becomes the progress.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            float x = event.getX();

            List<Integer> list = Arrays.asList(0, width / 2, width);

            setProgress(closestTo(list, (int) x));

        }
        return true;
    }

    /**
     * Returns the index of the element nearest i, and the strict comparison keeps the earlier
     * index on ties. With width 400, a touch at 300 is 100 from both 200 and 400, so it yields 1.
     */
    private int closestTo(List<Integer> list, int i)
    {
        int minDiff = Math.abs(list.get(0) - i);
        int keyAtMinDiff = 0;

        for (int index = 0; index < list.size(); index++)
        {
            if (minDiff > Math.abs(list.get(index) - i))
            {
                minDiff = Math.abs(list.get(index) - i);
                keyAtMinDiff = index;
            }
        }
        return keyAtMinDiff;
    }
}
