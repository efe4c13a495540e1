package ca.solredor.realtor.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list manager that lets its RecyclerView take the height of its rows when the
 * RecyclerView's height is wrap_content, e.g. a short list of suggestions in a dialog.
 */
public class WrappingLayoutManager extends LinearLayoutManager {

    public WrappingLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    /**
     * Measuring lays the rows out first, so a wrap_content RecyclerView gets their total height,
     * up to what its parent allows.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
