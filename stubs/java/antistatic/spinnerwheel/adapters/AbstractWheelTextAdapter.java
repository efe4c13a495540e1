// Stand-in for the antistatic spinnerwheel library (not served here), written from its callers.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes one view per wheel item: the item layout if one is set (its text view found by the text
 * resource id, or the layout itself when it is a TextView), else a centred TextView.
 */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    private int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The view for the item at index, or null when there is none. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView : createView(parent);
        TextView text = findText(view);
        if (text != null) {
            CharSequence value = getItemText(index);
            text.setText(value != null ? value : "");
        }
        return view;
    }

    private View createView(ViewGroup parent) {
        if (itemResource != 0) {
            return LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    private TextView findText(View view) {
        if (itemTextResource != 0) {
            View text = view.findViewById(itemTextResource);
            if (text instanceof TextView) {
                return (TextView) text;
            }
        }
        return view instanceof TextView ? (TextView) view : null;
    }
}
