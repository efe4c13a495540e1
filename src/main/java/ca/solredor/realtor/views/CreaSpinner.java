package ca.solredor.realtor.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

/**
 * Spinner that tells its adapter which row is selected, whether the user picked it or code set
 * it, so the adapter can mark that row in the drop-down list.
 */
public class CreaSpinner extends AppCompatSpinner {

    /**
     * An adapter that shows the selected row differently.
     */
    public interface CreaSelectableAdapter {
        void setSelected(int position);
    }

    public CreaSpinner(Context context) {
        super(context);
    }

    public CreaSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreaSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        notifyAdapter(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(position, animate);
        notifyAdapter(position);
    }

    private void notifyAdapter(int position) {
        SpinnerAdapter adapter = getAdapter();
        if (adapter instanceof CreaSelectableAdapter) {
            ((CreaSelectableAdapter) adapter).setSelected(position);
        }
    }
}
