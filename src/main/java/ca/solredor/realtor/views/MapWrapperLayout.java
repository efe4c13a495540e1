package ca.solredor.realtor.views;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map and reports taps and finished user interactions to the hosting fragment.
 */
public class MapWrapperLayout extends FrameLayout
        implements GestureDetector.OnGestureListener {

    /**
     * A touch held longer than this counts as a pan or zoom rather than a tap.
     */
    private static final long SCROLL_TIME = 200L; //milliseconds
    private long lastTouched = 0L;
    private UpdateMapAfterUserInteraction updateMapAfterUserInterection;

    private GestureDetector mDetector;


    public MapWrapperLayout(Context context, Fragment fragment) {
        super(context);
        // Ensure that the hosting fragment is implementing the required listener
        try {
            // The fragment must implement the interface, otherwise construction fails with
            // ClassCastException.
            this.updateMapAfterUserInterection = (UpdateMapAfterUserInteraction) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UpdateMapAfterUserInterection");
        }

        mDetector = new GestureDetector(context, this);
    }

    /**
     * Updates the map when a touch longer than SCROLL_TIME ends, otherwise reports a tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Events the detector consumes skip the timing logic. Only onFling returns true, so a
        // fling is reported once, from onFling.
        if (!mDetector.onTouchEvent(ev)) {
            // getAction includes pointer-index bits for secondary pointers, so those actions match
            // neither case.
            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    lastTouched = SystemClock.uptimeMillis();
                    break;

                case MotionEvent.ACTION_UP:
                    long now = SystemClock.uptimeMillis();
                    // For example, a down at 1000 ms and an up at 1150 give 150, which is a tap,
                    // while an up at 1250 gives 250, which updates the map. Exactly 200 counts as
                    // a tap.
                    if (now - lastTouched > SCROLL_TIME) {
                        // Update map
                        this.updateMapAfterUserInterection.onUpdateMapAfterUserInteraction();
                    } else {
                        //tap
                        this.updateMapAfterUserInterection.onMapTouched();
                    }
                    break;
            }
        }

        // The event always continues to the map, whatever was reported.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returning false leaves ACTION_DOWN unconsumed, so dispatchTouchEvent records its time.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        //Do Nothing

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        //Do Nothing
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        //Do Nothing
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        //Do Nothing
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        //Do Nothing
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        this.updateMapAfterUserInterection.onUpdateMapAfterUserInteraction();
        return true;
    }

    /**
     * This interface must be implemented by fragments that contain this layout
     */
    public interface UpdateMapAfterUserInteraction {
        void onUpdateMapAfterUserInteraction();

        void onMapTouched();
    }
}
