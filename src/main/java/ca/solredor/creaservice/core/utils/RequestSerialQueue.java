package ca.solredor.creaservice.core.utils;

import java.util.LinkedList;

/**
 * Runs queued requests one after another: each item must call itemDone before the next one
 * starts. The first reported error stops the queue; later reports are ignored.
 */
public class RequestSerialQueue {

    public interface OnSerialQueueRunListener {
        void onSerialQueueFinished();

        void onSerialQueueFailed();
    }

    private final LinkedList<Runnable> mItems = new LinkedList<>();
    private OnSerialQueueRunListener mListener;
    private boolean mFailed;

    public void setQueueRunListener(OnSerialQueueRunListener listener) {
        mListener = listener;
    }

    public void add(Runnable item) {
        mItems.add(item);
    }

    /**
     * Starts the next item, or reports the end of the queue when none is left.
     */
    public void run() {
        if (mFailed) {
            return;
        }
        Runnable next = mItems.poll();
        if (next != null) {
            next.run();
        } else if (mListener != null) {
            mListener.onSerialQueueFinished();
        }
    }

    public void itemDone() {
        run();
    }

    public void reportQueueError() {
        if (mFailed) {
            return;
        }
        mFailed = true;
        mItems.clear();
        if (mListener != null) {
            mListener.onSerialQueueFailed();
        }
    }
}
